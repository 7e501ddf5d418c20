/*
 * Wraps the Google Play Billing client to load subscription product details, launch a subscription
 * purchase and report finished purchases to the backend through IAPTransactionApi, writing an
 * event log record at most steps. Callers start with requestProducts or purchaseProduct; if the
 * client is not connected, the wanted step is stored in task and setupBillingClient runs it once
 * the connection reports OK. Purchase results arrive in purchasesUpdatedListener, which picks the
 * purchase matching purchasingProduct and passes it to handlePurchase. handlePurchase copies it
 * into the local IAPSubscription store, and updateTransaction then posts it to the server before
 * the IAPCallback is told the outcome. The methods share mBillingClient, isBillingClientConnected,
 * purchasingProduct and the callbacks, and when mContext is set the activity is cast to
 * IapWebviewController to drive its progress wheel.
 */
package com.albelix.IAP;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppHelper {

    /**
     * Created lazily by getBillingClient; loadAllSKUs, initiatePurchase and onPurchasesUpdated
     * read this field directly, so they need it to have been built first.
     */
    BillingClient mBillingClient;
    /**
     * Values stored in task so that setupBillingClient knows which step to run once the connection
     * succeeds.
     */
    public static final int PENDING_TASK_GET_PRODUCT_DETAILS = 1;
    public static final int PENDING_TASK_PURCHASE = 2;
    /**
     * The ids set by requestProducts and read by loadAllSKUs; they must be non-null before
     * loadAllSKUs runs.
     */
    ArrayList<String> productIds;
    /**
     * The product of the purchase in progress; it chooses the SKU that initiatePurchase queries,
     * the Purchase that getCurrentPurchaseFromList picks, and whether updateTransaction tags the
     * call as currentTransaction.
     */
    public IAPProduct purchasingProduct;

    protected IAPCallback purchaseCallback;
    protected ProductRequests productRequestlistener;
    protected TransactionCallback transactionSuccessListener;
    Activity activity;

    /**
     * Context for building the billing client; the UI calls also use it as the sign that an
     * activity is present, and it is null when the no-argument constructor is used.
     */
    Application mContext;


    /**
     * Set true only when setup finishes with OK and set false on disconnect; callers also check
     * isReady, so both must hold before a request skips reconnecting.
     */
    private boolean isBillingClientConnected =false;
    /**
     * Holds the last pending step; nothing here resets it after it runs, so a later successful
     * setup runs that same step again.
     */
    private   int task = 0;
    /**
     * Filled by loadAllSKUs and never cleared here, so each load appends to what earlier loads
     * added, and the listener receives this same list.
     */
    ArrayList< IAPProduct> productReceived= new ArrayList<>();

    /**
     * Receives the outcome of a purchase started by purchaseProduct: completion after the server
     * update, failure with an IAPError and a refresh hint, or cancellation by the user.
     */
    public interface IAPCallback {
        public void didCompletedPurchase(Boolean needUpdateSubscription, Boolean success);
        public void didFailedPurchase(IAPError error, boolean shouldRefresh);
        public  void purchaseCanceled();
    }

    /**
     * Receives the products built from a successful SKU details query in loadAllSKUs.
     */
    public interface ProductRequests {
        public void didReceiveProduct(ArrayList< IAPProduct> skuDetailsList);
    }

    /**
     * Receives the result of updateTransaction's server call; the success path always passes false
     * for isOldTransaction.
     */
    public interface TransactionCallback {
        public void didSuccessTransaction(Boolean isOldTransaction);
        public void didFailed(IAPError error, Boolean shouldRefresh);
    }

    /**
     * Error value handed to callbacks; the no-argument form keeps type NONE and null texts, while
     * the three-argument form is used for billing and server failures.
     */
    public static class IAPError {
        String title;
        String desctiption;
        String errorDescription;
        IAPErrorType type=IAPErrorType.NONE;

        public String getErrorDescription() {
            return errorDescription;
        }

        public enum IAPErrorType {
            SLAPIERROR, IAPERROR, USERCANCELLED, ITEMOWN, UNKNOWN, NETWORK, NONE
        }

        IAPError(String title, String desctiption, IAPErrorType type) {
            this.title = title;
            this.desctiption = desctiption;
            this.type = type;

        }

        public IAPError() {

        }
    }


    /**
     * The activity receives progress wheel and billing flow calls and is cast to
     * IapWebviewController, so it must be one.
     */
    public InAppHelper(Application context, Activity  activity) {
        this.mContext = context;
        this.activity = activity;
    }

    /**
     * Leaves context and activity null, so updateTransaction skips the progress wheel;
     * updatePendingTransactions uses this form.
     */
    public InAppHelper()
    {

    }
    /**
     * Builds the client once with purchasesUpdatedListener attached and pending purchases enabled,
     * then returns the same instance until setBillingClient or puchaseProductRequest replaces it.
     */
    public BillingClient getBillingClient() {
        if (mBillingClient == null)
        {
            mBillingClient = BillingClient.newBuilder(mContext)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

        }
        return mBillingClient;
    }

    /**
     * Replaces the client as given; no listener is attached here, so purchase results reach this
     * class only if the caller set one.
     */
    public void setBillingClient(BillingClient mBillingClient) {
        this.mBillingClient = mBillingClient;
    }


    /**
     * Stores the ids and listener first because loadAllSKUs reads them from fields, whether it
     * runs now or later from the setup callback.
     */
    public void requestProducts(ArrayList<String> productIds, ProductRequests listener) {
         this.productRequestlistener = listener;
         this.productIds = productIds;
         if (isBillingClientConnected && getBillingClient().isReady()) {
             loadAllSKUs();
         }
         else
         {
             task = PENDING_TASK_GET_PRODUCT_DETAILS;
             setupBillingClient();
         }
    }

    /**
     * Stores the product and callback before either path, since initiatePurchase and the purchase
     * listener read them from fields.
     */
    public void purchaseProduct(IAPProduct purchasingProduct, IAPCallback callback) {
        this.purchasingProduct = purchasingProduct;
        this.purchaseCallback = callback;
        if (isBillingClientConnected && getBillingClient().isReady())
        {
            initiatePurchase();
        }
        else {
            task = PENDING_TASK_PURCHASE;
            setupBillingClient();
        }
    }

  /**
   * Posts every locally stored pending subscription to the server, each through a new helper with
   * no context and an empty callback, so results show only in the event logs; a null list does
   * nothing.
   */
  public static void updatePendingTransactions ()
  {
        IAPSubscription subscription =  new IAPSubscription();
      ArrayList<IAPSubscription> pendingSubsCriptionArray =  subscription.getAllPendingSubscription();
      if (pendingSubsCriptionArray != null)
      {
          for (IAPSubscription iap : pendingSubsCriptionArray) {
               InAppHelper inAppHelper = new InAppHelper();
               inAppHelper.updateTransaction(iap,new TransactionCallback(){
                   @Override
                   public void didSuccessTransaction(Boolean isOldTransaction) {

                   }

                   @Override
                   public void didFailed(IAPError error, Boolean shouldRefresh) {

                   }
               });
          }
      }

  }


    /**
     * Builds one JSON object of purchase fields; every purchase writes the same keys, so after the
     * loop it holds the last purchase's values, and each put has its own try so one failure skips
     * only that key.
     */
    private void updateLogWithPurchases(KinesisEventLog eventInAppPurchase, List<Purchase> purchases)
    {
        JSONObject productPurchaseData = new JSONObject();
        if (purchases == null)
            return;
        for (Purchase purchase:purchases)
        {
            try {
                productPurchaseData.put("orderId" , purchase.getOrderId());
            } catch (JSONException e) {

            }
            try {
                String  skuString =  purchase.getSkus().get(0);
                productPurchaseData.put("productId" , skuString );
            } catch (JSONException e) {

            }
            try {
                productPurchaseData.put("purchaseState" , purchase.getPurchaseState());
            } catch (JSONException e) {

            }
            try {
                productPurchaseData.put("purchaseTime" , purchase.getPurchaseTime());
            } catch (JSONException e) {

            }
            try {
                productPurchaseData.put("purchaseState" , purchase.getPurchaseState());
            } catch (JSONException e) {

            }
            try {
                productPurchaseData.put("purchaseToken" , purchase.getPurchaseToken());
            } catch (JSONException e) {

            }
        }

    }

    /**
     * Handles every billing result for this client: logs the response label, finds the purchase
     * for purchasingProduct, then routes OK or ITEM_ALREADY_OWNED to handlePurchase, USER_CANCELED
     * to purchaseCanceled and any other code to didFailedPurchase.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            KinesisEventLog eventInAppPurchase =  getEventLogger();
            eventInAppPurchase.addHeaderParam("eventType" , KinesisEventLog.ServerLogEventType.MF_IAP_UPDATE_TRANSACTION.getValue());
            try {
                // Adds transactionState and debugMessage to the log and returns the label, which
                // handlePurchase later writes into the transaction data.
                String billingResultStatus = updateLogWithBillingResult(eventInAppPurchase, billingResult);

                // The result list may hold other products or be null; only the purchase with the
                // product being bought is kept, otherwise null.
                Purchase currentPurchase = getCurrentPurchaseFromList(purchases);
                eventLogAddTransaction(eventInAppPurchase,currentPurchase,billingResultStatus);
                // When the item is already owned, the result carries no matching purchase, so
                // owned subscriptions are queried directly to recover it.
                if (currentPurchase == null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    currentPurchase = getCurrentPurchaseFromList(purchasesResult.getPurchasesList());
                    eventInAppPurchase.saveAndSubmit();
                }
                if (billingResult.getResponseCode()  == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode()  == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED )
                {
                    // A success with no matching purchase is logged as not-in-context and returns
                    // without calling purchaseCallback.
                    if (currentPurchase == null) {
                        eventInAppPurchase.addHeaderParam("eventType" , KinesisEventLog.ServerLogEventType.MF_IAP_PURCHASED_ITEM_NOT_IN_CONTEXT.getValue());
                        eventInAppPurchase.save();
                        eventInAppPurchase.submit();

                        return;
                    }


                    handlePurchase(currentPurchase,billingResultStatus);
                }
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

                    if (purchaseCallback != null)
                        purchaseCallback.purchaseCanceled();

                    eventInAppPurchase.saveAndSubmit();


                } else
                {
                    // Uses the billing debug message as the description, or the stored failure
                    // text when it is null or empty, and passes shouldRefresh as true.
                    IAPError error = new IAPError();
                    error.type= InAppHelper.IAPError.IAPErrorType.IAPERROR;
                    String title = App.instance().getString(R.string.inapp_product_request_failed_title);
                    String description= billingResult.getDebugMessage();
                    if (description==null || description.length() ==0)
                    {
                        description= App.instance().getString(R.string.inapp_product_request_failed_message);
                    }
                    error= new IAPError(title,description, IAPError.IAPErrorType.IAPERROR);
                    if (purchaseCallback != null)
                        purchaseCallback.didFailedPurchase(error,true);
                    eventInAppPurchase.saveAndSubmit();

                    return;
                }


            }
            catch (Exception exception){
                // Any exception in the handling above is logged with its message and the event is
                // submitted; purchaseCallback is not called on this path.
                exception.printStackTrace();
                eventInAppPurchase.addBodyParam("error" , exception.getLocalizedMessage());
                eventInAppPurchase.saveAndSubmit();

            }




        }
    };

    /**
     * Returns the first purchase with any SKU equal to purchasingProduct.productId, or null if
     * either is null or nothing matches; for example, with purchases A with skus [x] and B with
     * skus [y, z] and product z, it returns B.
     */
    private Purchase getCurrentPurchaseFromList(List<Purchase> purchases)
    {
        if ( purchasingProduct!=null && purchases != null) {
                for (Purchase purchase:purchases)
                {
                    List<String> skus = purchase.getSkus();
                    for (String sku:skus)
                    {
                     if (sku.equals(purchasingProduct.productId))
                     {
                         return purchase;
                     }
                    }
                }
        }

        return null;
    }
    /**
     * Starts the connection and, on OK, marks it connected and runs the step stored in task; a
     * non-OK result runs nothing and leaves the flag as it was.
     */
    public void setupBillingClient() {
         getBillingClient().startConnection(new BillingClientStateListener() {
             @Override
             public void onBillingSetupFinished(BillingResult billingResult) {
            KinesisEventLog eventInAppPurchase = getEventLogger();
            if (billingResult.getResponseCode()  == BillingClient.BillingResponseCode.OK)
            {

                     // The BillingClient is ready.
                 isBillingClientConnected = true;

                 if (task== PENDING_TASK_PURCHASE)
                 {
                     initiatePurchase();
                 }
                 else if (task== PENDING_TASK_GET_PRODUCT_DETAILS)
                 {
                     loadAllSKUs();
                 }
            }

             }
             @Override
             public void onBillingServiceDisconnected() {
                 // Clearing the flag makes the next requestProducts or purchaseProduct call
                 // reconnect instead of using the client.
                 isBillingClientConnected = false;
             }
         });
    }


    /**
     * Queries subscription details for productIds and, only on OK with a non-null list, wraps each
     * entry as an IAPProduct, logs it and adds it to productReceived, then calls the listener
     * once; on failure the listener is never called.
     */
    public void loadAllSKUs()
    {
        KinesisEventLog eventLogProductInfo = getEventLogger();

        final List<String> skuLists = new ArrayList<>();
        for (String productId:productIds)
        {
            skuLists.add(productId);
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuLists).setType(BillingClient.SkuType.SUBS).build();

          mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {

        @Override
          public void onSkuDetailsResponse(BillingResult billingResult,
                List<SkuDetails> skuDetailsList) {

              JSONArray productArray = new JSONArray();
              if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
               if (skuDetailsList != null)  {
                   for(int i=0; i< skuDetailsList.size(); i++){
                        SkuDetails details = skuDetailsList.get(i);
                       IAPProduct  productSubscription= new IAPProduct(details);

                       // The same event object is saved and submitted once per product, each time
                       // with providerProduct holding that product's currency code, micros price
                       // and id.
                       eventLogProductInfo.addHeaderParam("eventType" , KinesisEventLog.ServerLogEventType.MF_IAP_LOAD_PRODUCT_INFO_SUCCESS.getValue());
                       Map <String,Object> productInfoDict = new HashMap<>();
                       productInfoDict.put("priceLocale", productSubscription.priceCurrencyCode);
                       productInfoDict.put("priceInMicros",productSubscription.priceAmountMicors);
                       productInfoDict.put("productIdentifier",productSubscription.productId);
                       eventLogProductInfo.addBodyParam("providerProduct",productInfoDict);
                       eventLogProductInfo.save();
                       eventLogProductInfo.submit();

                       productArray.put(productSubscription.getJsonObject());
                                productReceived.add(productSubscription);
                   }
                   productRequestlistener.didReceiveProduct(productReceived);


               }
              }
          }
      });
    }


    /**
     * For a PURCHASED purchase, it copies the data into the local store and posts it with
     * updateTransaction, reporting to purchaseCallback on reply; for other states it only relabels
     * the status; the log below is submitted before the server replies.
     */
    public  void handlePurchase(Purchase purchase ,String billingResultStatus) {
        if ( purchase == null) return;
        KinesisEventLog eventHandlePurchase = getEventLogger();
        eventHandlePurchase.addHeaderParam("eventType" , KinesisEventLog.ServerLogEventType.MF_IAP_UPDATE_TRANSACTION.getValue());
          if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {


            IAPSubscription subscription = new IAPSubscription();
            subscription = updateTransactionToLocalStore(purchase);
            // With no stored subscription, a not-found event is submitted and the method returns,
            // so the handlePurchase event below is not submitted.
            if (subscription == null)
            {
                KinesisEventLog eventLogSubscriptionNotFound = new KinesisEventLog();
                eventLogSubscriptionNotFound.addHeaderParam("eventType" , KinesisEventLog.ServerLogEventType.MF_SUBSCRIPTION_NOT_FOUND_IN_CLIENT.getValue());
                eventLogAddTransaction(eventLogSubscriptionNotFound,purchase,null);
                eventLogSubscriptionNotFound.save();
                eventLogSubscriptionNotFound.submit();
                return;
            }
            eventHandlePurchase.addBodyParam("subscriptionId",subscription.realmGet$subscriptionId());
            Log.d("handlePurchase", "handlePurchase");
            this.updateTransaction(subscription, new TransactionCallback() {
                @Override
                public void didSuccessTransaction(Boolean isOldTransaction) {

                    // mContext stands in for an activity being present; with the no-argument
                    // constructor the cast is skipped.
                    if (mContext != null)
                    {
                        IapWebviewController activityWeb = (IapWebviewController) activity;
                        activityWeb.showProgressWheel(false);
                    }

                    if (purchaseCallback != null)
                        purchaseCallback.didCompletedPurchase(true,isOldTransaction);
                }

                @Override
                public void didFailed(IAPError error, Boolean shouldRefresh) {
                    if (purchaseCallback != null)
                        purchaseCallback.didFailedPurchase(error, shouldRefresh);
                }
            });
        }
        else {


            // PENDING and UNSPECIFIED_STATE replace the status passed in; any other state keeps
            // the label from the billing result.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            {
                billingResultStatus= "pending";
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE)
                {
                    billingResultStatus= "unspecified_state";
            }

        }

        eventLogAddTransaction(eventHandlePurchase,purchase,billingResultStatus);
        eventHandlePurchase.save();
        eventHandlePurchase.submit();
    }

    /**
     * Looks up the stored subscription by the purchase's first SKU, sets isUpdated to false,
     * copies the purchase fields and saves it; a null purchase returns null without touching the
     * store.
     */
    public IAPSubscription updateTransactionToLocalStore(Purchase purchase)
    {
        IAPSubscription subscription= null;
            if (purchase != null) {


                subscription =  (IAPSubscription) IAPSubscription.getSubscription(purchase.getSkus().get(0));
                subscription.realmSet$isUpdated(false);
                subscription.realmSet$orderId(purchase.getOrderId());
                subscription.realmSet$purchaseToken(purchase.getPurchaseToken());
                subscription.realmSet$acknowledged(purchase.isAcknowledged());
                subscription.realmSet$purchaseTime(purchase.getPurchaseTime());
                subscription.realmSet$packageName(purchase.getPackageName());
                subscription.realmSet$purchaseState(purchase.getPurchaseState());
                subscription.save();

            }

        return subscription;
    }


    /**
     * Needs mBillingClient to exist; when it is not ready, a new client replaces it and the
     * purchase starts once setup returns OK, but isBillingClientConnected is not changed here.
     */
    public void puchaseProductRequest()
    {

        if (mBillingClient.isReady()){
            initiatePurchase();
        } else {

            mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases()
                    .setListener(purchasesUpdatedListener)
                    .build();
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode()  == BillingClient.BillingResponseCode.OK)
                    {

                        initiatePurchase();

                    }
                }
            });
        }
    }
    /**
     * Queries details for the single SKU of purchasingProduct and, for the entry whose SKU
     * matches, launches the billing flow with the current user's member id as account id; the
     * outcome arrives in purchasesUpdatedListener.
     */
    public void initiatePurchase() {

        final List<String> skuLists = new ArrayList<>();
        skuLists.add(purchasingProduct.productId);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuLists)
                .setType(BillingClient.SkuType.SUBS)
                .build();

        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                    if (skuDetailsList != null) {
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            final SkuDetails details = skuDetailsList.get(i);
                            if (details.getSku().equals(purchasingProduct.productId)) {


                                // Config must have a current user here, because getMemberId is
                                // called on it without a null check.
                                AppUser loggedUser= Config.getInstance().getCurrentUser();
                                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(loggedUser.getMemberId())
                                        .setSkuDetails(details).build();

                                    activity.runOnUiThread(new Runnable() {   //only main thread can show ui
                                        @Override
                                        public void run() {

                                            // The progress wheel is hidden before the billing
                                            // screen is shown on the activity.
                                            IapWebviewController activityWeb = (IapWebviewController) activity;
                                            activityWeb.showProgressWheel(false);
                                              mBillingClient.launchBillingFlow(activity, billingFlowParams);


                                        }
                                    });
                            }
                        }
                    }
                }
            }
        });

    }

        /**
         * Runs only when the subscription has a subscriptionId; otherwise nothing is sent and the
         * callback is never called. The server replies are handled on the UI thread, and success
         * marks the stored record updated by its id.
         */
        public void updateTransaction(IAPSubscription subscription, TransactionCallback callback
        )
    {
 final     KinesisEventLog eventLogAddTransaction = new KinesisEventLog();
        if (subscription.realmGet$subscriptionId() != null) {
                if (mContext != null)
                {
                    IapWebviewController activityWeb = (IapWebviewController) activity;
                    activityWeb.showProgressWheel(true);
                }
                IAPTransactionApi api = new IAPTransactionApi(new SLApiClient.ResultListener<IAPTransactionApi>() {
                    @Override
                    public void onSuccessResponse(final SLApiClient request, final IAPTransactionApi response) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                KinesisEventLog eventLogAddTransactionResponse = new KinesisEventLog();
                                eventLogAddTransactionResponse.setSLApiDetails(request,true);
                                eventLogAddTransactionResponse.addHeaderParam("eventType" , KinesisEventLog.ServerLogEventType.MF_IAP_ADD_TRANSACTION_SUCCESS.getValue());
                                eventLogAddTransactionResponse.addBodyParam("subscriptionId",subscription.realmGet$subscriptionId());

                                eventLogAddSubscription(eventLogAddTransactionResponse,subscription);
                                eventLogAddTransactionResponse.save();
                                eventLogAddTransactionResponse.submit();
                               subscription.updateTransactionRelam(subscription.realmGet$id());
                                // The success reply always reports the transaction as not old,
                                // whatever tag was set on the request.
                                callback.didSuccessTransaction(false);
                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KinesisEventLog eventLogError = new KinesisEventLog();
                                eventLogError.setSLApiDetails(request, false);
                                eventLogError.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_ADD_TRANSACTION_FAILURE.getValue());
                                eventLogAddSubscription(eventLogError, subscription);

                                eventLogError.save();
                                eventLogError.submit();
                                IAPError iapError = new IAPError();
                                String title = App.instance().getString(R.string.inapp_failed_to_update_transaction_tittle);
                                String description = App.instance().getString(R.string.inapp_failed_to_update_transaction_description);
                                // The stored failure texts are used only when the server gives no
                                // error object; otherwise its title and description replace them.
                                if (error != null) {
                                    title = error.getTitle();
                                    description = error.getDescription();
                                }
                                iapError = new IAPError(title, description, IAPError.IAPErrorType.SLAPIERROR);
                                callback.didFailed(iapError, Boolean.valueOf(true));
                            }
                        });
                    }
                }, subscription.realmGet$subscriptionId());

                api.addBodyParam("provider", "googleInAppPurchase");
                api.addBodyParam("subscriptionId", subscription.realmGet$subscriptionId());
            api.addBodyParam("transactionStatus", "success");

            // One try covers every put, so a failure stops the remaining keys; the partly filled
            // object is still sent as providerDetails.
            JSONObject transactionDetails = new JSONObject();
            try {
                transactionDetails.put("orderId",subscription.getOrderId());
                transactionDetails.put("packageName",subscription.getPackageName());
                transactionDetails.put("productIdentifier",subscription.getProductId());
                transactionDetails.put("purchaseTime",subscription.getPurchaseTime());
                transactionDetails.put("purchaseState",subscription.getPurchaseState());
                transactionDetails.put("purchaseToken",subscription.getPurchaseToken());
                transactionDetails.put("autoRenewing",subscription.getAutoRenewing());
                transactionDetails.put("acknowledged",subscription.getAcknowledged());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
                api.addBodyParam("providerDetails",transactionDetails);

                AppUser loggedUser= Config.getInstance().getCurrentUser();
                // The user id is added only when someone is logged in; the request is sent either
                // way.
                if (loggedUser != null) {
                    api.addBodyParam("userId",loggedUser.getMemberId());
                }
                // Objects.equals allows a null product id; for example, when
                // updatePendingTransactions posts a stored subscription, purchasingProduct is
                // null, so the tag is oldTransaction.
                if (purchasingProduct != null && Objects.equals(purchasingProduct.productId, subscription.realmGet$productId()))
                {
                    api.setTag("currentTransaction");
                }
                else {
                    api.setTag("oldTransaction");
                }

            eventLogAddSubscription(eventLogAddTransaction,subscription);
                api.fire();

        }

    }

    /**
     * Each field has its own try, so a failing getter or a null purchase skips only that key and
     * the map is still attached; time and state are stored as strings, and transactionState only
     * when it is non-empty, so an empty label from an unlisted code is left out.
     */
    public void eventLogAddTransaction (KinesisEventLog eventLog, Purchase purchase,String transactionStatus)
    {

        Map<String,Object> productPurchaseData = new HashMap<>();



        try
        {
            productPurchaseData.put("orderId"  , purchase.getOrderId());
        }
        catch (Exception e)
        {

        }
        try
        {
            productPurchaseData.put("packageName"  , purchase.getPackageName());
        }
        catch (Exception e)
        {

        }
        try
        {
            String  skuString =  purchase.getSkus().get(0);
            productPurchaseData.put("productId" , skuString );
        }
        catch (Exception e)
        {

        }try
        {
            productPurchaseData.put("purchaseTime" , (String.valueOf(purchase.getPurchaseTime())));
        }
        catch (Exception e)
        {

        }try
        {
            productPurchaseData.put("purchaseState" , (String.valueOf(purchase.getPurchaseState())));
        }
        catch (Exception e)
        {

        }
        try
        {
            productPurchaseData.put("purchaseToken" , purchase.getPurchaseToken());
        }
        catch (Exception e)
        {

        }
        try
        {
            productPurchaseData.put("autoRenewing" , (boolean) purchase.isAutoRenewing());
        }
        catch (Exception e)
        {

        }
        try
        {
            productPurchaseData.put("acknowledged" , (boolean) purchase.isAcknowledged());
        }
        catch (Exception e)
        {

        }


        try {
            if (transactionStatus != null && transactionStatus.length() > 0)
                productPurchaseData.put("transactionState", transactionStatus);
        }
        catch (Exception e)
        {

        }



        try {
            eventLog.addBodyParam("providerTransaction", productPurchaseData);
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Builds the same providerTransaction map as eventLogAddTransaction, but from the stored
     * subscription and with no transactionState; each key fails on its own.
     */
    public void eventLogAddSubscription (KinesisEventLog eventLog,IAPSubscription purchase)
    {

        Map<String,Object> productPurchaseData = new HashMap<>();


        try
        {
            productPurchaseData.put("orderId"  , purchase.getOrderId());
        }
        catch (Exception e)
        {

        }
        try
        {
            productPurchaseData.put("packageName"  , purchase.getPackageName());
        }
        catch (Exception e)
        {

        }
        try
        {
            productPurchaseData.put("productId" , purchase.realmGet$productId());
        }
        catch (Exception e)
        {

        }try
        {
            productPurchaseData.put("purchaseTime" , (String.valueOf(purchase.getPurchaseTime())));
        }
        catch (Exception e)
        {

        }try
        {
            productPurchaseData.put("purchaseState" , (String.valueOf(purchase.getPurchaseState())));
        }
        catch (Exception e)
        {

        }
        try
        {
            productPurchaseData.put("purchaseToken" , purchase.getPurchaseToken());
        }
        catch (Exception e)
        {

        }
        try
        {
            productPurchaseData.put("autoRenewing" , purchase.getAutoRenewing());
        }
        catch (Exception e)
        {

        }
        try
        {
            productPurchaseData.put("acknowledged" , purchase.getAcknowledged());
        }
        catch (Exception e)
        {

        }

        try {
            eventLog.addBodyParam("providerTransaction", productPurchaseData);
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Maps the response code to a label for the log; codes not listed leave the empty string, for
     * example OK gives PURCHASING. The label is added as transactionState next to the raw debug
     * message and returned for reuse.
     */
    private String updateLogWithBillingResult( KinesisEventLog eventInAppPurchase ,BillingResult billingResult)
    {
        String eventTransactionState = "";
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                eventTransactionState = "PURCHASING";
                break;
            case -3:
                eventTransactionState = "SERVICE_TIMEOUT";
                break;
            case -2:
                eventTransactionState = "FEATURE_NOT_SUPPORTED";
                break;
            case -1:
                eventTransactionState = "SERVICE_DISCONNECTED";
                break;
            case  1:
                eventTransactionState = "USER_CANCELED";
                break;
            case  2:
                eventTransactionState = "SERVICE_UNAVAILABLE";
                break;
            case  3:
                eventTransactionState = "BILLING_UNAVAILABLE";
                break;
            case  4:
                eventTransactionState = "ITEM_UNAVAILABLE";
                break;
            case  5:
                eventTransactionState = "DEVELOPER_ERROR";
                break;
            case  6:
                eventTransactionState = "ERROR";
                break;
            case  7:
                eventTransactionState = "ITEM_ALREADY_OWNED";
                break;
            case  8:
                eventTransactionState = "ITEM_NOT_OWNED";
                break;
        }
        String debugMessage = billingResult.getDebugMessage();
        eventInAppPurchase.addBodyParam("transactionState" , eventTransactionState);
        eventInAppPurchase.addBodyParam("debugMessage" , billingResult.getDebugMessage());
        return eventTransactionState;
    }



    /**
     * Returns a new event log with six header keys set to null, ready for callers to add an
     * eventType and body fields.
     */
    public KinesisEventLog getEventLogger()
    {
        KinesisEventLog eventLog = new KinesisEventLog();
        eventLog.addHeaderParam("sourceTypeId",null);
        eventLog.addHeaderParam("sourceId",null);
        eventLog.addHeaderParam("moduleName",null);
        eventLog.addHeaderParam("moduleTypeId",null);
        eventLog.addHeaderParam("moduleId",null);
        eventLog.addHeaderParam("externalIdentityProvider",null);
        return eventLog;
    }
}
