/*
 * Parses a Smooth Streaming manifest through SAX callbacks into a flat list of Representation
 * objects, each with its Segments. The constructor keeps the URL path up to ".ism/" as the base.
 * Each StreamIndex start resets the per-stream lists and builds a URL template. Its QualityLevel
 * elements add one Representation each, and its c elements add chunk start times. When the
 * StreamIndex ends, every quality is crossed with every start time. ProtectionHeader yields
 * systemId and the Base64-decoded header bytes. A c or QualityLevel element outside a StreamIndex
 * finds its list still null.
 */
package com.cytavex.hss;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.cytavex.hss.utils.Base64Utils;

/**
 * XML Handler class for smooth streaming
 */
public class ManifestParser extends DefaultHandler {
	/**
	 * The buffer used to store text values
	 */
	private StringBuilder textBuffer = new StringBuilder();

	// Stores all stream based informations
	public ArrayList<Representation> streams;
	/**
	 * Running start time of the next chunk in the current StreamIndex. It is reset to 0 at each
	 * StreamIndex and advanced by each chunk's duration.
	 */
	private long chunkTime = 0;

	// Stream info
	private String streamUrl = null;
	private String streamType = null;
	private String qualityUrlTemplate = null;
	/**
	 * Start times collected from the c elements of the current StreamIndex. A new list is created
	 * at each StreamIndex start.
	 */
	private ArrayList chunkTimes = null;
	private ArrayList qualities = null;
	private String baseUrl = null;

	// Current indexes
	private int streamIndex = 0;

	// DRM info
	public String systemId;
	public byte[] protectionHeader;

	public ManifestParser(String url) {
        this.streams = new ArrayList();

		Uri uri = Uri.parse(url);
		// Only the path is kept, so the scheme, host and query of the manifest URL are dropped
		// from every segment id.
		baseUrl = uri.getPath();
		
		if (baseUrl.indexOf(".ism/") < 0) {
			throw new AssertionError("Manifest must have a .ism in URL");
		} else {
			// Cuts the path after ".ism/". For example, /v/a.ism/Manifest becomes /v/a.ism/.
			baseUrl = baseUrl.substring(0, baseUrl.indexOf(".ism/") + 5);
		}
	}

	public void characters(char[] chars, int start, int length) {
		// SAX may split one element's text over several calls, so the pieces are appended here and
		// cleared by startElement.
		textBuffer.append(chars, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("StreamIndex")) {
			streamIndex++;

            // streamIndex has already advanced, so a stream that is skipped here still uses up an
            // index.
            if (qualities == null || chunkTimes == null) {
                return;
            }

            // Local to one StreamIndex, so numbering restarts for each stream but keeps counting
            // across its qualities. With 2 qualities and 3 start times, the first quality gets 0
            // to 2 and the second gets 3 to 5.
            int totalSegCount = 0;
            for (Iterator it1 = qualities.iterator(); it1.hasNext();) {
                Representation next = (Representation) it1.next();
                for (Iterator it2 = chunkTimes.iterator(); it2.hasNext();) {
                    long chunkTime  = (Long) it2.next();
                    // The template's space was encoded as %20 when it was built, which is why the
                    // token searched for is "{start%20time}".
                    String id = next.id.replace("{start%20time}", String.valueOf(chunkTime));
                    next.addSegment(new Segment(id, totalSegCount++));
                }
            }

            streams.addAll(qualities);
		} else if (localName.equalsIgnoreCase("ProtectionHeader")) {
			try {
				// The buffer holds the element's text only because startElement cleared it at this
				// element's start, and no child element cleared it again.
				protectionHeader = Base64Utils.decode(textBuffer.toString().getBytes());
			} catch (IOException e) {
				throw new IllegalStateException("ProtectionHeader could not be decoded", e);
			}
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// New character array
		textBuffer.delete(0, textBuffer.length());

		if (localName.equalsIgnoreCase("c")) {
			// Missing attributes count as 0. Since the loop tests after its body, r of 0 or 1
			// still adds exactly one time.
			long r = 0;
			long t = 0;
			long d = 0;

			if (attributes.getValue("r") != null) {
				r = Long.parseLong(attributes.getValue("r"));
			}

			if (attributes.getValue("t") != null) {
				t = Long.parseLong(attributes.getValue("t"));
			}

			if (attributes.getValue("d") != null) {
				d = Long.parseLong(attributes.getValue("d"));
			}

            // the explicit start time only applies to the first repetition
            do {
                if (t != 0) {
                    chunkTime = t;
                }
                chunkTimes.add(chunkTime);
                chunkTime += d;
                t = 0;
            } while (--r > 0);
		} else if (localName.equalsIgnoreCase("StreamIndex")) {
            streamUrl = attributes.getValue("Url");
            streamType = attributes.getValue("Type");

			// Generate the quality URL template
			qualityUrlTemplate = String.format("%s%s", baseUrl, streamUrl.replace(" ", "%20"));
			// Init quality components
			qualities = new ArrayList();
			chunkTimes = new ArrayList();
			chunkTime = 0;
		} else if (localName.equalsIgnoreCase("QualityLevel")) {
            String bandwidth = attributes.getValue("Bitrate");
            // Bitrate must be present and numeric. It fills the template here and is parsed to
            // long below.
            String id = qualityUrlTemplate.replace("{bitrate}", bandwidth);

            Representation repr = new Representation();
            repr.bandwidth = Long.parseLong(bandwidth);
            repr.id = id;
            // streamIndex counts StreamIndex elements already closed, so the qualities of the
            // first stream get 0.
            repr.adaptationIndex = streamIndex;
            repr.mediaType = streamType;

            qualities.add(repr);
		} else if (localName.equalsIgnoreCase("ProtectionHeader")) {
			systemId = attributes.getValue("SystemID");
		}
	}
}
