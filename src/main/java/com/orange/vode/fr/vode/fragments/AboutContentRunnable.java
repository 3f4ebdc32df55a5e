/*
 * Runnable that creates an AboutContentFragment for index 0 and, if the AboutFragment has a
 * content switcher, shows it in the about content container.
 */
package com.orange.vode.fr.vode.fragments;

import com.orange.vode.fr.R;

class AboutContentRunnable implements Runnable {
	final AboutFragment aboutFragment;

	AboutContentRunnable(AboutFragment aboutFragment) {
		this.aboutFragment = aboutFragment;
	}

	@Override
	public void run() {
		AboutContentFragment fragment = AboutContentFragment.newInstance(0);

		if (aboutFragment.contentSwitcher != null)
			aboutFragment.contentSwitcher.showFragment(fragment, R.id.about_content_fragment_container,
					Boolean.valueOf(false), Boolean.valueOf(false));
	}
}
