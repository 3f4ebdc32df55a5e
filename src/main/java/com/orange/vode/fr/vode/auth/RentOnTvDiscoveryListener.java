/*
 * Handles the result of a device discovery made for playing contentCode on a TV. It takes the
 * first device found, builds a play URL through VodeUrls and reads responseCode from the JSON
 * obtained through CryptoUtils. It then shows a confirmation or error dialog through one of the
 * Show…DialogTask runnables posted to the UI thread. Most error paths also call owner.showError.
 * It reads and fills shared owner state: savedLogin, savedPassword, activity, navigator and the
 * current user.
 */
package com.orange.vode.fr.vode.auth;

import android.text.Html;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.fragments.DialogMessageFragment;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.CryptoUtils;
import com.orange.vode.fr.vode.utils.ResultListener;
import com.orange.vode.fr.vode.utils.ValueHolder;
import com.orange.vode.fr.vode.utils.VodeUrls;
import com.android.toolbox.Logger;

import java.util.List;

import org.json.JSONObject;

class RentOnTvDiscoveryListener implements ResultListener {

    final SessionManager owner;
    /**
     * Code of the content to play; onListReceived reads its length, so it must be non-null.
     */
    final String contentCode;

    RentOnTvDiscoveryListener(SessionManager owner, String contentCode) {
        this.owner = owner;
        this.contentCode = contentCode;
    }

    @Override
    public void onMessageReceived(String message) {
        // Text messages from discovery are only logged.
        Logger.debug(message);
    }

