/*
 * Reads the member's GS profile JSON down to the one figure the screens use: the cash-less balance
 * as ready-formatted text.
 */
package com.albelix.gsClass.modal;

import org.json.JSONObject;

/**
 * The member's GS profile; its pay option holds the cash-less (credit) balance.
 */
public class GSUserProfile {

    private final PayOption payOption;

    public GSUserProfile(JSONObject doc) {
        JSONObject pay = doc.optJSONObject("payOption");
        // With no payOption object, getPayOption returns null; an object without
        // totalCashLessToDisplay yields a null balance instead.
        payOption = pay != null ? new PayOption(pay) : null;
    }

    public PayOption getPayOption() {
        return payOption;
    }

    public static class PayOption {
        private final String totalCashLessToDisplay;

        PayOption(JSONObject obj) {
            totalCashLessToDisplay = obj.optString("totalCashLessToDisplay", null);
        }

        public CharSequence getTotalCashLessToDisplay() {
            return totalCashLessToDisplay;
        }
    }
}
