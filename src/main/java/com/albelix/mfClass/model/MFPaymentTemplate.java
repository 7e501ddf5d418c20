/*
 * Builds a payment template from a response. It keeps the required "sso_template" object and its
 * optional "paymentMeta" as JSON text. Each "paymentExpressions" entry becomes an
 * MFPaymentTemplateResult holding a type and a regex.
 */
package com.albelix.mfClass.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * How a payment page ends: the answer's "sso_template" with its "paymentExpressions" (type, regex)
 * and "paymentMeta", kept as text to hand back with the result.
 */
@Parcel
public class MFPaymentTemplate {

    public List<MFPaymentTemplateResult> paymentExpressions = new ArrayList<>();
    public String ssoTemplateString;
    public String paymentMetaString;

    public MFPaymentTemplate() {
    }

    public MFPaymentTemplate(JSONObject response) throws JSONException {
        // getJSONObject throws JSONException when "sso_template" is missing, so such a response
        // cannot build a template.
        JSONObject template = response.getJSONObject("sso_template");
        ssoTemplateString = template.toString();
        JSONObject meta = template.optJSONObject("paymentMeta");
        // Null when the template has no "paymentMeta" object.
        paymentMetaString = meta != null ? meta.toString() : null;
        JSONArray expressions = template.optJSONArray("paymentExpressions");
        // A missing array leaves paymentExpressions empty. An entry without "regex" throws through
        // getString, while a missing "type" becomes an empty string.
        for (int i = 0; expressions != null && i < expressions.length(); i++) {
            MFPaymentTemplateResult result = new MFPaymentTemplateResult();
            result.type = expressions.getJSONObject(i).optString("type");
            result.regex = expressions.getJSONObject(i).getString("regex");
            paymentExpressions.add(result);
        }
    }
}
