/*
 * Scans /proc/cpuinfo once, in the constructor, splitting each line at its first colon; toString
 * only returns the stored label, so the file is never read again.
 */
package com.cytavex.player;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device's processor name, read from /proc/cpuinfo ("Hardware", else "Processor" or
 * "model name"); "unknown" when none can be read.
 */
public class CpuInfo {
	private String processor = "unknown";

	public CpuInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			String hardware = null, name = null;
			while ((line = reader.readLine()) != null) {
				int idx = line.indexOf(':');
				if (idx < 0)
					continue;
				String key = line.substring(0, idx).trim();
				String value = line.substring(idx + 1).trim();
				// A later Hardware line still overrides, while of Processor and model name only
				// the first one found is kept.
				if (key.equals("Hardware"))
					hardware = value;
				else if (name == null && (key.equals("Processor") || key.equals("model name")))
					name = value;
			}
			// Assigned only after the whole file is read, so a read failure midway leaves
			// "unknown".
			if (hardware != null)
				processor = hardware;
			else if (name != null)
				processor = name;
		} catch (Exception e) {
		} finally {
			if (reader != null)
				try { reader.close(); } catch (Exception e) {}
		}
	}

	@Override
	public String toString() {
		return processor;
	}
}
