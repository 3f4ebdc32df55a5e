package com.cytavex.hss;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class defines the license rights for the protected files.
 */
public class LicenseWindow implements Serializable{

	// the various constraints that we may find after a rights check
	private int count = -1;
	private long startDate = -1;
	private long endDate = -1;
	private String contentId = null;
	private boolean changesAfterPlay = false;

	public LicenseWindow(int count, long startDate, long endDate, String contentId, boolean changesAfterPlay) {
		this.count = count;
		this.startDate = startDate;
		this.endDate = endDate;
		this.contentId = contentId;
		this.changesAfterPlay = changesAfterPlay;
	}

	/**
	 * gets the content id included in this license.
	 * 
	 * @return the content id
	 */
	public String getContentId() {
		return contentId;
	}
	
	/**
	 * Returns if the current license window is valid in the present.
	 * A count of zero makes the window invalid. We use the server time
	 * to match the window to the one known by the server.
	 * 
	 * @return true if this window is valid, false otherwise
	 */
	public boolean isValidNow() {
		long now = 0;
		
		try {
			now = ServerClock.getInstance().getTime2();
		} catch (Exception e) {
			// server time unavailable, the window is checked against the device time
			now = System.currentTimeMillis();
		}
		
		boolean valid = !(count == 0);

		if (startDate >= 0 && startDate >= now) {
			valid = false;
		}

		if (endDate >= 0 && endDate <= now) {
			valid = false;
		}

		return valid;
	}

	@Override
	public String toString() {
		DateFormat df = DateFormat.getDateTimeInstance();
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		StringBuffer buff = new StringBuffer();
		buff.append("count : ");
		buff.append(count);
		buff.append("\n");

		buff.append("start date : ");
		buff.append(df.format(new Date(startDate)));
		buff.append("\n");

		buff.append("end date : ");
		buff.append(df.format(new Date(endDate)));
		buff.append("\n");
		
		buff.append("will change after play : ");
		buff.append(changesAfterPlay);
		buff.append("\n");
		
		buff.append("content id is : ");
		buff.append(contentId);
		buff.append("\n");

		return buff.toString();
	}
}
