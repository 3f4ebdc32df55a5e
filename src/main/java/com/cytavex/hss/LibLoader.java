/*
 * Download settings for native libraries. Files go into a lib folder under the app's private files
 * directory, existing files are overwritten, and both verification and retry are enabled.
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.network.model.RequestSettings;
import com.cytavex.tools.network.model.FileMode;

final class LibLoader extends RequestSettings {
	private Context context = null;
	
	public LibLoader (Context context, int source)
	{
		super(context, source);
		// Keeps only the application context, which getDirectory resolves on each call.
		this.context = context.getApplicationContext();
	}

	@Override
	public final String getDirectory() {
		return context.getFilesDir().getAbsolutePath() + "/" + "lib";
	}

	@Override
	public final FileMode getFileMode() {
		return FileMode.OVERRIDE;
	}

	@Override
	public final boolean isVerifyRequired() {
		return true;
	}
	
	@Override
	public final boolean isRetryEnabled() {
		return true;
	}
}
