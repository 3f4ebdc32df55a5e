/*
 * Runs adapter refreshes on the handler's thread: message code 0 asks the section adapter to
 * redraw its rows, and any other code is ignored.
 */
package com.orange.vode.fr.vode.adapters;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

    final SectionAdapter adapter;

    RefreshHandler(SectionAdapter sectionAdapter) {
        adapter = sectionAdapter;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // Notify the changes to this adapter
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
