/*
 * Carries a row's holder and section through an asynchronous catalog load. onListFailed hands the
 * received list to bindSection for that holder, and onError does nothing, which leaves the row's
 * loading view showing.
 */
package com.orange.vode.fr.vode.adapters;

import com.orange.vode.fr.vode.async.ListFailureCallback;
import com.orange.vode.fr.vode.model.Content;

import java.util.List;

class SectionLoadCallback implements ListFailureCallback {

    final SectionAdapter adapter;
    final SectionHolder holder;
    final Content section;

    SectionLoadCallback(SectionAdapter sectionAdapter, SectionHolder sectionHolder, Content content) {
        adapter = sectionAdapter;
        holder = sectionHolder;
        section = content;
    }
    @Override
    public void onError(String s) {

    }
    @Override
    public void onListFailed(List list) {
        adapter.bindSection(list, holder, section);
    }
}
