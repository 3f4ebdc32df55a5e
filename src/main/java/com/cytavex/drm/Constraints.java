package com.cytavex.drm;

/**
 * Rights of a PlayReady licence, filled by the native check_rights of {@link MSDrmWrapper}:
 * play count, validity start and end, and whether the window changes after the first play.
 */
public class Constraints {
	int count;
	long start;
	long end;
	boolean changeAfterFirstPlay;

	public Constraints() {
	}

	public int getCount() {
		return count;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public boolean isChangeAfterFirstPlay() {
		return changeAfterFirstPlay;
	}
}
