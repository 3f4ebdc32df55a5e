/*
 * Progress snapshot for SpeedTracker holding bytes done and total bytes, stamped with the
 * wall-clock time in milliseconds at construction.
 */
package com.cytavex.hss.utils;

final class Sample {
	final SpeedTracker owner;

	public long timestamp;

	public long bytesDone;

	public long totalBytes;

	public Sample(SpeedTracker _outer, long _bytesDone, long _totalBytes) {
		
		this.owner = _outer;
		this.timestamp = System.currentTimeMillis();
		this.bytesDone = 0;
		this.totalBytes = 0;
		this.bytesDone = _bytesDone;
		this.totalBytes = _totalBytes;
	}
}
