/*
 * Turns millisecond durations, transfer rates and byte counts into display strings.
 */
package com.cytavex.hss.listener;

public interface TimeFormatter {

	String formatDuration(long _milliseconds);
	String formatRate(long _transfer_rate);
	String formatSize(long _byte_count);
}
