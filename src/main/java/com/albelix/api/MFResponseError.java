/*
 * Carries the details of a failed API call as an exception: an int code, an optional HTTP status,
 * title and description texts, the raw response body and a server-side code. Request classes set
 * the code and then read or set the texts. getTitle and getDescription fill an empty text from
 * localized string resources chosen by the code and keep it in the field. Because of that caching,
 * hasErrorTitle and hasErrorDescription become true after the first get call.
 */
package com.albelix.api;

import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

public class MFResponseError extends Exception {

	public static final String SERVER_REQUEST_NOT_CALLED = "SERVER_REQUEST_NOT_CALLED";

	/**
	 * A code of 0 means no error has been recorded. It is also the default of the code field, so a
	 * fresh error reads as "no error".
	 */
	public static final int MF_ERROR_CODE_NULL = 0;
	/**
	 * client side errors
	 */
	public static final int MF_REQUEST_NO_NETWORK = 1002;
	/**
	 * The client codes together fill 1002 to 1015 with each value used once, so a new code needs a
	 * value outside that range to stay distinct.
	 */
	public static final int MF_REQUEST_NETWORK_NOT_REACHABLE = 1003;
	public static final int MF_RESPONSE_UNKNOWN_ERROR = 1004;
	public static final int MF_RESPONSE_NO_DATA_FOUND = 1005;
	public static final int MF_REQUEST_TIME_OUT = 1006;
	public static final int API_404 = 1008;
	public static final int API_400 = 1011;

	public static final int SSL_HANDSHAKE_EXCEPTION = 1009;

	public static final int AUTHENTICATION_ERROR = 1007;
	public static final int SERVER_SIDE_ERROR = 1010;
	public static final int FORCE_LOGOUT = 1013;
	public static final int TOKEN_RETRY_COUNT_EXCEEDED = 1012;
	public static final int MAX_RETRY_COUNT_EXCEEDED = 1015;
    public static final int PRIVATE_API_ACCESS_DENIED = 1014;
	/**
	 * server side errors
	 */
	public static final int API_ERR_ACCOUNT_NOT_ACTIVE = 4;
	/**
	 * The server-side codes 3 to 6 sit apart from the client codes, so one int field can hold
	 * either kind.
	 */
	public static final int API_ERR_CLUB_NOT_FOUND = 3;
	public static final int API_ERR_CLUB_NOT_ACTIVE = 6;
	public static final int API_ERR_CLUB_NO_HOMESCREEN_CONFIGURED = 5;



	/**
	 * Defaults to MF_ERROR_CODE_NULL; callers compare against it to tell whether an error was
	 * recorded.
	 */
	private int code = 0;
	/**
	 * Stays null until set, so callers must check it before unboxing.
	 */
	private Integer httpStatusCode = null;
	private String description;
	private String title;
	private String responseBody = null;
	private String serverSideErrorCode;
    /**
     * Held only for callers to set and read; no text lookup in this class uses it.
     */
    private String errorDescriptionClient;


    public void setTitle(String title) {
		this.title = title;
	}


    public void setTitle(int stringResourceId) {
		this.title = App.instance().getString(stringResourceId);
	}

	public int getCode() {
		return code;
	}

