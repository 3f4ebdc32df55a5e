/*
 * One stream's bandwidth, type, adaptation index and ordered segment list; addSegment creates the
 * list on first use. Equality compares ids ignoring case, so a Representation with a null id
 * equals nothing, not even itself.
 */
package com.cytavex.hss;

import java.io.Serializable;
import java.util.ArrayList;

class Representation implements Serializable{
	public long bandwidth;
	public ArrayList<Segment> segments;
	public String mediaType;
	public int adaptationIndex;
	public String description;
	public boolean selected;
	public boolean cached = false;
	public String id;
	/** URL the segment names are resolved against (the manifest's, after redirections). */
	public String baseUrl;
	
	public void addSegment(Segment segment) {
		if ( segments == null ) {
			segments = new ArrayList();
		}
		segments.add(segment);
	}
		
	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof Representation == true && id != null) {
			if ( id != null && id.equalsIgnoreCase(((Representation) obj).id) ) {
				return true;
			}
		}
		return false;
	}

}
