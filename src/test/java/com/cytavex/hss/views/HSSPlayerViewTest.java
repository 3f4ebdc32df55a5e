package com.cytavex.hss.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cytavex.hss.error.PlaylistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The SDK's player widget: a playlist item is opened through the SDK player. */
@RunWith(RobolectricTestRunner.class)
public class HSSPlayerViewTest {

	@Test
	public void selectingAnItemOpensItAndShowsWhyThePlayerCanNotStart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HSSPlayerView view = new HSSPlayerView(activity);
		activity.setContentView(view);
		view.getPlaylist().addItem(new PlaylistItem("http://127.0.0.1/m1.ism/Manifest", null, null, 0));
		view.getPlaylist().addItem(new PlaylistItem("http://127.0.0.1/m2.ism/Manifest", null, null, 0));
		view.getPlaylist().select(0);
		shadowOf(Looper.getMainLooper()).idle();

		// The device has none of the player's verified native libraries.
		assertEquals(View.VISIBLE, view.errorText.getVisibility());
		assertEquals("Library not found:lgyhss", view.errorText.getText().toString());
		assertEquals(PlaybackState.INIT, view.state);
		assertNull(view.player);
		// First of two items: next, no previous.
		assertEquals(View.VISIBLE, view.nextButton.getVisibility());
		assertEquals(View.INVISIBLE, view.previousButton.getVisibility());
	}
}
