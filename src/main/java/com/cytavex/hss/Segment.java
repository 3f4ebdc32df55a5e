/*
 * One downloadable piece: its URL, index, byte range (-1 when unset) and name. Equality and
 * hashCode both ignore the case of the URL, and a null URL equals nothing and hashes to 0.
 */
package com.cytavex.hss;

import java.io.Serializable;

class Segment implements Serializable {
	// the class's computed value before hashCode was added, so stored segment lists still load
	private static final long serialVersionUID = -2949471537032108881L;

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

	@Override
	public int hashCode() {
		if ( url == null ) {
			return 0;
		}
		int h = 0;
		for ( int i = 0; i < url.length(); i++ ) {
			// Folding each char through upper and then lower case matches equalsIgnoreCase, so A
			// and a both contribute 97.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(url.charAt(i)));
		}
		return h;
	}


}
