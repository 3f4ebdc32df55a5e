/*
 * Builds rows through getView with a plain FrameLayout as parent and no list view, so each call
 * binds a row the test can inspect. One test covers the selection kept in selectedItems and
 * reported through selectionListener. The other covers recycling, by passing a bound row back as
 * convertView.
 */
package com.orange.vode.fr.vode.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites' rows: in trash mode each row's checkbox toggles its video in the adapter's selection; a recycled row shows only its new video. */
@RunWith(RobolectricTestRunner.class)
public class VideoListAdapter2Test {

    @Test
    public void checkboxTogglesItsVideoInTheSelection() {
        VideoListAdapter2 adapter = new VideoListAdapter2(RuntimeEnvironment.getApplication());
        VodItem first = new VodItem("Le Grand Voyage", "1");
        VodItem second = new VodItem("Nuit Blanche", "2");
        // The labels hold loopback image addresses, so any image load stays on this machine.
        first.setLabel("http://127.0.0.1:9/cover1.png");
        second.setLabel("http://127.0.0.1:9/cover2.png");
        adapter.setItems(Arrays.asList(first, second));
        // Checkable mode is what makes the rows' checkboxes change the selection.
        adapter.setCheckable(true);
        final int[] changes = {0};
        // Counts notifications; three clicks follow, so the listener must run once for each,
        // ending at 3.
        adapter.selectionListener = () -> changes[0]++;
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        CheckBox box = adapter.getView(1, null, parent).findViewById(R.id.video_checked);
        box.performClick();
        assertEquals(Arrays.asList(second), adapter.selectedItems);

        CheckBox other = adapter.getView(0, null, parent).findViewById(R.id.video_checked);
        assertFalse(other.isChecked());
        // Trace: clicking the second row gave [second], this click gives [second, first], and
        // clicking the second row again leaves [first].
        other.performClick();
        box.performClick();
        assertEquals(Arrays.asList(first), adapter.selectedItems);
        assertEquals(3, changes[0]);
        // A row bound again shows the selection: checked for the selected video only.
        assertTrue(((CheckBox) adapter.getView(0, null, parent).findViewById(R.id.video_checked)).isChecked());
        assertFalse(((CheckBox) adapter.getView(1, null, parent).findViewById(R.id.video_checked)).isChecked());
    }

    @Test
    public void recycledRowKeepsNothingOfThePreviousVideo() {
        VideoListAdapter2 adapter = new VideoListAdapter2(RuntimeEnvironment.getApplication());
        VodItem priced = new VodItem("Le Grand Voyage", "1").setMinimalPrice("3.99").setProductionDate("2012");
        VodItem bare = new VodItem("Nuit Blanche", "2");
        priced.setSubtitle("Aventure");
        priced.setLabel("http://127.0.0.1:9/cover1.png");
        bare.setLabel("http://127.0.0.1:9/cover2.png");
        adapter.setItems(Arrays.asList(priced, bare));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        // The priced item shows its "from" label; the same row is then passed back as convertView.
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_from_txt).getVisibility());
        // assertSame proves the adapter rebinds the given row instead of inflating a new one, so
        // any field left unreset would show in the checks below.
        assertSame(row, adapter.getView(1, row, parent));
        // The bare item has no price, date or subtitle, so each field must be emptied or hidden
        // when the row is rebound.
        assertEquals("", ((TextView) row.findViewById(R.id.video_price_txt)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.video_from_txt).getVisibility());
        assertEquals("", ((TextView) row.findViewById(R.id.video_category_txt)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.video_extra_txt)).getText().toString());
    }
}