    @Override
    public void onListReceived(List list) {
        int responseCode;
        int readMode = 0;
        ((MainActivity) owner.activity).hideLoadingMessage();
        Logger.debug("discovery ended devices: " + list);
        // A null or empty list goes to the no-device error at the end.
        if (list != null && list.size() > 0) {
            // savedLogin and savedPassword are filled from the first entry only when null, so
            // values kept from an earlier discovery win over this list.
            if (owner.savedLogin == null) {
                owner.savedLogin = ((ValueHolder) list.get(0)).getLabel();
            }
            if (owner.savedPassword == null) {
                owner.savedPassword = ((ValueHolder) list.get(0)).getExtra();
            }
            Logger.debug("first livebox ip:" + owner.savedLogin + " port:" + owner.savedPassword);
            StringBuilder sb = new StringBuilder();
            // Left-pads contentCode with '*' to 50 characters; for example, a 12-character code
            // gets 38 asterisks. A code of 50 characters or more gets none.
            for (int i = 0; i < 50 - contentCode.length(); i++) {
                sb.append("*");
            }
            sb.append(contentCode);
            // The asterisks cannot form "SVOD", so this tests contentCode itself. readMode becomes
            // 2 on a match and otherwise stays 0.
            if (sb.toString().contains("SVOD")) {
                readMode = 2;
            }
            String http = VodeUrls.getRemoteStbPlayUrl(
                    owner.savedLogin, owner.savedPassword, sb.toString(), readMode);
            try {
                // The string parsed is what CryptoUtils.decrypt returns for encrypt's output on
                // the URL. A parse error or a missing "result" or "responseCode" key jumps to the
                // catch block below.
                String string = CryptoUtils.decrypt(CryptoUtils.encrypt(owner.context, http));
                responseCode = new JSONObject(string).getJSONObject("result").getInt("responseCode");
                Logger.debug("responseCode for try rent on tv:" + responseCode);
                switch (responseCode) {
                    case 0: {
                        DialogMessageFragment dialog;
                        VodItem content = ((MainActivity) owner.activity)
                                .getCurrentArticle();
                        // The location message is used only when readMode is 0, an article is
                        // current and no matching offer exists. Otherwise, including for every
                        // readMode 2 case, the visu message is shown.
                        if (readMode == 0 && content != null
                                && OfferRegistry.getInstance().findMatchingOffer(content) == null) {
                            // The ZNE text is chosen only when a current user exists and isInZne
                            // returns true.
                            String message = owner.getCurrentUser() != null && owner.getCurrentUser().isInZne() ? owner.activity
                                    .getResources().getString(R.string.TVConfirmLocation_loc_ZNE)
                                    : owner.activity.getResources()
                                    .getString(R.string.TVConfirmLocation_loc);
                            dialog = owner.createMessageDialog(owner.activity
                                            .getResources().getString(R.string.rentontv_title_popup_confirmation),
                                    Html.fromHtml(message).toString(), owner.navigator);
                            // Posting through runOnUiThread makes the fragment show happen on the
                            // UI thread, whatever thread delivers this callback.
                            owner.activity.runOnUiThread(new ShowLocationConfirmDialogTask(this, dialog));
                        } else {
                            dialog = owner.createMessageDialog(owner.activity.getResources().getString(R.string.rentontv_title_popup_confirmation), Html
                                    .fromHtml(owner.activity.getResources().getString(R.string.TVConfirmLocation_visu)).toString(), owner.navigator);
                            owner.activity.runOnUiThread(new ShowVisuConfirmDialogTask(this, dialog));
                        }
                        break;
                    }
                    case -1: {
                        owner.showError(owner.activity.getResources().getString(
                                R.string.error_cannot_launchontv));
                        DialogMessageFragment dialog = owner.createMessageDialog(
                                owner.activity.getResources().getString(R.string.rentontv_title_popup_orangeinfo),
                                owner.activity.getResources().getString(R.string.error_cannot_launchontv), owner.navigator);
                        owner.activity.runOnUiThread(new ShowLaunchErrorDialogTask(this, dialog));
                        break;
                    }
                    case -10: {
                        owner.showError(owner.activity.getResources().getString(
                                R.string.error_cannot_getcontentontv));
                        DialogMessageFragment dialog = owner.createMessageDialog(
                                owner.activity.getResources().getString(R.string.rentontv_title_popup_orangeinfo),
                                owner.activity.getResources().getString(R.string.error_cannot_getcontentontv), owner.navigator);
                        owner.activity.runOnUiThread(new ShowTvErrorDialogTask(this, dialog));
                        Logger.error("responseCode -10");
                        break;
                    }
                    // Unlike the other error codes, -11 shows only the dialog, without calling
                    // showError.
                    case -11: {
                        DialogMessageFragment dialog = owner.createMessageDialog(
                                owner.activity.getResources().getString(R.string.rentontv_title_popup_orangeinfo),
                                owner.activity.getResources().getString(R.string.error_cannot_getcontentontvbecauserecording), owner.navigator);
                        owner.activity.runOnUiThread(new ShowRecordingErrorDialogTask(this, dialog));
                        break;
                    }
                    // Any unlisted code is handled like -1.
                    default: {
                        owner.showError(owner.activity.getResources().getString(
                                R.string.error_cannot_launchontv));
                        DialogMessageFragment dialog = owner.createMessageDialog(
                                owner.activity.getResources().getString(R.string.rentontv_title_popup_orangeinfo),
                                owner.activity.getResources().getString(R.string.error_cannot_launchontv), owner.navigator);
                        owner.activity.runOnUiThread(new ShowDefaultErrorDialogTask(this, dialog));
                    }
                }
            } catch (Exception e) {
                // Any exception from the request or the parsing ends in the same error as -1.
                e.printStackTrace();
                owner.showError(owner.activity.getResources().getString(R.string.error_cannot_launchontv));
                DialogMessageFragment df = owner.createMessageDialog(
                        owner.activity.getResources().getString(R.string.rentontv_title_popup_orangeinfo),
                        owner.activity.getResources().getString(R.string.error_cannot_launchontv), owner.navigator);
                owner.activity.runOnUiThread(new ShowExceptionErrorDialogTask(this, df));
            }
        } else {
            ((MainActivity) owner.activity).hideLoadingMessage();
            // Reached when discovery returned no device.
            owner.showError(owner.activity.getResources().getString(R.string.error_no_livebox));
            DialogMessageFragment df = owner.createMessageDialog(
                    owner.activity.getResources().getString(R.string.rentontv_title_popup_orangeinfo),
                    owner.activity.getResources().getString(R.string.error_no_livebox), owner.navigator);
            owner.activity.runOnUiThread(new ShowLiveboxErrorDialogTask(this, df));
        }
    }

}
