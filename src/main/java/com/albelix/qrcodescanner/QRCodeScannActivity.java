/*
 * Screen that scans QR codes and, when the device has an NFC adapter and NFC is turned on for the
 * module (or the screen was opened from the drawer), also offers an NFC reader. onCreate binds the
 * views, reads the module's NFC flag and more-info URL, then either shows the NFC controls through
 * initNfcScanner or hides them with hideNFCLayout. A decoded QR result is stored as the scan type
 * and handed to openDeepLink. getDeepLinkInfo resolves a scanned URL with a server request, then
 * opens the app link and a routed activity, and uses isWaitingForResponse to mark that a request
 * is pending. sendKinesisLog builds and submits a success or failure event from the API client
 * that made the request.
 */
package com.albelix.qrcodescanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.robototextview.widget.RobotoButton;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.home.NFCReader;
import com.albelix.module.QRCodeScanner;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.splash.DeepLinkInfoRequest;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogManager;
import com.albelix.utils.MFRouter;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;

public class QRCodeScannActivity extends BaseQRCodeScannerActivity {

    WebView myWebView = null;
    public LinearLayout nfcSwitchLayout;
    public Switch nfcSwitch;
    public LinearLayout orLayoutView;
    protected ImageView nfc;
    private String moreInfoUrl;
    protected RobotoButton scanButton;
    protected RobotoButton moreInfo;
    protected LinearLayout alwaysUseLayout;
    NfcAdapter nfcAdapter;
    /**
     * True only when NfcAdapter.getDefaultAdapter returned an adapter; the NFC controls need both
     * this and isNfcEnabledInCockpit.
     */
    public Boolean isNfcSupported = false;
    public Boolean isNfcEnabledInCockpit = false;
    /**
     * Read from the "isFromDrawer" intent extra; when true it forces isNfcEnabledInCockpit on,
     * whatever the module says.
     */
    public Boolean isFromDrawer = false;
    protected LinearLayout nfcTitleView;
    /**
     * Kept as a field so the Done button listener created in getMoreInfo can dismiss the dialog;
     * pb is that dialog's progress bar, which MyWebViewClient also shows and hides.
     */
    AlertDialog alertDialog;
    ProgressBar pb;
    public static final String SCAN_TYPE_QR = "QR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Set the layout
        setContentView(R.layout.qr_code_scanning_activity);
        // The layout is set before super.onCreate, so any view lookup made during the base class's
        // onCreate finds views from this layout.
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, true);
        // The title falls back to "Scanner" when there is no module or it has no name;
        // navigateToNfcReader uses the same fallback.
        if(getModule()!=null && getModule().getName()!=null){
            getActiveActionBar().setTitle(getModule().getName());
        }
        else{
            getActiveActionBar().setTitle("Scanner");
        }
        updateActionBar();
        try {
            // Defaults to false when the extra is absent.
            isFromDrawer = getIntent().getBooleanExtra("isFromDrawer",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        alwaysUseLayout = findViewById(R.id.always_use_layout);
        nfc = findViewById(R.id.nfc_button_img);
        scanButton = findViewById(R.id.scan_button);
        nfcSwitchLayout = findViewById(R.id.nfc_switch_view);
        nfcSwitch = findViewById(R.id.nfc_switch);
        moreInfo = findViewById(R.id.more_info);
        orLayoutView = findViewById(R.id.or_layout_view);
        nfcTitleView = findViewById(R.id.nfc_title_view);
        try {
            myWebView = findViewById(R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null adapter, including one left null because getDefaultAdapter threw, means NFC is
        // treated as unsupported.
        isNfcSupported = nfcAdapter==null?false:true;
        if(getModule()!=null){
            QRCodeScanner model = getModule();
            if(model!=null){
                try {
                    // Each getter has its own try, so if one throws, the other value is still read
                    // and the failed field keeps its default (false or null).
                    isNfcEnabledInCockpit = model.getNfcEnabled();
                } catch (Exception e) {
                    e.printStackTrace();
                }
               try {
                   moreInfoUrl = model.getMoreInfoUrl();
               } catch (Exception e) {
                   e.printStackTrace();
               }

            }
        }
        // Opening from the drawer skips the module setting, but the NFC controls still need an
        // adapter to appear.
        if(isFromDrawer){
            isNfcEnabledInCockpit=true;
        }
        if(isNfcSupported && isNfcEnabledInCockpit){
            nfc.setVisibility(View.VISIBLE);
            alwaysUseLayout.setVisibility(View.VISIBLE);
            initNfcScanner();
        }else{
            hideNFCLayout();
        }

        // The scan button opens the NFC reader, not the QR camera, which the base class runs.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanNfcButtonAction();
            }
        });

    }

    /**
     * GONE views give up their space in the layout, while INVISIBLE ones keep it, so the scan
     * button, NFC image, more-info button and always-use row leave blank space where they were.
     */
    public void hideNFCLayout(){
        orLayoutView.setVisibility(View.GONE);
        nfc.setVisibility(View.INVISIBLE);
        nfcSwitch.setVisibility(View.GONE);
        scanButton.setVisibility(View.INVISIBLE);
        moreInfo.setVisibility(View.INVISIBLE);
        alwaysUseLayout.setVisibility(View.INVISIBLE);
        nfcTitleView.setVisibility(View.GONE);
    }

    public void scanNfcButtonAction(){
        navigateToNfcReader();
    }

    /**
     * Checks the adapter again, because a device can have NFC hardware that is switched off; in
     * that case the whole NFC area is hidden, as if it were unsupported.
     */
    public void initNfcScanner() {
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            orLayoutView.setVisibility(View.VISIBLE);
            nfcSwitchLayout.setVisibility(View.VISIBLE);
            // The more-info button only appears, and only gets a listener, when the module
            // supplied a URL.
            if(moreInfoUrl!=null) {
                moreInfo.setVisibility(View.VISIBLE);
                moreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMoreInfo();
                    }
                });
            }
            // When NFC is saved as the default, the NFC reader opens at once, so it starts on top
            // of this screen during onCreate.
            if (Config.getInstance().isNfcSetAsDefault()) {
                nfcSwitch.setChecked(true);
                scanNfcButtonAction();
            } else {
                nfcSwitch.setChecked(false);
            }

            // The listener is attached after the initial setChecked call, so setting the saved
            // state does not write it back to Config; later toggles store the new choice.
            nfcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Config.getInstance().setNfcAsDefault(true);
                    } else {
                        Config.getInstance().setNfcAsDefault(false);
                    }
                }
            });
        } else {
            hideNFCLayout();
        }
    }

    /**
     * Starts NFCReader with the module name as "moduleName", falling back to "Scanner" as the
     * title does.
     */
    public void navigateToNfcReader()    {
        Intent intent = new Intent(QRCodeScannActivity.this, NFCReader.class);
        if(getModule()!=null && getModule().getName()!=null){
            intent.putExtra("moduleName", getModule().getName());
        }
        else{
            intent.putExtra("moduleName", "Scanner");
        }
        startActivity(intent);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }






    /**
     * Builds a dialog whose web view loads moreInfoUrl, with the progress bar visible until
     * MyWebViewClient.onPageFinished hides it. alertDialog is assigned before show(), so it is set
     * by the time the Done button can be clicked.
     */
    public void getMoreInfo() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.mf_nfc_more_info);
        View view = getLayoutInflater().inflate(R.layout.more_info_alert_popup, null);
        dialogBuilder.setView(view);
        WebView content = view.findViewById(R.id.webview);
        pb = view.findViewById(R.id.prg);
        Button btnDone = view.findViewById(R.id.button3);
        pb.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        content.setWebViewClient(new MyWebViewClient());
        content.loadUrl(moreInfoUrl);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The size is applied after show(), so it is set on the window the dialog is displaying.
        // It is 90% of the width and 80% of the height of the activity's visible frame; for
        // example, a 1080×1920 frame gives 972×1536.
        alertDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.height() * 0.8f));
    }

    @Override
    protected void didScannedQRCode(String qrResult) {

        // The scan type is stored before openDeepLink runs, so any code reading it while the link
        // is handled sees "QR".
        Config.getInstance().setScanTypeOnScannerSuccess(SCAN_TYPE_QR);
        openDeepLink(qrResult);
        LogManager.logEvent(new SourceInfo(EventSourceType.CODE_SCAN.getValue(), qrResult), ServerLogRequest.EventType.CODE_SCAN, getModule());
    }

    /**
     * A non-null deepLinkInfo means success. That branch builds a fresh log with the resolved deep
     * link URL, and the failure branch starts from getEventLogger(). Both branches save the log
     * before submitting it.
     */
    @Override
    public void sendKinesisLog(BaseApiClient client,DeepLinkInfo deepLinkInfo, MFResponseError error) {

        if(deepLinkInfo!=null){
            //send log
            KinesisEventLog kinesisEventLog = new KinesisEventLog();
            kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CODE_SCAN_SUCCESS.getValue());
            kinesisEventLog.addHeaderParam("sourceTypeId", new Integer(EventSourceType.CODE_SCAN.getValue()));
            kinesisEventLog.addHeaderParam("sourceId", null);

            //body params
            kinesisEventLog.addBodyParam("url",deepLinkInfo.getDeepLinkUrl());

            kinesisEventLog.addApiParam("url",client.getUrl());
            kinesisEventLog.addApiParam("duration",client.getExecutionTime());
            // POST parameters are logged as "body" and all other methods' parameters as "params";
            // the unused key is logged as null.
            if(client.getRequestMethod() == BaseApiClient.HTTPMethod.POST) {
                kinesisEventLog.addApiParam("body",client.postParams);
                kinesisEventLog.addApiParam("params",null);
            }else{
                kinesisEventLog.addApiParam("body",null);
                kinesisEventLog.addApiParam("params",client.postParams);
            }
            // A success entry always records success true and HTTP status 200, whatever the client
            // returned.
            kinesisEventLog.addApiParam("success",true);
            kinesisEventLog.addApiParam("httpStatus",200);

            kinesisEventLog.save();

            //submit the log
            kinesisEventLog.submit();

        }else{

            KinesisEventLog kinesisEventLog = getEventLogger();
            kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CODE_SCAN_FAILURE.getValue());
            kinesisEventLog.addHeaderParam("sourceTypeId", new Integer(EventSourceType.CODE_SCAN.getValue()));
            kinesisEventLog.addHeaderParam("sourceId", null);

            // A failure can come without a client, so the API details and error are only added
            // when one exists.
            if(client != null) {
                kinesisEventLog.addApiParam("url", client.getUrl());
                kinesisEventLog.addApiParam("duration", client.getExecutionTime());
                if (client.getRequestMethod() == BaseApiClient.HTTPMethod.POST) {
                    kinesisEventLog.addApiParam("body", client.postParams);
                    kinesisEventLog.addApiParam("params", null);
                } else {
                    kinesisEventLog.addApiParam("body", null);
                    kinesisEventLog.addApiParam("params", client.postParams);
                }
                kinesisEventLog.setApiError(error);
            }

            kinesisEventLog.save();

            //submit the log
            kinesisEventLog.submit();
        }

    }

    @Override
    protected void initScanner(Bundle savedInstanceState) {
        super.initScanner(savedInstanceState);

        // Replaces the title text once the base class has set up the scanner.
        TextView message = findViewById(R.id.title_view);
        message.setText(R.string.mf_qr_scan_alert_message);
    }

    @Override
    public QRCodeScanner getModule() {
        return (QRCodeScanner) super.getModule();
    }

    /**
     * Resumes the camera and clears didScannedOnce so the next code scanned is handled again
     * instead of being ignored.
     */
    @Override
    protected void didFailedToOpenAppLink(MFResponseError error) {
        super.didFailedToOpenAppLink(error);
        barcodeScannerView.resume();
        didScannedOnce = false;
    }

    /**
     * Shows the progress wheel, sends the scanned URL as the "url" parameter, and sets
     * isWaitingForResponse once the request has been fired. Both callbacks go through
     * runOnUiThread because they touch views.
     */
    private void getDeepLinkInfo(String scannedUrl) {

        showProgressWheel();
        DeepLinkInfoRequest deepLinkInfoRequest = new DeepLinkInfoRequest(new BaseApiClient.Listener<DeepLinkInfo>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final DeepLinkInfo response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On success, the event is logged with the resolved deep link URL, then
                        // the app link is opened, and then the app URL is routed through
                        // openWebModule before the waiting flag is cleared.
                        hideProgressWheel(false);
                        final SourceInfo sourceInfo = new SourceInfo(EventSourceType.CODE_SCAN.getValue(), response.getDeepLinkUrl());
                        LogManager.logEvent(sourceInfo, ServerLogRequest.EventType.CODE_SCAN, getModule());
                        openAppLink(getModule(), response, sourceInfo, false);

                        openWebModule(response.getAppUrl());

                        isWaitingForResponse = false;
                    }
                });

            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shown once the activity is destroyed, since a dialog needs a
                        // live window.
                        if(isActivityDestroyed())
                            return;

                        try {
                            hideProgressWheel(true);
                            barcodeScannerView.resume();
                            // an unknown error: the scanned code is not linked to anything
                            if (error.getCode() == MFResponseError.MF_RESPONSE_UNKNOWN_ERROR) {
                                error.setTitle(getString(R.string.scanned_code_not_found_titile));
                                error.setDescription(getString(R.string.scanned_code_not_found_message));
                            }

                            AlertDialog.Builder dialog;
                            try {
                                dialog = new AlertDialog.Builder(QRCodeScannActivity.this);

                                dialog.setMessage(error.getDescription()).setTitle(error.getTitle());
                                dialog.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0,
                                                                int arg1) {
                                                // isWaitingForResponse is only cleared when the user
                                                // presses OK, so it stays set while the error dialog
                                                // is open.
                                                isWaitingForResponse = false;

                                            }
                                        });
                                AlertDialog dialog2 = dialog.create();
                                dialog2.show();
                            } catch (WindowManager.BadTokenException e) {
                            }
                        } catch (NullPointerException e) {
                        }

                    }
                });
            }
        });

        deepLinkInfoRequest.addParam("url", scannedUrl);
        deepLinkInfoRequest.fire();
        isWaitingForResponse = true;
    }

    /**
     * MFRouter turns the URL into an intent. If it returns null, the scanner resumes and a toast
     * appears near the top of the screen, offset 100 pixels down.
     */
    private void openWebModule(String scannedUrl) {
        Intent intent = MFRouter.getActivityFromUrl(this, null, scannedUrl);
        if (intent != null) {
            try {
                updateCommonExtras(intent);
            } catch (NullPointerException exception){
            }
            // The result comes back through onActivityResult with request code 112, and this class
            // hands it straight to the superclass.
            startActivityForResult(intent, 112);
        } else {

            //takes user back to scan screen.
            if (barcodeScannerView != null) {
                barcodeScannerView.resume();
            }
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_internal_link), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();

        }

    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads every clicked link inside the dialog's own web view and returns true so no other app
     * handles it. The shared progress bar is shown again on each navigation and hidden when a page
     * finishes loading.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            if (pb.getVisibility() == View.GONE)
                pb.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            if (pb.getVisibility() == View.VISIBLE) {
                pb.setVisibility(View.GONE);
            }
        }
    }
}
