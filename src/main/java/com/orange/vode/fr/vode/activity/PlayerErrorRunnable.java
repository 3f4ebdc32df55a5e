/*
 * Turns a player error code into a localized message and shows it in the player activity's status
 * line and in a warning dialog. For code 8 the message comes from a DRM code instead. When
 * SessionManager reports NETWORK_CONNECTED or NETWORK_WIFI, it then starts an ErrorReportTask with
 * both codes, the message and the item from PlaybackSession. That item is the one playing, or else
 * the current one. The run touches views directly, so it has to run on the thread that owns them.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

import com.android.toolbox.Logger;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.image.ErrorReportTask;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.image.ServiceLocator;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.Objects;

class PlayerErrorRunnable implements Runnable {

    final HSSPlayerActivity activity;
    /**
     * Player error code; 1 to 11 select a message, and 8 defers the choice to drmCode.
     */
    final int errorCode;
    /**
     * Read for the message only when errorCode is 8; otherwise it appears only in the log line and
     * the error report.
     */
    final int drmCode;

    PlayerErrorRunnable(final HSSPlayerActivity activity,
                        final int errorCode,
                        final int drmCode){
        this.activity = activity;
        this.errorCode = errorCode;
        this.drmCode = drmCode;
    }

    @Override
    public void run() {
        // The log line carries both raw codes, even when drmCode plays no part in the message.
        Logger.verbose("HSSPlayerActivity", "ERRORPLAYER : " + errorCode + " / " + drmCode);
        boolean updateDRM = false;
        // The default stays for any errorCode outside the cases, such as 0 or 12, so errorMessage
        // always holds a string when the dialog is shown.
        String errorMessage = activity.getResources().getString(R.string.error_player1);
        // Each case from 1 to 11 except 8 overwrites the default with its own string; case 8 keeps
        // the default and only raises updateDRM.
        switch (errorCode) {
        case 1:
            errorMessage = activity.getResources().getString(R.string.error_player1);
            break;
        case 2:
            errorMessage = activity.getResources().getString(R.string.error_player2);
            break;
        case 3:
            errorMessage = activity.getResources().getString(R.string.error_player3);
            break;
        case 4:
            errorMessage = activity.getResources().getString(R.string.error_player4);
            break;
        case 5:
            errorMessage = activity.getResources().getString(R.string.error_player5);
            break;
        case 6:
            errorMessage = activity.getResources().getString(R.string.error_player6);
            break;
        case 7:
            errorMessage = activity.getResources().getString(R.string.error_player7);
            break;
        case 8:
            // DRM error: the message depends on the DRM code
            updateDRM = true;
            break;
        case 9:
            errorMessage = activity.getResources().getString(R.string.error_player9);
            break;
        case 10:
            errorMessage = activity.getResources().getString(R.string.error_player10);
            break;
        case 11:
            errorMessage = activity.getResources().getString(R.string.error_player11);
            break;
        }

        // Only reached for errorCode 8. A DRM code not listed below, such as 7 or 999, keeps the
        // error_player1 default set above.
        if (updateDRM) {
            // The DRM codes handled are -1 to 4, 100 to 103, 1000 to 1003, 2000, 3000, 4000, 5000
            // to 5006 and 6000, each mapped to an error_drm string named after it.
            switch (drmCode) {
                case -1:
                    errorMessage = activity.getResources().getString(R.string.error_drm_1);
                    break;
                case 0:
                    errorMessage = activity.getResources().getString(R.string.error_drm0);
                    break;
                case 1:
                    errorMessage = activity.getResources().getString(R.string.error_drm1);
                    break;
                case 2:
                    errorMessage = activity.getResources().getString(R.string.error_drm2);
                    break;
                case 3:
                    errorMessage = activity.getResources().getString(R.string.error_drm3);
                    break;
                case 4:
                    errorMessage = activity.getResources().getString(R.string.error_drm4);
                    break;
                case 100:
                    errorMessage = activity.getResources().getString(R.string.error_drm100);
                    break;
                case 101:
                    errorMessage = activity.getResources().getString(R.string.error_drm101);
                    break;
                case 102:
                    errorMessage = activity.getResources().getString(R.string.error_drm102);
                    break;
                case 103:
                    errorMessage = activity.getResources().getString(R.string.error_drm103);
                    break;
                case 1000:
                    errorMessage = activity.getResources().getString(R.string.error_drm1000);
                    break;
                case 1001:
                    errorMessage = activity.getResources().getString(R.string.error_drm1001);
                    break;
                case 1002:
                    errorMessage = activity.getResources().getString(R.string.error_drm1002);
                    break;
                case 1003:
                    errorMessage = activity.getResources().getString(R.string.error_drm1003);
                    break;
                case 2000:
                    errorMessage = activity.getResources().getString(R.string.error_drm2000);
                    break;
                case 3000:
                    errorMessage = activity.getResources().getString(R.string.error_drm3000);
                    break;
                case 4000:
                    errorMessage = activity.getResources().getString(R.string.error_drm4000);
                    break;
                case 5000:
                    errorMessage = activity.getResources().getString(R.string.error_drm5000);
                    break;
                case 5001:
                    errorMessage = activity.getResources().getString(R.string.error_drm5001);
                    break;
                case 5002:
                    errorMessage = activity.getResources().getString(R.string.error_drm5002);
                    break;
                case 5003:
                    errorMessage = activity.getResources().getString(R.string.error_drm5003);
                    break;
                case 5004:
                    errorMessage = activity.getResources().getString(R.string.error_drm5004);
                    break;
                case 5005:
                    errorMessage = activity.getResources().getString(R.string.error_drm5005);
                    break;
                case 5006:
                    errorMessage = activity.getResources().getString(R.string.error_drm5006);
                    break;
                case 6000:
                    errorMessage = activity.getResources().getString(R.string.error_drm6000);
                    break;
            }
        }

        // The status line gets a fixed "error" text; the detailed message goes only to the dialog.
        activity.statusView.setText("error");
        activity.statusView.setVisibility(View.VISIBLE);

        // The dialog is shown before any report is attempted, so the user sees the message even
        // with no network.
        activity.showMessageDialog(activity.getResources().getString(R.string.warning),
                errorMessage,
                false);
        // Report the error when a network is available
        if(SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_CONNECTED
                || SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_WIFI){
            // The item actually playing is preferred and getCurrent is the fallback. If both are
            // null, vodItem stays null and is passed to the task as is.
            VodItem playingItemTemp = PlaybackSession.getInstance().getPlaying();
            VodItem vodItem = null;
            if(playingItemTemp != null){
                vodItem = playingItemTemp;
            } else{
                vodItem = PlaybackSession.getInstance().getCurrent();
            }
            // requireNonNull throws NullPointerException when ServiceLocator has no instance,
            // which ends the run after the dialog is already up; the task gets the application
            // context rather than the activity.
            ErrorReportTask errorTask = new ErrorReportTask(Objects.requireNonNull(ServiceLocator.getInstance()),activity.getApplicationContext(), vodItem, errorCode, drmCode, errorMessage);
            // The report is started here, and its outcome is neither awaited nor checked.
            errorTask.execute();
        }
    }
}
