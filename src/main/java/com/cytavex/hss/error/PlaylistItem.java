package com.cytavex.hss.error;

/**
 * One content of the player widget's playlist: the stream to open with its licence URL and custom
 * data, and where to start playing (ms).
 */
public class PlaylistItem {
	private final String streamUrl;
	private final String licenseUrl;
	private final byte[] customData;
	private final int startPosition;

	public PlaylistItem(String streamUrl, String licenseUrl, byte[] customData, int startPosition) {
		this.streamUrl = streamUrl;
		this.licenseUrl = licenseUrl;
		this.customData = customData;
		this.startPosition = startPosition;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getLicenseUrl() {
		return licenseUrl;
	}

	public byte[] getCustomData() {
		return customData;
	}

	public int getStartPosition() {
		return startPosition;
	}
}
