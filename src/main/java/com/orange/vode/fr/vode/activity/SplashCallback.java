/*
 * Reacts to the outcome of the splash configuration load. On success it runs an
 * AllowedCountryTask, passing the splash activity as both arguments. On failure it reads the
 * NO_CONFIG message and reports it through an ErrorReportTask with both codes set to -2. That
 * report is sent only when the network state is connected or Wi-Fi; without a network the failure
 * is not reported.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.task.TaskExecutor;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.async.AllowedCountryTask;
import com.orange.vode.fr.vode.async.ConfigCallback;
import com.orange.vode.fr.vode.image.ErrorReportTask;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.image.ServiceLocator;

import java.util.Objects;

class SplashCallback implements ConfigCallback {

    final SplashActivity activity;

    SplashCallback(SplashActivity splash) {
        activity = splash;
    }

    @Override
    public void onSuccess() {
        TaskExecutor.execute(new AllowedCountryTask(activity, activity));
    }

    @Override
    public void onFailure() {
        String message = activity.getResources().getString(R.string.NO_CONFIG);
        // updateNetworkState() is called separately for each comparison, so it may run twice in
        // one check.
        if (SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_CONNECTED || SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_WIFI) {
            TaskExecutor.execute(new ErrorReportTask(Objects.requireNonNull(ServiceLocator.getInstance()), activity.getApplicationContext(), PlaybackSession.getInstance().getPlaying(), -2, -2, message));
        }
    }

}
