/*
 * Sends a playback or DRM error report to the back end's error-log URL from a background task,
 * then logs the outcome. The constructor captures the item. When OfferRegistry finds a matching
 * offer for it, the content and order ids come from that offer instead of the item. doInBackground
 * hands off to buildErrorReport, which turns the numeric type and detail into text codes, builds
 * the form parameters and posts them through ApiClient. onPostExecute passes the returned string
 * to logResult.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;
import android.util.Log;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReportTask extends com.android.toolbox.d.b_2 {

    private final String logTag = ErrorReportTask.class.getSimpleName();
    final ServiceLocator owner;
    private Context context;
    private VodItem content;
    private String contentId;
    private String contentType;
    private String offerCode;
    private int errorType;
    private int errorDetail;
    private String errorMessage;


    /**
     * With a null item, contentId and contentType stay null and are still sent as parameters with
     * null values, while offerCode stays null and is left out.
     */
    public ErrorReportTask(ServiceLocator caller, Context ctx, VodItem item, int type, int detail, String message) {
        this.owner = caller;
        context = ctx;
        if (item != null) {
            content = item;
            // A matching offer supplies its play id as the content id and its record id as the
            // order code. Without one, the item's own id is used and no order id is sent.
            GiftRecord g = OfferRegistry.getInstance().findMatchingOffer(item);
            if (g != null) {
                contentId = g.getPlayId();
                offerCode = g.getRecordId();
            } else {
                contentId = item.getId();
            }
            // The display name becomes the value of the content title parameter.
            contentType = item.getDisplayName();
        }
        errorType = type;
        errorDetail = detail;
        errorMessage = message;
    }

    /**
     * Returns the back end's error text, or "unknown error" when the reply holds a response object
     * and no error. It returns "json error" when there is no reply or it cannot be read. The
     * report is posted in every case before the result is chosen.
     */
    protected String buildErrorReport(Object... params) {
        super.doInBackground(params);
        ApiClient api = ApiClient.getInstance();
        List values = new ArrayList();
        String errorcode = null;
        String errorDetailField = null;
        String errorTypeField;

        // Codes are only translated when both are -1 or higher. With -2 or lower, the report goes
        // out with just the content fields and the message as given, possibly null.
        if ((errorType > -2) && (errorDetail > -2)) {

            // Type 8 selects the DRM table, keyed by errorDetail. Every other type goes through
            // the player table, keyed by errorType.
            if (errorType == 8) {
                errorDetailField = "DRM_DETAIL_" + errorDetail;
                switch (errorDetail) {

                    case -1: errorTypeField = "LGY_DRM_ERR_UNKNOWN";
                         break;

                    case 0: errorTypeField = "LGY_DRM_SUCCESS";
                         break;

                    case 1: errorTypeField = "LGY_DRM_ERR_INVALID_CONTEXT";
                         break;

                    case 2: errorTypeField = "LGY_DRM_ERR_OUT_OF_MEMORY";
                        break;

                    case 3: errorTypeField = "LGY_DRM_ERR_NOT_IMPLEMENTED";
                         break;

                    case 4: errorTypeField = "LGY_DRM_ERR_INVALID_STATE";
                         break;

                    case 100: errorTypeField = "LGY_DRM_ERR_INVALID_ARGS";
                         break;

                    case 1000: errorTypeField = "LGY_DRM_ERR_FILE_NOT_FOUND";
                         break;

                    case 1001: errorTypeField = "LGY_DRM_ERR_BUFFER_TOO_SMALL";
                         break;

                    case 1002: errorTypeField = "LGY_DRM_ERR_PRIVKEY_NOT_FOUND";
                         break;

                    case 1003: errorTypeField = "LGY_DRM_ERR_STORE_NOT_FOUND";
                         break;

                    case 2000: errorTypeField = "LGY_DRM_ERR_HEADER_NOT_FOUND";
                          break;

                    case 3000: errorTypeField = "LGY_DRM_ERR_NO_RIGHTS";
                          break;

                    case 4000: errorTypeField = "LGY_DRM_ERR_NO_CONTENT_SET";
                          break;

                    case 5000: errorTypeField = "LGY_DRM_ERR_COULD_NOT_STORE_LICENSE";
                          break;

                    case 5001: errorTypeField = "LGY_DRM_ERR_XML_NOT_FOUND";
                          break;

                    case 5002: errorTypeField = "LGY_DRM_ERR_XML_WRONG_FORMAT";
                          break;

                    case 5003: errorTypeField = "LGY_DRM_ERR_LICENSE_EXPIRED";
                          break;

                    case 5004: errorTypeField = "LGY_DRM_ERR_LICENSE_NOT_YET_VALID";
                          break;

                    case 5005: errorTypeField = "LGY_DRM_ERR_LICENSE_VERSION_NOT_SUPPORTED";
                          break;

                    case 5006: errorTypeField = "LGY_DRM_ERR_NOT_ALL_STORED";
                         break;

                    case 6000: errorTypeField = "LGY_DRM_ERR_NETWORK_ERROR";
                         break;

                    // Detail codes not listed, for example 7 or 5007, fall back to ERROR_UNKNOWN.
                    default: errorTypeField = "ERROR_UNKNOWN";
                         break;
                }
                // errorcode is only used for the log line after both branches.
                errorcode = errorTypeField;
                values.add(new BasicNameValuePair("ERROR_DRM", errorTypeField));
            } else {
                errorTypeField = "PLAYER_ERROR_" + errorDetail;
                // Example: type 4 with detail 12 maps to ERROR_CODEC_UNKNOWN. An unlisted type
                // such as 12 falls to ERROR_UNKNOWN.
                switch (errorType) {
                    case 258: errorDetailField = "ERROR_CONTENT_EXPIRED";
                            break;

                    case 256: errorDetailField = "ERROR_PLAY_CODE";
                            break;

                    case 1: errorDetailField = "ERROR_UNKNOWN";
                            break;

                    case 2: errorDetailField = "ERROR_FILE_IO";
                            break;

                    case 3: errorDetailField = "ERROR_FORMAT_UNKNOWN";
                            break;

                    case 4: errorDetailField = "ERROR_CODEC_UNKNOWN";
                            break;

                    case 5: errorDetailField = "ERROR_NOT_INITIALIZED";
                            break;

                    case 6: errorDetailField = "ERROR_NOT_PREPARED";
                            break;

                    case 7: errorDetailField = "ERROR_NOT_PREPARED";
                            break;

                    case 8: errorDetailField = "ERROR_DRM";
                            break;

                    case 9: errorDetailField = "ERROR_INVALID_PARAMS";
                            break;

                    case 10: errorDetailField = "ERROR_INVALID_OPERATION";
                    break;

                    case 11: errorDetailField = "ERROR_OUT_OF_MEMORY";
                    break;

                    case 257: errorDetailField = "ERROR_UPDATING_COMPONENTS";
                    break;

                    case 259: errorDetailField = "ERROR_TV_OUTPUT_ON";
                    break;

                    default: errorDetailField = "ERROR_UNKNOWN";
                }
                errorcode = errorDetailField;
                // Types up to 11, including -1, are sent as ERROR_PLAYER. Higher ones go as
                // ERROR_HSS, so type 258 sends ERROR_HSS with ERROR_CONTENT_EXPIRED.
                if (errorType <= 11) {
                    values.add(new BasicNameValuePair("ERROR_PLAYER", errorDetailField));
                } else {
                    values.add(new BasicNameValuePair("ERROR_HSS", errorDetailField));
                }
            }

            Log.e(logTag, errorcode);
            // A null or empty message is replaced by a string resource, so every translated report
            // carries an error text. This step reads the context, which must still be usable.
            if ((errorMessage == null) || (errorMessage.length() == 0)) {
                errorMessage = context.getString(R.string.error_drm0b);
            }
        }
        // Catalog and article ids are only added when an item was given.
        if (content != null) {
            values.add(new BasicNameValuePair(VodeUrls.catalogIdParam, content.getPrimaryCatalogId()));
            values.add(new BasicNameValuePair(VodeUrls.articleIdParam, content.getId()));
        }
        values.add(new BasicNameValuePair(VodeUrls.contentIdParam, contentId));

        if (offerCode != null) {
            values.add(new BasicNameValuePair(VodeUrls.orderIdParam, offerCode));
        }
        values.add(new BasicNameValuePair(VodeUrls.originParam, VodeUrls.serviceName));
        values.add(new BasicNameValuePair(VodeUrls.contentTitleParam, contentType));
        values.add(new BasicNameValuePair(VodeUrls.errorCodeParam, errorMessage));

        JSONObject reply = api.request(context, VodeUrls.getErrorLogUrl(), true, true, values, 1, null);
        if (reply == null) {
            return "json error";
        }
        // A present error key wins, and its text becomes the result.
        if (!reply.isNull("error")) {
            try {
                return reply.getString("error");
            } catch (JSONException e2) {
                return "json error";
            }
        }
        try {
            // The response object is only checked for presence. When it exists the result is
            // "unknown error". When it is missing or not an object, the lookup throws and the
            // result is "json error".
            reply.getJSONObject("response");
            return "unknown error";
        } catch (JSONException e) {
            return "json error";
        }
    }


    /**
     * Every outcome is logged at error level, including the back end's own message.
     */
    protected void logResult(String result) {
        super.onPostExecute(result);
        Log.e(logTag, result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Forwards the raw arguments to buildErrorReport.
        return buildErrorReport(objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because buildErrorReport returns a String on every path.
        logResult((String) o);

    }
}
