/*
 * Orders downloads by ascending download id, so sorting a list with it puts lower ids first.
 */
package com.cytavex.hss;

import java.util.Comparator;

final class DownloadComparator implements Comparator {

    final HSSDownloadManager manager;

    DownloadComparator(HSSDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final int compare(Object first, Object second) {
        DownloadItem firstItem = (DownloadItem)first;
        DownloadItem secondItem = (DownloadItem)second;
        // Ids 5 and 9 give 5 - 9 = -4, so id 5 sorts before id 9.
        return (int)(firstItem.getDownloadId() - secondItem.getDownloadId());
    }
}
