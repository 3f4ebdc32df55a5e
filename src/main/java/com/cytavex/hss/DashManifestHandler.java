/*
 * SAX handler that turns a DASH manifest into Representation objects with complete segment URL
 * lists, and collects MarlinContentId values. startElement reads the MPD, Representation,
 * SegmentTemplate, S and AdaptationSet attributes. It adds segments to the Representation being
 * parsed or, when the template sits at set level, to a temporary set-wide Representation.
 * endElement files each Representation, copies the set-wide segments into members that have none,
 * and stores content IDs. Results build up in the public representations and contentIds fields,
 * and every segment URL is prefixed with the manifest's directory path.
 */
package com.cytavex.hss;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DashManifestHandler extends DefaultHandler {

	/**
	 * parse iso8601 duration
	 */
	private static long parseIsoDuration(String origIsoDuration) {
		// Expects a non-blank string that starts with P, such as PT1H30M; what follows P is read
		// as digit runs, each ended by a unit letter, and the result is whole seconds.
		String isoDuration = origIsoDuration.trim();
		char c = isoDuration.charAt(0);
		if ( c != 'P' ) {
			throw new IllegalArgumentException("Invalid Iso8601 duration");
		}
		isoDuration = isoDuration.substring(1);
		
		boolean isTime = false;
		long seconds = 0;
		
		// Trace of T1H30M: the leading T has no digits, so number is 0 and T only switches to time
		// units; then 1H adds 3600 and 30M adds 1800, giving 5400.
		while ( isoDuration.length() > 0 ) {
			int pos = 0;
			double number = 0;
			try {
				while ( pos < isoDuration.length() && Character.isDigit(isoDuration.charAt(pos)) ) {
					++pos;
				}
				// An empty digit run, as before T, makes parseDouble throw, so number falls back
				// to 0 and a warning is logged.
				number = Double.parseDouble(isoDuration.substring(0, pos));
			}
			catch (Exception e) {
				HSSLogger.warn("DashManifestHandler", "could not parse : "+isoDuration);
				number = 0;
			}
			
			// The digits just parsed are still at the front of the string, and the default branch
			// consumes them one at a time along with any decimal point and fraction, so 1.5S adds
			// 1 second.
			while ( isoDuration.length() > 0 ) {
				char unit = isoDuration.charAt(0);
				isoDuration = isoDuration.substring(1);
				
				// a unit letter ends the current number, other characters are skipped
				switch (unit) {
				case 'T':
					isTime = true;
					break;
				// Years, and months given before T, add nothing to the total.
				case 'Y':
					break;
				case 'D':
					seconds += (long)number * 24*3600;
					break;
				case 'H':
					seconds += (long)number * 3600;
					break;
				case 'M':
					if ( isTime ) {
						seconds += (long)number * 60;
					}
					break;
				case 'S':
					seconds += (long)number;
					break;
				default:
					continue;
				}
				break;
			}
		}
		return seconds;
	}

	/**
	 * Text of the current element; it is cleared at every startElement and read when a
	 * mas:MarlinContentId element ends.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	private Representation currentRepresentation;
	private String baseUrl = null;
	private long presentationDurationMs = 0;
	private int adaptationSetCount = 0;
	/**
	 * Value substituted for $Time$; each S element either sets it from t or continues from the
	 * previous one, then adds d per segment.
	 */
	private long segmentTime = 0;
	private String currentRepresentationId = null;
	private boolean inRepresentation = false;
	private ArrayList representationsInSet = null;
	private ArrayList representationIdsInSet = null;
	private Representation currentAdaptationSet;
	
	private String mediaTemplate;
	private String initTemplate;
	/**
	 * segmentCounter numbers the segments of one target and restarts at 0 at each SegmentTemplate;
	 * startNumber advances as S elements use $Number$.
	 */
	private int startNumber, timescale, segmentCounter;
	public ArrayList<Representation> representations = new ArrayList<Representation>();
	/**
	 * Content IDs are stored as bytes under key 4, with case-insensitive duplicates left out.
	 */
	public HashMap<Integer, ArrayList<byte[]>> contentIds = new HashMap<Integer, ArrayList<byte[]>>();

	public DashManifestHandler(String url) {
		baseUrl = Uri.parse(url).getPath();
		if ( baseUrl.indexOf(".mpd") < 0 ) {
			throw new IllegalArgumentException("Manifest must have a .mpd in URL");
		}
		// trim filename from base
		baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// A Representation is filed when it closes, so segments added by its own SegmentTemplate
		// or S children are already attached.
		if ( localName.equals("Representation") ) {
			inRepresentation = false;
			
			// add to the representation list
			representationsInSet.add(currentRepresentation);
			representationIdsInSet.add(currentRepresentationId);
			representations.add(currentRepresentation);
		}

		else if ( localName.equals("AdaptationSet") ) {
			// need to expand the segments list
			// for each representation in the set
			Iterator iter = representationsInSet.iterator();
			// Both lists are appended together in the Representation branch, so ids.next() stays
			// paired with iter.next().
			Iterator ids = representationIdsInSet.iterator();
			while ( iter.hasNext() ) {
				Representation rep = (Representation) iter.next();
				String repId = (String) ids.next();
				// Only members with no segments of their own receive copies of the set-level
				// segments.
				if ( (rep.segments == null || rep.segments.size() == 0) && currentAdaptationSet != null && currentAdaptationSet.segments != null ) {
					int index = 0;
					Iterator iter2 = currentAdaptationSet.segments.iterator();
					while ( iter2.hasNext() ) {
						Segment seg = (Segment) iter2.next();
						// Copies get fresh indexes from 0 and the member's id in place of
						// $RepresentationID$, or an empty string when the id is null.
						Segment newSeg = new Segment(seg.url.replace("$RepresentationID$", repId == null ? "":repId), index++);
						newSeg.name = seg.name.replace("$RepresentationID$", repId == null ? "":repId);
						rep.addSegment(newSeg);
					}
				}
			}
			
			currentAdaptationSet = null;
			// Counts closed sets; a Representation takes this value as its adaptationIndex, so
			// members of the first set get 0.
			adaptationSetCount++;
		}
		
		else if ( qName.equals("mas:MarlinContentId") ) {
			// This element is matched on qName, so it must use the mas prefix literally.
			ArrayList idList = (ArrayList) contentIds.get(4);
			if ( idList == null ) {
				idList = new ArrayList();
				contentIds.put(4, idList);
			}
			
			String id = textBuffer.toString();
			boolean found = false;
			int pos = 0;
			// Linear search that decodes each stored ID with the default charset and compares it
			// to the new text, ignoring case.
			while ( pos < idList.size() ) {
				String existingId = new String((byte[])idList.get(pos));
				if ( existingId.equalsIgnoreCase(id) ) {
					found = true;
					break;
				}
				++pos;
			}
			
			if ( !found ) {
				HSSLogger.debug("DashManifestHandler", "adding one CID: "+id);
				idList.add(id.getBytes());
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing here means characters collects only the text that follows the latest opening
		// tag.
		textBuffer.delete(0, textBuffer.length());
		
		if ( localName.equalsIgnoreCase("MPD") ) {
			// The stored value is the whole-second count from parseIsoDuration, and it feeds the
			// segment count computed for templates that have a duration.
			presentationDurationMs = parseIsoDuration(attributes.getValue("mediaPresentationDuration"));
			String profile = attributes.getValue("profiles");
			// The profiles attribute must be present and contain isoff-live, or parsing stops with
			// an exception.
			if ( profile.contains("isoff-live") == false ) {
				throw new IllegalArgumentException("HSSDownloadManager only supports download of isoff-live profile for dash");
			}
		}

		else if ( localName.equalsIgnoreCase("Representation") ) {
			String bandwidthStr = attributes.getValue("bandwidth");
			String codecsStr = attributes.getValue("codecs");

			currentRepresentationId = attributes.getValue("id");			
			
			inRepresentation = true;
			currentRepresentation = new Representation();
			// bandwidth is required; a missing or non-numeric value makes parseLong throw.
			currentRepresentation.bandwidth = Long.parseLong(bandwidthStr);
			currentRepresentation.adaptationIndex = adaptationSetCount;
			if ( codecsStr != null ) {
				// Codecs starting with avc1 mark video and mp4a marks audio; any other codecs
				// leave mediaType null.
				if ( codecsStr.startsWith("avc1") ) {
					currentRepresentation.mediaType = "video";
				}
				else if ( codecsStr.startsWith("mp4a") ) {
					currentRepresentation.mediaType = "audio";
				}
			}
		}

		else if ( localName.equalsIgnoreCase("SegmentTemplate") ) {
			initTemplate = attributes.getValue("initialization");
			mediaTemplate = attributes.getValue("media");
			// startNumber and timescale must both be present, and the counters restart so each
			// template numbers its own segments.
			startNumber = Integer.parseInt(attributes.getValue("startNumber"));
			timescale = Integer.parseInt(attributes.getValue("timescale"));
			segmentCounter = 0;
			segmentTime = 0;

			if(attributes.getValue("duration") != null) { //Timed representation, compute number max of segments
				int duration = Integer.parseInt(attributes.getValue("duration"));
				// Ceiling of duration value times timescale over the segment duration; for
				// example, 60 with timescale 1000 gives 30 segments for duration 2000 and 9 for
				// duration 7000 (8 remainder 4000).
				int maxSegments = (int) (presentationDurationMs*timescale/duration) + (((presentationDurationMs*timescale)%duration==0) ? 0 : 1);
				Representation rep;
				// A template inside a Representation fills that Representation; at set level a new
				// set-wide Representation is started, which endElement later copies into members
				// without segments.
				if ( inRepresentation ) {			
					rep = currentRepresentation;
				}
				else {
					currentAdaptationSet = new Representation();
					rep = currentAdaptationSet;
				}
				// The initialization segment comes first, with index 0.
				Segment seg = new Segment(baseUrl+initTemplate, segmentCounter++);
				seg.name = initTemplate;
				rep.addSegment(seg);
				int count=startNumber;
				for(int i = 0; i < maxSegments; i++) {
					String url = mediaTemplate;
					// Only the first $Number...$ token is replaced, and the text before its
					// closing $ is a format string: seg-$Number%05d$.m4s with count 1 gives
					// seg-00001.m4s, and an empty format means %d.
					int pos = mediaTemplate.indexOf("$Number");
					if ( pos != -1 ) {
						int pos2 = mediaTemplate.indexOf('$', pos+1);
						if ( pos2 != -1 ) {
							String paramStr = mediaTemplate.substring(pos+7, pos2);
							if ( paramStr == null || paramStr.equals("")) {
		    					paramStr = "%d";
		    				}
							// count starts at startNumber and rises by one per media segment.
							url = String.format("%s%s%s", mediaTemplate.substring(0, pos), String.format(paramStr, count++), mediaTemplate.substring(pos2+1));
						}
					}
					seg = new Segment(baseUrl+url, segmentCounter++);
					seg.name = url;
					rep.addSegment(seg);
				}
			}
			else {
				// Without a duration, only the initialization segment is added here, and media
				// segments come from the S elements that follow.
				Representation rep;
				if ( inRepresentation ) {			
					rep = currentRepresentation;
				}
				else {
					currentAdaptationSet = new Representation();
					rep = currentAdaptationSet;
				}

				Segment seg = new Segment(baseUrl+initTemplate, segmentCounter++);
				seg.name = initTemplate;
				rep.addSegment(seg);
			}
		}
		
		else if ( localName.equals("S") ) {
			Representation rep;
			if ( inRepresentation ) {			
				rep = currentRepresentation;
			}
			else {
				// Reuses the set-wide Representation made by a set-level SegmentTemplate, or
				// creates one; mediaTemplate must already be set by a preceding SegmentTemplate.
				if ( currentAdaptationSet == null ) {
					currentAdaptationSet = new Representation();
				}
				rep = currentAdaptationSet;
			}
			int pos = mediaTemplate.indexOf("$Number");
			// A missing d means 0, a missing t continues from the previous S, and a missing r
			// means a single segment.
			long duration = attributes.getValue("d") != null ? Long.valueOf(attributes.getValue("d")) : 0;
			segmentTime = attributes.getValue("t") != null ? Long.valueOf(attributes.getValue("t")) : segmentTime;
			int number = attributes.getValue("r") != null ? Integer.valueOf(attributes.getValue("r")) : 0;
			
			// An S element makes r+1 segments; for example, t=0, d=2000, r=2 gives times 0, 2000
			// and 4000 and leaves segmentTime at 6000. A negative r makes none.
			for(int i = 0; i <= number; i++) {
				String url = mediaTemplate;
				if ( pos != -1 ) {
					int pos2 = mediaTemplate.indexOf('$', pos+1);
					if ( pos2 != -1 ) {
						String paramStr = mediaTemplate.substring(pos+7, pos2);
						if ( paramStr == null || paramStr.equals("")) {
	    					paramStr = "%d";
	    				}
						// startNumber is the field itself, so $Number$ values keep rising across
						// the S elements of one template.
						url = String.format("%s%s%s", mediaTemplate.substring(0, pos), String.format(paramStr, startNumber++), mediaTemplate.substring(pos2+1));
					}
				}
				int timePos = mediaTemplate.indexOf("$Time");
				if ( timePos != -1 ) {
					int pos2 = mediaTemplate.indexOf('$', timePos+1);
					if ( pos2 != -1 ) {
						// timePos+5 skips the literal $Time and leaves any format, such as %010d,
						// before the closing $.
						String paramStr = mediaTemplate.substring(timePos+5, pos2);
						if ( paramStr == null || paramStr.equals("")) {
	    					paramStr = "%d";
	    				}
						url = String.format("%s%s%s", mediaTemplate.substring(0, timePos), String.format(paramStr, segmentTime), mediaTemplate.substring(pos2+1));
					}
				}
				segmentTime += duration;
				Segment seg = new Segment(baseUrl+url, segmentCounter++);
				seg.name = url;
				rep.addSegment(seg);
			}
		}

		else if ( localName.equals("AdaptationSet") ) {
			// Fresh lists for each set mean the copying step in endElement sees only this set's
			// members.
			representationsInSet = new ArrayList();
			representationIdsInSet = new ArrayList();
		}
	}

}
