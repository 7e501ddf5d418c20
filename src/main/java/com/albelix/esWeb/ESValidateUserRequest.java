/*
 * Checks a member's credentials against an ES endpoint again and refreshes the token of a user
 * already saved for providerId. The caller sets username, password and providerId, and
 * willSendRequest fills the [UID] and [PWD] placeholders into url. The reply's base64 conStr
 * yields a member id as the last path segment of its decoded text. Only when it matches the saved
 * user's member id, ignoring case, is a detached copy given the new token, saved and sent to the
 * listener. Other outcomes are reported with the generic login texts.
 */
package com.albelix.esWeb;

import android.util.Base64;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.modal.AppUser;
import com.albelix.tdcleisure.R;
import com.albelix.utils.Utils;

import io.realm.Realm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ESValidateUserRequest extends MFBaseRequest {
    private String username;
    private String baseUrl;
    private String password;
    public String providerId;

    public ESValidateUserRequest(String baseUrl, BaseApiClient.Listener listener) {
        super(null, listener);
        setBaseUrl(baseUrl);
    }

    @Override
    public void willSendRequest() {
		// Unlike the password, the username is inserted as given, without URI encoding. Because
		// baseUrl is overwritten, substitution applies only on the first send.
		baseUrl = baseUrl.replace("[UID]", this.username);
		baseUrl = baseUrl.replace("[PWD]", Utils.md5(this.password));
		url = baseUrl;

    }

    @Override
    public void handleSuccessResponse(JSONObject jsonData) {
        AppUser appUser = null;
        String conString;
        try {
            conString = jsonData.getString("conStr");
            if (conString != null && conString.length() > 0) {
                byte[] conByte = Base64.decode(conString, Base64.DEFAULT);
                String cons = null;
                String memberId = null;
                try {
                    // Encoding turns the decoded text's slashes into escapes that getPath
                    // restores, so for decoded text x/y/42 the member id is 42.
                    cons = URLEncoder.encode(new String(conByte,"UTF-8"),"utf-8");

                    URI uri = null;
                    try {
                        uri = new URI(cons);
                        String path = uri.getPath();
                        String[] pathArr = path.split("/");
						memberId = pathArr[pathArr.length-1];
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (memberId != null) {
                    AppUser savedUser = AppUser.getUserByProviderId(providerId);
                    // The member ids are compared ignoring case. A different member leaves appUser
                    // null, which yields the login error below.
                    if(savedUser.getMemberId().equalsIgnoreCase(memberId)){
                        try{
                            // copyFromRealm returns an unmanaged copy that can be modified outside
                            // a Realm write transaction; the new token on it is then handed to
                            // save.
                            AppUser user = Realm.getDefaultInstance().copyFromRealm(savedUser);
                            // appUser is assigned before the token update, so a failing setToken
                            // or save is swallowed and success is still reported with this copy.
                            appUser = user;
                            try{
                                user.setToken(conString);
                                user.save();
                            }catch (Exception e) {
                            }
                        }catch (Exception e) {
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no listener, the outcome is dropped. Every path that built no user gets the generic
        // login texts.
        if (this.listener != null) {
            if (appUser != null) {
                listener.onSuccessResponse(this, appUser);
            } else {
                this.getError().setTitle(R.string.es_login_error_title);
                this.getError().setDescription(R.string.es_login_error_message);
                listener.onErrorResponse(this, this.getError());
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Fills missing texts on this request's own error object, while the listener gets the
        // error passed in.
        if (this.getError().getTitle() == null)
            this.getError().setTitle(R.string.es_login_error_title);
        if (this.getError().getDescription() == null)
            this.getError().setDescription(R.string.es_login_error_message);
        this.listener.onErrorResponse(this, error);
    }

    @Override
    public void didReceiveErrorResponse(IOException error, Response response) {
        // There is no status-code mapping here: transport and HTTP errors go straight to the base
        // class.
        super.didReceiveErrorResponse(error, response);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    @Override
    public String getErrorTitleFor(int errorCode) {
        return null;
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return null;
    }


}
