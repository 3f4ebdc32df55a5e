/*
 * Keeps a window of progress samples for each int key and estimates the remaining time from it;
 * addSample records only for keys that resetSamples has already created.
 */
package com.cytavex.hss.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeedTracker {

	private HashMap samples = new HashMap();
	
	public synchronized void resetSamples(int _key) {
		samples.put(_key, new ArrayList<Sample>());
	}

	public synchronized void addSample(int _key, long _bytesDone, long _totalBytes) {
		
		@SuppressWarnings("unchecked")
		List<Sample> list = (List)samples.get(_key);
		if (list != null) {
			// When more than 30 samples exist, the oldest is dropped before the add, so a list
			// holds at most 31.
			if (list.size() > 30)
				list.remove(0);
			list.add(new Sample(this, _bytesDone, _totalBytes));
			samples.put(_key, list);
		}
	}

	// Estimated remaining time in ms from the first and last samples; -1000 when there is not enough data.
	public synchronized long getSpeed(int _key) {
		
		@SuppressWarnings("unchecked")
		List<Sample> list = (List)samples.get(_key);
		if (list == null || list.size() < 2)
			return -1000L;
		Sample s0 = list.get(0);
		Sample s1 = list.get(list.size() - 1);
		if (s0 == null || s1 == null)
			return -1L;
		
		if(s1.bytesDone == s0.bytesDone)
			return -1000L;
		
		// Example: the first sample has 1000 bytes done and the last, 2000 ms later, has 3000 of
		// 10000; the result is 7000 × 2000 / 2000 = 7000 ms.
		return (Math.max(0, s1.totalBytes - s1.bytesDone) * (s1.timestamp - s0.timestamp)) / (s1.bytesDone - s0.bytesDone);
	}

}
