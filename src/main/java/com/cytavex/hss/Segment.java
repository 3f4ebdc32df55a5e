package com.cytavex.hss;

import java.io.Serializable;

class Segment implements Serializable {
	public String url = null;
	public int index = -1;

	public long rangeStart = -1;
	public long rangeEnd = -1;
	public String name;

	public Segment(String propUrl, int propIndex) {
		url = propUrl;
		index = propIndex;
	}
	
	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof Segment == true && url  != null) {
			if ( url != null && this.url.equalsIgnoreCase(((Segment) obj).url)) {
				return true;
			}
		}
		return false;
	}


}
