/*
 * Shows the signed-in user's linked accounts in a vertical list, with a logout button and, when
 * the server allows it, a delete-account button. When the view is created it requests the user
 * profile and the account-deletion setup independently. Each response is applied on the UI thread,
 * and prepareDataToLoad rebuilds the shared rows list from whatever has arrived so far. Deleting
 * an account runs in this order: confirmation message, confirmation activity started for a result,
 * onActivityResult, delete request, and on success the normal logout flow. The isLoading flag
 * keeps logouts from overlapping.
 */
package com.albelix.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.albelix.api.AccountDeleteSetupRequest;
import com.albelix.api.BaseApiClient;
import com.albelix.api.DeleteAccountRequest;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.modal.MFAccountDeleteSetup;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.tdcleisure.R;
import com.albelix.trainer.model.Trainer;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.LogoutManager;

import java.util.ArrayList;
import java.util.Map;

public class AccountsListFragment extends BaseFragment implements AccountsListAdapter.OnActionClickListener {
    /**
     * Request code for the confirmation activity; onActivityResult acts only on results carrying
     * this code.
     */
    final int kRequestCode = 1080;
    RecyclerView listView;
    Button logoutButton, btnDeleteAccount;
    AccountsListAdapter adapter;
    /**
     * The container received in onCreateView, used as the anchor for the progress wheel during
     * logout and deletion.
     */
    private ViewGroup parentView = null;
    /**
     * Set when a logout starts and cleared in logoutcompleted or logoutFailed; while it is true,
     * further logout taps return at once.
     */
    public boolean isLoading = false;
    /**
     * Null until the first successful profile response. prepareDataToLoad dereferences it without
     * a check, so each caller must make sure it is set.
     */
    UserProfile profile = null;
    /**
     * Null until the setup request succeeds. While it is null the delete button stays hidden and
     * onDeleteAccountClicked does nothing.
     */
    MFAccountDeleteSetup accountDeleteSetup = null;
    /**
     * The same list instance is handed to the adapter in onViewCreated and is never reassigned;
     * prepareDataToLoad clears and refills it in place.
     */
    private ArrayList<AccountListItem> rows = new ArrayList<>();
    /**
     * Intent extra key that DeleteAccountConfirmationActivity uses to read the message to display.
     */
    static final String kMessageKey = "confirm_message";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and sets the screen title.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        parentView = container;
        return inflater.inflate(R.layout.simple_list_frament, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // Passes this fragment as the action listener, so row taps reach onActionClick.
        adapter=new AccountsListAdapter(getActivity(), this, rows);
        listView.setAdapter(adapter);
        logoutButton = view.findViewById(R.id.logout);
        btnDeleteAccount = view.findViewById(R.id.delete_account);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnLogoutAction();
            }
        });
        btnDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteAccountClicked();
            }
        });
        // The two requests are not ordered. The setup callback rebuilds rows only once profile is
        // set, so the delete button appears whichever response comes second.
        fetchProfile();
        getAccountDeleteSetup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == kRequestCode){
            // The confirmation activity returns RESULT_OK only from its confirm button. Leaving it
            // any other way produces no OK result, and nothing is deleted.
            if (resultCode == Activity.RESULT_OK){
                boolean confirmed = data.getBooleanExtra(DeleteAccountConfirmationActivity.resultKey, false);
                if (confirmed){
                    accountDeletionConfirmed();
                }
            }
        }
    }

    /**
     * Shows the progress wheel and fires the profile request. Success stores the profile and
     * rebuilds the rows; an error only hides the wheel, so the previous rows stay on screen. This
     * runs on creation, after the logout dialog is dismissed, and after a licence grant succeeds.
     */
    private void fetchProfile(){
        ((MainActivity)getActivity()).showProgressWheel();

        GetUserProfileApi api = new GetUserProfileApi(new SLApiClient.ResultListener<UserProfile>() {
            @Override
            public void onSuccessResponse(SLApiClient request, final UserProfile response) {

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response can arrive after the fragment has been detached, and
                        // prepareDataToLoad needs the activity for strings and resources.
                        if (getActivity() == null) return;
                        profile = response;
                        prepareDataToLoad();
                        // The wheel is hidden only while the fragment is visible; otherwise it is
                        // left as it is.
                        if (getActivity() != null && isVisible()) {
                            ((MainActivity) getActivity()).hideProgressWheel(true);
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        ((MainActivity)getActivity()).hideProgressWheel(true);
                    }
                });
            }
        });
        api.fire();
    }

    /**
     * Rows are built in this order: a master-identity row (or a placeholder when the config
     * enables master identity), then one row per account or a header plus a no-account row, then a
     * staff row if a trainer is stored. For example, with no master identity, the feature disabled
     * and zero accounts, the result is header, NO_ACCOUNT. With a master identity and zero
     * accounts, only the master row is added, because the loop adds nothing.
     */
    private void prepareDataToLoad(){
        rows.clear();
        boolean needDivider = false;
        if (profile.getMasterIdentity() != null){
            AccountListItem masterIdentity = new AccountListItem();
            masterIdentity.type = AccountListItem.MASTER_IDENTITY;
            masterIdentity.profile = profile;
            rows.add(masterIdentity);
            needDivider = true;
        } else if (Config.getInstance().isEnabledMasterIdentity()) {
            AccountListItem masterIdentity = new AccountListItem();
            masterIdentity.type = AccountListItem.NO_MASTER_IDENTITY;
            rows.add(masterIdentity);
            needDivider = true;
        }
        // needDivider is true exactly when one of the two master-identity rows was added, so the
        // empty-accounts placeholder appears only when neither was.
        if (!needDivider && profile.getAccounts().size() == 0) {
            AccountListItem header = new AccountListItem();
            header.type = AccountListItem.SECTION_HEADER;
            header.title = getString(R.string.SET_ACCOUNTS_SECTION_TITLE);
            rows.add(header);

            AccountListItem noaccount = new AccountListItem();
            noaccount.type = AccountListItem.NO_ACCOUNT;
            rows.add(noaccount);

        } else {
            for (UserProfileAccount account: profile.getAccounts()) {
                AccountListItem item = new AccountListItem();
                item.type = AccountListItem.ACCOUNT;
                item.account = account;
                rows.add(item);
            }
        }
        // The staff row is built from the trainer kept in local storage, not from the profile, so
        // it shows even when the profile lists no accounts.
        AppUser loggedInTrainer = Trainer.getTrainerFromLocalStore();
        if (loggedInTrainer != null){
            UserProfileAccount trainerAccount = new UserProfileAccount();
            trainerAccount.setHeader(getActivity().getString(R.string.staff_account));
            trainerAccount.setPrimary(loggedInTrainer.getFullName());
            trainerAccount.setSecondary(loggedInTrainer.getEmail());
            AccountListItem trainerProfile = new AccountListItem();
            trainerProfile.type = AccountListItem.STAFF_LOGIN;
            trainerProfile.account = trainerAccount;
            rows.add(trainerProfile);
        }
        // The adapter is refreshed before the button visibility is adjusted.
        reloadData();
        //Show buttons
        btnDeleteAccount.setVisibility(View.GONE);
        // The logout button shows only when there is something to log out of: a master identity or
        // at least one account.
        if(profile.getMasterIdentity() != null || profile.accounts.size() > 0){
            logoutButton.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)logoutButton.getLayoutParams();
            int bottom = 16;
            // The bottom margin is 16dp and drops to 4dp when the delete button is shown.
            // applyDimension converts dp to pixels, so for example 4dp at density 2.0 becomes 8px.
            if(accountDeleteSetup != null && accountDeleteSetup.getCanDeleteAccount()){
                //Enable delete account button and change margin of logout button.
                btnDeleteAccount.setVisibility(View.VISIBLE);
                bottom = 4;
            }
            params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, getResources().getDisplayMetrics());
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }
    public void reloadData() {
        adapter.reloadData(rows);
    }
    /**
     * Returns crntUserProvider when an equal string is in providerGroup; returns null for an empty
     * list or when there is no match.
     */
    private String findFromGLLProviderGroup(ArrayList<String> providerGroup,String crntUserProvider){
        for (String userProvider:providerGroup) {
           if (userProvider.equals(crntUserProvider))
               return crntUserProvider;
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setTitle(getString(R.string.SET_ACCOUNTS_SECTION_TITLE));
    }

    /**
     * Starts a logout unless one is already running. The result is posted to the UI thread, where
     * the rows are re-sent to the adapter unchanged and either the failure or the completion
     * dialog is shown. Deletion success also calls this method.
     */
    public void clickOnLogoutAction(){
        if (isLoading) {
            return;
        }
        isLoading = true;
        showProgressWheel(parentView);

        LogoutManager.logout(null, new LogoutManager.Listener() {
            @Override
            public void onLogoutCompletionHandler(final Boolean status, final MFResponseError error) {
                // The activity is checked twice: here because it is dereferenced to post the
                // runnable, and again inside because the fragment may detach before the runnable
                // runs.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        reloadData();
                        if (status == false) {
                            logoutFailed(error);
                        } else {
                            logoutcompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the stored trainer and rebuilds the rows so the staff row disappears. This is
     * reached from the staff row's action, and that row exists only after prepareDataToLoad has
     * run with a profile, so profile is set.
     */
    public void logoutTrainer(){
        //Logout trainer from the local store.
        Trainer.remove();
        prepareDataToLoad();
        hideProgressWheel(true);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getString(R.string.mf_trainer_logout_success_message))
                .setTitle(getString(R.string.mf_trainer_logout_success_title));
        alertDialog.setPositiveButton(R.string.GS_BOOKING_LOGOUT_MSG_OK_BTN, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {}
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Logs a manual-logout event whose type depends on the user's provider type. The match is
     * case-sensitive: "gs" gives GS_MANUAL_LOGOUT, while "GS", any other value or null keeps
     * MANUAL_LOGOUT. The event is saved and then submitted.
     */
    public void logoutKinesisEvent(AppUser user){
        KinesisEventLog log = new KinesisEventLog();
        log.addHeaderParam("sourceTypeId", new Integer(EventSourceType.NATURAL.getValue()));
        log.addHeaderParam("sourceId", null);
        KinesisEventLog.ServerLogEventType eventType = KinesisEventLog.ServerLogEventType.MANUAL_LOGOUT;
        if (user.getProviderType() != null) {
            if (user.getProviderType().equals("legend")) {
                eventType = KinesisEventLog.ServerLogEventType.LEGEND_MANUAL_LOGOUT;
            } else if (user.getProviderType().equals("gs")) {
                eventType = KinesisEventLog.ServerLogEventType.GS_MANUAL_LOGOUT;
            } else if (user.getProviderType().equals("bl")) {
                eventType = KinesisEventLog.ServerLogEventType.BL_MANUAL_LOGOUT;
            } else if (user.getProviderType().equals("ES")) {
                eventType = KinesisEventLog.ServerLogEventType.ES_MANUAL_LOGOUT;
            }
        }
        log.addHeaderParam("eventType", eventType.getValue());
        log.save();
        log.submit();
    }

    /**
     * Clears isLoading and informs the user. The dialog's OK button refetches the profile so the
     * list reflects the signed-out state.
     */
    public void logoutcompleted() {
        isLoading = false;
        hideProgressWheel(true);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getString(R.string.BOOKING_LOGOUT_MSG))
                .setTitle(getString(R.string.BOOKING_LOGOUT_MSG_TITLE));
        alertDialog.setPositiveButton(R.string.BOOKING_LOGOUT_MSG_OK_BTN, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                fetchProfile();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Clears isLoading and shows the error's own title and description; OK only dismisses the
     * dialog.
     */
    public void logoutFailed(MFResponseError error) {
        isLoading = false;
        hideProgressWheel(true);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(error.getDescription())
                .setTitle(error.getTitle());
        alertDialog.setPositiveButton(R.string.GS_BOOKING_LOGOUT_MSG_OK_BTN, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        AlertDialog dialog =alertDialog.create();
        dialog.show();
    }
    /**
     * One list row. type picks the row kind (0 means unset), and each kind fills different fields:
     * MASTER_IDENTITY uses profile, ACCOUNT and STAFF_LOGIN use account, SECTION_HEADER uses
     * title.
     */
    class AccountListItem {
        public static final int SECTION_HEADER = 5;
        public static final int ACCOUNT = 1;
        public static final int NO_MASTER_IDENTITY = 2;
        public static final int NO_ACCOUNT = 3;
        public static final int MASTER_IDENTITY = 6;
        public static final int STAFF_LOGIN = 4;
        public static final int SETTINGS = 7;

        public int type = 0;
        public String title = null;
        public String subTitle = null;
        public String header = null;
        public UserProfile profile = null;
        public UserProfileAccount account=null;
    }

    @Override
    public void onActionClick(int action) {
        // The staff login action logs the trainer out; every other action starts the login licence check.
        if (action == AccountsListAdapter.PROFILE_ACTION_TYPE_STAFF_LOGIN) {
            logoutTrainer();
            return;
        }
        // Runs the licence check for the "master.login" feature. A granted licence refetches the
        // profile, a grant action opens the returned link in the app marked as a licence check,
        // and paywall and cancel callbacks do nothing.
        LicenceCheckManager.getInstance().licenceCheck(getActivity(), "master.login",null, null, new LicenceCheckManager.LicenceListener() {
            @Override
            public void onGrantActionSuccess(LicenceResponse data) {
                fetchProfile();
            }

            @Override
            public void openPayWall(String url) { }

            @Override
            public void onGrantAction(String url) {
                // Marking the link as a licence check lets the opened flow be told apart from an
                // ordinary deep link.
                DeepLinkInfo deepLinkInfo = new DeepLinkInfo(url);
                deepLinkInfo.isLicenceCheck = true;
                ((MainActivity)getActivity()).openAppLink(deepLinkInfo,null);
            }

            @Override
            public void onLicenceCancel() { }

            @Override
            public void showLoader(boolean isShow) {
                if (isShow){
                    ((MainActivity)getActivity()).showProgressWheel();
                } else {
                    ((MainActivity)getActivity()).hideProgressWheel(true);
                }
            }

            @Override
            public void showUserMessage(String title, String message) {
                ((MainActivity)getActivity()).showDialog(title, message);
            }
        });
    }
    /**
     * Requests the deletion setup for the current account. Success stores it and rebuilds the rows
     * when possible; failure leaves it null, so the delete button stays hidden. Both paths log an
     * event, using the activity's logger when attached and a fresh logger otherwise.
     */
    private void getAccountDeleteSetup(){
        AccountDeleteSetupRequest accountDeleteSetupRequest = new AccountDeleteSetupRequest(
            new BaseApiClient.Listener<MFAccountDeleteSetup>() {
                @Override
                public void onSuccessResponse(BaseApiClient request, final MFAccountDeleteSetup result) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            accountDeleteSetup = result;
                            // The rebuild needs both a profile and an attached activity. If the
                            // profile has not arrived yet, fetchProfile's callback will use the
                            // stored setup later.
                            if (profile != null && getActivity() != null)
                                prepareDataToLoad();
                            KinesisEventLog log = null;
                            if (getActivity() == null) {
                                log = new KinesisEventLog();
                            } else {
                                log = ((BaseActivity)getActivity()).getEventLogger();
                            }
                            log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.ACCOUNT_DELETE_INFO_SUCCESS.getValue());
                            log.addBodyParam("accountId", Config.getCurrentAccountId());
                            log.save();
                            log.submit();
                        }
                    });
                }

                public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KinesisEventLog log = null;
                            if (getActivity() == null) {
                                log = new KinesisEventLog();
                            } else {
                                log = ((BaseActivity)getActivity()).getEventLogger();
                            }
                            log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.ACCOUNT_DELETE_INFO_FAILURE.getValue());
                            log.addBodyParam("accountId", Config.getCurrentAccountId());
                            log.setApiError(error);
                            log.save();
                            log.submit();
                        }
                    });
                }
            },
            Config.getCurrentAccountId()
        );
        accountDeleteSetupRequest.fire();
    }

    /**
     * Proceeds only when an English confirmation message exists, which serves as the fallback. For
     * example, if the selected language is "de" and the map has only "en", the English text is
     * shown. Without an English entry the tap does nothing.
     */
    void onDeleteAccountClicked(){
        String locale = Config.getInstance().getSelectedLanguage();
        if (accountDeleteSetup != null && accountDeleteSetup.getConfirmationMessages() != null && accountDeleteSetup.getConfirmationMessages().get("en") != null){
            Map<String, String> messages = accountDeleteSetup.getConfirmationMessages();
            String message = messages.get(locale);
            if (message == null){
                message = messages.get("en");
            }
            showDeleteConfirmation(message);
        }
    }

    void showDeleteConfirmation(String message){
        Intent intent = new Intent(getActivity(), DeleteAccountConfirmationActivity.class);
        intent.putExtra(kMessageKey, message);
        // The result comes back to onActivityResult under kRequestCode.
        startActivityForResult(intent, kRequestCode);
    }

    /**
     * Sends the delete request for the current user's member id and provider id. On success it
     * logs the event, hides the wheel and starts the normal logout. On error it logs the error and
     * hides the wheel without showing the user a message.
     */
    void accountDeletionConfirmed(){
        AppUser currentUser = Config.getInstance().getCurrentUser();
        final String userId = currentUser.getMemberId();
        final String providerId = currentUser.getProviderId();
        showProgressWheel(parentView);
        DeleteAccountRequest request = new DeleteAccountRequest(userId, providerId,
            new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient request, Object result) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KinesisEventLog log = null;
                            if (getActivity() == null) {
                                log = new KinesisEventLog();
                            } else {
                                log = ((BaseActivity)getActivity()).getEventLogger();
                            }
                            log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.DELETE_ACCOUNT_CONFIRM_SUCCESS.getValue());
                            log.setSLApiDetails(request, true);
                            log.addBodyParam("providerId", providerId);
                            log.addBodyParam("userId", userId);
                            log.save();
                            log.submit();
                            hideProgressWheel(false);
                            // Logout goes through its usual guard, so it returns at once if a
                            // logout is already in progress.
                            clickOnLogoutAction();
                        }
                    });
                }

                public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KinesisEventLog log = null;
                            if (getActivity() == null) {
                                log = new KinesisEventLog();
                            } else {
                                log = ((BaseActivity)getActivity()).getEventLogger();
                            }
                            log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.DELETE_ACCOUNT_CONFIRM_FAILURE.getValue());
                            log.setApiError(error);
                            log.setSLApiDetails(request, false);
                            log.addBodyParam("providerId", providerId);
                            log.addBodyParam("userId", userId);
                            log.save();
                            log.submit();
                            hideProgressWheel(false);
                        }
                    });
                }
            }
        );
        request.fire();
    }
}
