/*
 * Sorts session entries so that those with an index at or above a fixed threshold come before
 * those below it.
 */
package com.cytavex.hss;

import java.util.Comparator;

final class QueuePriorityComparator implements Comparator {

    final HSSDownloadManager manager;

    final int threshold;

    /**
     * The threshold is fixed at construction, so a single comparator always splits entries at the
     * same index.
     */
    QueuePriorityComparator(HSSDownloadManager manager, int threshold) {
        this.manager = manager;
        this.threshold = threshold;
    }

    // Entries at or above the threshold come first, ordered by index; the rest keep their order
    @Override
    public final int compare(Object first, Object second) {
        SessionInfo firstInfo = (SessionInfo)first;
        SessionInfo secondInfo = (SessionInfo)second;
        if (firstInfo.index >= this.threshold && secondInfo.index >= this.threshold) {
            return firstInfo.index - secondInfo.index;
        } else if (firstInfo.index >= this.threshold && secondInfo.index < this.threshold) {
            return -1;
        } else {
            // With threshold 3, indexes 5 and 4 return 1, so 4 comes first. Indexes 5 and 1 return
            // -1. Indexes 1 and 2 return 0 and count as equal.
            return firstInfo.index < this.threshold && secondInfo.index >= this.threshold ? 1 : 0;
        }
    }
}
