/*
 * Extends the account parsed by MFAccount with its account-deletion settings, read from the same
 * JSON: whether deletion is enabled, and a map of confirmation messages. When settings are
 * missing, the defaults stay: false and null.
 */
package com.albelix.modal;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MFAccountDeleteSetup extends MFAccount {

    /**
     * Defaults to false, so a reply without the flag or the settings block leaves deletion
     * disabled.
     */
    Boolean canDeleteAccount = false;
    Map<String, String> confirmationMessages;

    public MFAccountDeleteSetup(JSONObject jsonObject) {
        super(jsonObject);

        // Any missing block ends parsing silently. The flag has its own try, so a missing flag
        // does not stop the messages from being read.
        try {
            JSONObject accountDeletionSettings = jsonObject.getJSONObject("accountDeletionSettings");
            if(accountDeletionSettings != null){
                try {
                    setCanDeleteAccount(accountDeletionSettings.getBoolean("enableAccountDeletion"));
                } catch (JSONException ignored) { }

                JSONObject deleteConfirmationMessage = accountDeletionSettings.getJSONObject("deleteConfirmationMessage");
                // Converts the message object to JSON text so that Gson can turn it into a map
                // keyed by the object's keys.
                Map<String, String> map = new Gson().fromJson(deleteConfirmationMessage.toString(), Map.class);
                setConfirmationMessages(map);

            }
        } catch (JSONException e) {
        }
    }

    public Boolean getCanDeleteAccount() {
        return canDeleteAccount;
    }

    public void setCanDeleteAccount(Boolean canDeleteAccount) {
        this.canDeleteAccount = canDeleteAccount;
    }

    public Map<String, String> getConfirmationMessages() {
        return confirmationMessages;
    }

    public void setConfirmationMessages(Map<String, String> confirmationMessages) {
        this.confirmationMessages = confirmationMessages;
    }
}
