/*
 * Turns a raw server reply into a single status string: the success constant, the server's own
 * reason, or the failure constant.
 */
package com.brasanix.android.service.impl.helper;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class MCShareBaseJsonHelper {

    /**
     * RS_SUCC when the reply's rs is 1, else its reason. A failed connection or text that is not
     * JSON gives RS_FAIL.
     */
    public static String formJsonRS(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optInt gives 0 when rs is missing or not a number, so such a reply falls through to
            // the reason.
            if (json.optInt(MCShareBrasaNixApiConstant.RS) == 1) {
                return MCShareBrasaNixApiConstant.RS_SUCC;
            }
            return json.optString(MCShareBrasaNixApiConstant.RS_REASON, MCShareBrasaNixApiConstant.RS_FAIL);
        } catch (JSONException e) {
            return MCShareBrasaNixApiConstant.RS_FAIL;
        }
    }
}
