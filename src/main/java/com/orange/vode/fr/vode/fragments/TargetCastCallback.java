/*
 * Cast event consumer bound to a DialogTargetFragment, in which every override first logs a trace.
 * The four overloads that take an error code, an error and detail code pair, a ServiceCommandError
 * or a WebAppSession status also pass the fragment's castConsumer to VideoCastManager's b. The
 * WebAppSession overload then releases the fragment's current target through its targetController,
 * but only when both are non-null.
 */
package com.orange.vode.fr.vode.fragments;

import com.android.toolbox.Logger;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.connectsdk.service.sessions.WebAppSession.WebAppStatus;
import com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

class TargetCastCallback extends VideoCastConsumerImpl {
	final DialogTargetFragment targetFragment;

	TargetCastCallback(DialogTargetFragment fragment) {
		targetFragment = fragment;
	}

	@Override
	public void a() {
		Logger.trace();
	}

	@Override
	public void a(int errorCode) {
		Logger.trace();
		VideoCastManager.getInstance().b(targetFragment.castConsumer);
	}

	@Override
	public void a(int errorCode, int detailCode) {
		Logger.trace();
		VideoCastManager.getInstance().b(targetFragment.castConsumer);
	}

	@Override
	public void a(ServiceCommandError error) {
		Logger.trace();
		VideoCastManager.getInstance().b(targetFragment.castConsumer);
	}

	@Override
	public void a(WebAppSession webAppSession, WebAppStatus status) {
		Logger.trace();
		VideoCastManager.getInstance().b(targetFragment.castConsumer);
		if ((targetFragment.targetController != null) && (targetFragment.currentTarget != null))
			targetFragment.targetController.release(targetFragment.currentTarget);
	}

	@Override
	public void b(ConnectableDevice device) {
		Logger.trace();
	}

	@Override
	public void b(boolean enabled) {
		Logger.trace();
	}
}