	public void setHttpStatusCode(Integer httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public Integer getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Checks the field directly, so an empty title still counts as present, while getTitle treats
	 * an empty title as missing.
	 */
	public boolean hasErrorTitle() {
		return this.title != null;
	}

	public boolean hasErrorDescription() {
		return this.description != null;
	}

	public String getTitle() {

		// Empty text is replaced as well as null. The default set before the switch is overwritten
		// by every branch, including default. Example: code MF_REQUEST_TIME_OUT with no title
		// yields the time-out title, while AUTHENTICATION_ERROR falls to the generic unknown
		// title.
		if (this.title == null || this.title.length() == 0) {
			this.title = App.instance().getResources()
					.getString(R.string.default_unknown_error_title);
			switch (this.code) {

			case MF_REQUEST_TIME_OUT:
				this.title = App.instance().getResources()
						.getString(R.string.default_error_title_time_out);
				break;
			case MF_REQUEST_NETWORK_NOT_REACHABLE:
				this.title = App
						.instance()
						.getResources()
						.getString(
								R.string.default_error_title_not_reachable);
				break;
			case MF_RESPONSE_UNKNOWN_ERROR:
				this.title = App.instance().getResources()
						.getString(R.string.default_error_title_unknown);
				break;
			// MF_RESPONSE_NO_DATA_FOUND and API_404 share the no-data text.
			case MF_RESPONSE_NO_DATA_FOUND:
			case API_404:
				this.title = App.instance().getResources()
						.getString(R.string.default_error_title_no_data);
				break;
			case MF_REQUEST_NO_NETWORK:
				this.title = App.instance().getResources()
						.getString(R.string.default_error_title_no_networks);
				break;
			case SSL_HANDSHAKE_EXCEPTION:
				this.title = App.instance().getResources()
						.getString(R.string.ssl_api_handshake_error_title);
				break;
			default:
				this.title = App.instance().getResources()
						.getString(R.string.default_unknown_error_title);
				break;
			}
		}
		return this.title;
	}

	public String getDescription() {
		// Works the same way as getTitle, using the description strings. The result is stored, so
		// later calls return it without a lookup.
		if (this.description == null || this.description.length() == 0) {
			this.description = App.instance().getResources()
					.getString(R.string.default_unknown_error_message);
			switch (this.code) {

			case MF_REQUEST_TIME_OUT:
				this.description = App
						.instance()
						.getResources()
						.getString(R.string.default_error_description_time_out);
				break;
			case MF_REQUEST_NETWORK_NOT_REACHABLE:
				this.description = App
						.instance()
						.getResources()
						.getString(
								R.string.default_error_description_not_reachable);
				break;
			case MF_RESPONSE_UNKNOWN_ERROR:
				this.description = App
						.instance()
						.getResources()
						.getString(R.string.default_error_description_unknown);
				break;
			case MF_RESPONSE_NO_DATA_FOUND:
			case API_404:
				this.description = App
						.instance()
						.getResources()
						.getString(R.string.default_error_description_no_data);
				break;
			case MF_REQUEST_NO_NETWORK:
				this.description = App
						.instance()
						.getResources()
						.getString(
								R.string.default_error_description_no_networks);
				break;

			case SSL_HANDSHAKE_EXCEPTION:
				this.description = App.instance().getResources()
						.getString(R.string.ssl_api_handshake_error_message);
				break;
			default:
				this.description = App.instance().getResources()
						.getString(R.string.default_unknown_error_message);
				break;
			}
		}
		return this.description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

    public void setDescription(int stringResourceId) {
		this.description = App.instance().getString(stringResourceId);
	}

    /**
     * Has the same effect as setDescription(int) and setDescriptionResources: all three replace
     * the description with a resource string.
     */
    public void setErrorResources(int stringResourceId){
		this.description = App.instance().getResources().getString(stringResourceId);
    }

	public void setDescriptionResources(int resId){
		this.description = App.instance().getResources().getString(resId);
	}

	/**
	 * True only for no network, not reachable and time-out; SSL handshake failures are not
	 * counted.
	 */
	public boolean isANetWorkError() {
		return (this.code == MFResponseError.MF_REQUEST_NO_NETWORK
				|| this.code == MFResponseError.MF_REQUEST_NETWORK_NOT_REACHABLE || this.code == MFResponseError.MF_REQUEST_TIME_OUT);
	}

	public String getServerSideErrorCode() {
		return serverSideErrorCode;
	}

	public void setServerSideErrorCode(String serverSideErrorCode) {
		this.serverSideErrorCode = serverSideErrorCode;
	}


	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public String getResponseBody() {
		return this.responseBody;
	}

	public void setErrorDescriptionClient(String errorDescriptionClient) {
		this.errorDescriptionClient = errorDescriptionClient;
	}

	public String getErrorDescriptionClient() {
		return errorDescriptionClient;
	}

}
