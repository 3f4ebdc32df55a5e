package com.orange.vode.fr.vode.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Selection in the favourites' trash mode: each row's checkbox toggles its video in the adapter's selection. */
@RunWith(RobolectricTestRunner.class)
public class VideoListAdapter2Test {

    @Test
    public void checkboxTogglesItsVideoInTheSelection() {
        VideoListAdapter2 adapter = new VideoListAdapter2(RuntimeEnvironment.getApplication());
        VodItem first = new VodItem("Le Grand Voyage", "1");
        VodItem second = new VodItem("Nuit Blanche", "2");
        first.setLabel("http://127.0.0.1:9/cover1.png");
        second.setLabel("http://127.0.0.1:9/cover2.png");
        adapter.setItems(Arrays.asList(first, second));
        adapter.setCheckable(true);
        final int[] changes = {0};
        adapter.selectionListener = () -> changes[0]++;
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        CheckBox box = adapter.getView(1, null, parent).findViewById(R.id.video_checked);
        box.performClick();
        assertEquals(Arrays.asList(second), adapter.selectedItems);

        CheckBox other = adapter.getView(0, null, parent).findViewById(R.id.video_checked);
        assertFalse(other.isChecked());
        other.performClick();
        box.performClick();
        assertEquals(Arrays.asList(first), adapter.selectedItems);
        assertEquals(3, changes[0]);
        // A row bound again shows the selection: checked for the selected video only.
        assertTrue(((CheckBox) adapter.getView(0, null, parent).findViewById(R.id.video_checked)).isChecked());
        assertFalse(((CheckBox) adapter.getView(1, null, parent).findViewById(R.id.video_checked)).isChecked());
    }
}
