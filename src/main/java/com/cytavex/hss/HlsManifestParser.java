/*
 * Parses an in-memory HLS playlist into three public collections: streams (variant and
 * alternate-media Representations), segments (Segment objects in playlist order) and keysByType
 * (key data, bucket 2 for decoded protection headers, bucket 3 for key URIs as bytes). The
 * constructor fixes the manifest URI and its directory path, which parse uses to make relative
 * URIs absolute. parse walks the text line by line: a tag line may set one of two pending flags,
 * and the next non-tag line is taken as a segment or variant URI accordingly. parse never clears
 * the collections, so repeated calls add to earlier results.
 */
package com.cytavex.hss;

import android.net.Uri;
import android.text.TextUtils;

import com.cytavex.hss.utils.Base64Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class HlsManifestParser
{
	private Uri manifestUri;
	/**
	 * Set by #EXTINF and consumed by the next non-tag line, which then becomes a segment.
	 */
	private boolean pendingSegment;
	private boolean pendingVariant;
	public ArrayList<Representation> streams;
	public ArrayList segments;
	/**
	 * BANDWIDTH of the latest #EXT-X-STREAM-INF, copied into the next variant. A later stream tag
	 * without BANDWIDTH leaves the previous value in place.
	 */
	private long bandwidth;
	/**
	 * Maps a bucket number to byte arrays. Bucket 2 receives decoded header bytes, bucket 3
	 * receives key URIs encoded as bytes.
	 */
	public HashMap<Integer, ArrayList<byte[]>> keysByType;
	
	/**
	 * Base path (without location)
	 */
	private String basePath = null;
	
	public HlsManifestParser(String url) {
		pendingSegment = false;
		pendingVariant = false;
		streams = new ArrayList();
		segments = new ArrayList();
		keysByType = new HashMap();
		bandwidth = 0;
	
		manifestUri = Uri.parse(url);
		
		basePath = manifestUri.getPath();
		
		// Any URI whose path lacks ".m3u8" is rejected before parsing can start.
		if (basePath.indexOf(".m3u8") < 0) {
			throw new IllegalArgumentException("Manifest must have a .m3u8 in URL"); 
		} else {
			// Keeps the directory with its trailing slash. Example: path /a/b/master.m3u8 gives
			// basePath /a/b/.
			basePath = basePath.substring(0, basePath.lastIndexOf('/') + 1);
		}
	}
	
	/**
	 * Returns false when the line has no colon. Otherwise it stores every comma-separated
	 * name=value pair found after the first colon and returns true.
	 */
	private static boolean parseAttributes(String extInfPPrefix,HashMap attributes) {
		int start = extInfPPrefix.indexOf(":")+1;
		if (start <= 0) {
			return false;
		}
		
		// Splits on every comma, including commas inside quoted values. Entries without '=', or
		// with '=' at position 0, are ignored.
		String[] strings = extInfPPrefix.substring(start).trim().split(",");
		for (int i = 0; i < strings.length; i++) {
			String data = strings[i];
			int eq = data.indexOf("=");
			if (eq > 0) {
				String key = data.substring(0,eq);
				String value = data.substring(eq+1);
				if (value.startsWith("\"")) {
					// Strips the surrounding quotes and turns '+' into %2B before URL-decoding, so
					// a literal plus survives instead of becoming a space.
					value = URLDecoder.decode(value.substring(1,value.length()-1).replace("+", "%2B"));
				}
				attributes.put(key, value);
			}
		}
			
		return true;
	}

	public boolean parse(byte[] data) {
		InputStream stream = null;
		InputStreamReader reader = null;
		BufferedReader r = null;
		try {
			stream = new ByteArrayInputStream(data);
			reader = new InputStreamReader(stream, "UTF-8");
			r = new BufferedReader(reader);
			for (String line;(line = r.readLine()) != null;) {
				// Blank lines and plain # comments are skipped. Only lines starting with #EXT
				// count as tags.
				if (TextUtils.isEmpty(line) || (line.startsWith("#") && !line.startsWith("#EXT"))) {
					continue;
				} else if (line.startsWith("#EXT")) {
					if (line.startsWith("#EXT-X-DXDRMINFO")) {
						//#EXT-X-DXDRMINFO:IS_MULTI_DRM="True",HEADER="pssh b64 data"
						HashMap attributes = new HashMap();
						if (parseAttributes(line, attributes)) {
							if (attributes.get("HEADER")!=null) {
								String dxinfo = (String)attributes.get("HEADER");
								// The HEADER attribute is Base64-decoded and appended to bucket 2,
								// which is created on first use.
								byte[] bdata = Base64Utils.decode(dxinfo);
								
								ArrayList subkeys = (ArrayList)keysByType.get(2);
								if (subkeys == null) {
									subkeys = new ArrayList();
									keysByType.put(2, subkeys);
								}
								subkeys.add(bdata);
							}
						}
					} else if (line.startsWith("#EXT-X-KEY")) {
						//#EXT-X-KEY:METHOD=SAMPLE-AES,URI="data:text/plain;base64,AAAAkHBzc2gAAAAAEdzve7uqTXet1zYJv_ZTagAAAHAIARIQAAAAAA0BT43TEktrhqRHGWhU2RIBMBoJdGVzdF9jZW5jIiBnF4vJBhJAe8UU1KL2pE0aoiClbEIrcFZ9ljnXe9D5g0Dw2vBUf_BarFbxEPQLE2mSgeU98gv86Vz7yt15fjhrt2o8FA",KEYFORMAT="urn:uuid:32dfef7b-bbaa-4d77-add7-3609bff6536a",KEYFORMATVERSIONS="0",PSSH="AAAAkHBzc2gAAAAAEdzve7uqTXet1zYJv_ZTagAAAHAIARIQAAAAAA0BT43TEktrhqRHGWhU2RIBMBoJdGVzdF9jZW5jIiBnF4vJBhJAe8UU1KL2pE0aoiClbEIrcFZ9ljnXe9D5g0Dw2vBUf_BarFbxEPQLE2mSgeU98gv86Vz7yt15fjhrt2o8FA"
						HashMap attributes = new HashMap();
						if (parseAttributes(line, attributes)) {
							String keyformat = (String)attributes.get("KEYFORMAT");
							// KEYFORMAT is compared case-insensitively. Keys without KEYFORMAT, or
							// with any other format, go to bucket 3 as URI bytes.
							if (keyformat == null || !keyformat.toUpperCase().contains("99D4007A-0283-4A8A-95F0-0578006354F0")) {
								ArrayList subkeys = (ArrayList)keysByType.get(3);
								if (subkeys == null) {
									subkeys = new ArrayList();
									keysByType.put(3, subkeys);
								}
								String uri = (String)attributes.get("URI");
								if (!uri.startsWith("http")) {
									// Only the base path is prepended here, e.g. key.bin becomes
									// /a/b/key.bin.
									uri = this.basePath + uri;
								}
								subkeys.add(uri.getBytes());
							} else {
								String uri = (String)attributes.get("URI");
								// DRM-INFO=...
								int ndx = uri.indexOf("DRM-INFO=");
								if (ndx >= 0) {
									uri = uri.substring(ndx+"DRM-INFO=".length());
									// Reassigning data does not disturb the line loop, because the
									// input stream already holds the original array.
									data = Base64Utils.decode(uri);
									// The Base64 payload after DRM-INFO= is read as UTF-16 text.
									uri = new String(data,"UTF-16");
									
									String offsetStart = "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">";
									String offsetEnd = "</Protection>";
									
									ndx = uri.indexOf(offsetStart);
									int ndx2 = uri.indexOf(offsetEnd);
									
									// Both markers must be present. Only the Base64 text between
									// them is decoded into bucket 2; otherwise nothing is stored.
									if (ndx >= 0 && ndx2 >= 0) {
										uri = uri.substring(ndx+offsetStart.length(),ndx2);
										data = uri.getBytes("UTF-8");
										data = Base64Utils.decode(data);
										
										ArrayList subkeys = (ArrayList)keysByType.get(2);
										if (subkeys == null) {
											subkeys = new ArrayList();
											keysByType.put(2, subkeys);
										}
										subkeys.add(data);
									}
								}
							}
						}
					} else if (line.startsWith("#EXTINF")) {
						this.pendingSegment = true;
					} else if (line.startsWith("#EXT-X-STREAM-INF")) {
						this.pendingVariant = true;
						HashMap attributes = new HashMap();
						if (parseAttributes(line, attributes)) {
							String bandstr = (String)attributes.get("BANDWIDTH");
							if (bandstr != null) {
								try {
									// A non-numeric BANDWIDTH sets 0 through the catch below.
									this.bandwidth = Long.parseLong(bandstr);
								} catch (NumberFormatException nfe) {
									this.bandwidth = 0;
								}
							}
						}
					} else if (line.startsWith("#EXT-X-MEDIA:")) {
						HashMap attributes = new HashMap();
						// Media entries without a URI attribute add nothing.
						if (parseAttributes(line, attributes) && attributes.get("URI") != null) {
							String uri = (String)attributes.get("URI");
							if (!uri.startsWith("http")) {
								// Relative media and variant URIs get the manifest scheme and
								// authority, unlike segment and key URIs.
								uri = manifestUri.getScheme()+"://"+manifestUri.getEncodedAuthority()+this.basePath+uri;
							}
							Representation rep = new Representation();
							// Alternate media gets adaptationIndex -1 and cached true, which sets
							// it apart from variants built from URI lines.
							rep.cached=true;
							rep.adaptationIndex = -1;
							rep.mediaType=(String)attributes.get("TYPE");
							rep.id=uri;
							streams.add(rep);
						}
						
					}
					// Tags end here and leave the pending flags set, so other tags between #EXTINF
					// and its URI do not lose the segment.
					continue;
				}

				//If we're here, this is probably a segment
				if (this.pendingSegment) {
					String segmentUrl = line;
					if (!line.startsWith("http")) {
						segmentUrl = this.basePath + line;
					}
					// The Segment index is the count of segments so far, so indexes follow
					// playlist order from 0. The name keeps the raw line as written.
					Segment segm = new Segment(segmentUrl,segments.size());
					segm.name = line;
					segments.add(segm);
					
				} else if (this.pendingVariant) {
					if (!line.startsWith("http")) {
						line = manifestUri.getScheme()+"://"+manifestUri.getEncodedAuthority()+this.basePath + line;
					}
					Representation rep = new Representation();
					// The index counts every stream added so far, including alternate media
					// entries.
					rep.adaptationIndex = streams.size();
					rep.id = line;
					rep.mediaType="variant";
					rep.bandwidth=this.bandwidth;
					streams.add(rep);

				}
				// Both flags clear after any URI line, so a URI line with no pending tag before it
				// is dropped.
				this.pendingSegment = false;
				this.pendingVariant = false;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			// Any exception ends parsing with false. Entries added before the failure stay in the
			// collections.
			return false;
		}
		finally {
			if (r != null) {
				try {r.close();} catch (Throwable t) {}
			}
			if (reader != null) {
				try {reader.close();} catch (Throwable t) {}
			}
			if (stream != null) {
				try {stream.close();} catch (Throwable t) {}
			}
		}
		
		return true;
	}

}
