/*
 * HLS playlists go to HlsManifestParser.parse as bytes. The Smooth and DASH handlers are SAX
 * handlers run by the parse helper at the end of the file. Tests check the streams or
 * representations collected, their segment URLs, and the key, content id or protection data.
 * Relative URLs come out resolved against the manifest's directory, mostly as paths without scheme
 * and host.
 */
package com.cytavex.hss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/** The download manager's manifest parsers (HLS, Smooth Streaming, DASH) on small manifests. */
@RunWith(RobolectricTestRunner.class)
public class ManifestParsersTest {

	@Test
	public void hlsMasterPlaylistGivesVariantsRenditionsAndKeys() {
		// The audio rendition comes first in streams, ahead of both variants, following the order
		// of the tags.
		String master = "#EXTM3U\n"
				+ "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",URI=\"audio%20fr.m3u8\"\n"
				+ "#EXT-X-KEY:METHOD=AES-128,URI=\"keys/k1\"\n"
				+ "#EXT-X-STREAM-INF:BANDWIDTH=800000\n"
				+ "low/index.m3u8\n"
				+ "#EXT-X-STREAM-INF:BANDWIDTH=2400000\n"
				+ "http://cdn.example/high/index.m3u8\n";
		// The manifest's query is dropped when relative URIs are resolved against its directory.
		HlsManifestParser parser = new HlsManifestParser("http://vod.example/movies/m1/master.m3u8?t=1");
		assertTrue(parser.parse(master.getBytes()));

		assertEquals(3, parser.streams.size());
		Representation audio = parser.streams.get(0);
		assertEquals("AUDIO", audio.mediaType);
		// The %20 in the rendition URI is decoded to a space.
		assertEquals("http://vod.example/movies/m1/audio fr.m3u8", audio.id);
		Representation low = parser.streams.get(1);
		assertEquals("variant", low.mediaType);
		assertEquals(800000, low.bandwidth);
		assertEquals("http://vod.example/movies/m1/low/index.m3u8", low.id);
		// An absolute variant URI is kept as it is, host included.
		assertEquals("http://cdn.example/high/index.m3u8", parser.streams.get(2).id);
		assertEquals(2400000, parser.streams.get(2).bandwidth);
		// AES keys (type 3) are kept as their URL, relative ones against the manifest's path.
		assertEquals("/movies/m1/keys/k1", new String(parser.keysByType.get(3).get(0)));
	}

	@Test
	public void hlsMediaPlaylistGivesSegmentsAndRejectsOtherUrls() {
		String media = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXTINF:10,\nhttp://cdn.example/seg1.ts\n#EXT-X-ENDLIST\n";
		HlsManifestParser parser = new HlsManifestParser("http://vod.example/a/index.m3u8");
		assertTrue(parser.parse(media.getBytes()));
		assertEquals(2, parser.segments.size());
		// A relative segment is kept as a path only, while the absolute one keeps its scheme and
		// host. A media playlist adds no streams.
		assertEquals("/a/seg0.ts", ((Segment) parser.segments.get(0)).url);
		assertEquals("http://cdn.example/seg1.ts", ((Segment) parser.segments.get(1)).url);
		assertEquals(0, parser.streams.size());

		try {
			// The constructor looks at the URL and refuses one for an .mpd manifest with
			// IllegalArgumentException.
			new HlsManifestParser("http://vod.example/a/index.mpd");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void hlsPlaylistsKeepMediaSequenceAndManifestPort() {
		HlsManifestParser media = new HlsManifestParser("http://vod.example/a/index.m3u8");
		// The EXT-X-MEDIA-SEQUENCE tag must not keep the following segment from being read: one
		// EXTINF gives one segment.
		assertTrue(media.parse("#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10,\nseg0.ts\n".getBytes()));
		assertEquals(1, media.segments.size());

		HlsManifestParser master = new HlsManifestParser("http://127.0.0.1:8080/m1/master.m3u8");
		assertTrue(master.parse("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n".getBytes()));
		// Variant ids keep the manifest's host and port 8080.
		assertEquals("http://127.0.0.1:8080/m1/low/index.m3u8", master.streams.get(0).id);
	}

	@Test
	public void smoothManifestGivesQualityLevelsChunksAndPlayReadyHeader() throws Exception {
		// The header is UTF-16LE text, Base64-encoded into the manifest, and the parser must give
		// back exactly these bytes.
		byte[] header = "<WRMHEADER/>".getBytes("UTF-16LE");
		String manifest = "<?xml version=\"1.0\"?>\n"
				+ "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"60000000\">"
				+ "<StreamIndex Type=\"video\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
				+ "<QualityLevel Index=\"0\" Bitrate=\"350000\"/><QualityLevel Index=\"1\" Bitrate=\"1500000\"/>"
				+ "<c t=\"0\" d=\"20000000\" r=\"2\"/><c d=\"20000000\"/>"
				+ "</StreamIndex>"
				+ "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">"
				+ Base64.encodeToString(header, Base64.NO_WRAP) + "</ProtectionHeader></Protection>"
				+ "</SmoothStreamingMedia>";
		ManifestParser parser = new ManifestParser("http://vod.example/films/m1.ism/Manifest");
		parse(manifest, parser);

		assertEquals(2, parser.streams.size());
		Representation low = parser.streams.get(0);
		assertEquals(350000, low.bandwidth);
		assertEquals("video", low.mediaType);
		assertEquals(0, low.adaptationIndex);
		// {bitrate} is filled in per quality level, here 350000. {start time} is left for the
		// segments, with its space escaped as %20.
		assertEquals("/films/m1.ism/QualityLevels(350000)/Fragments(video={start%20time})", low.id);
		// r counts the chunks of a c element: two, then one more, at 0, 2e7 and 4e7.
		assertEquals(3, low.segments.size());
		// Each segment URL replaces {start time} with the chunk's start.
		assertEquals("/films/m1.ism/QualityLevels(350000)/Fragments(video=40000000)", low.segments.get(2).url);
		// The SystemID attribute and the decoded header are stored as given.
		assertEquals("9a04f079-9840-4286-ab92-e65be0885f95", parser.systemId);
		assertArrayEquals(header, parser.protectionHeader);
	}

	@Test
	public void dashManifestGivesRepresentationsTemplateSegmentsAndMarlinIds() throws Exception {
		String mpd = "<?xml version=\"1.0\"?>\n"
				+ "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:mas=\"urn:marlin:mas:1-0:services:schemas:mpd\""
				+ " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" mediaPresentationDuration=\"PT1M5S\"><Period>"
				+ "<AdaptationSet mimeType=\"video/mp4\">"
				+ "<ContentProtection schemeIdUri=\"urn:uuid:5E629AF5-38DA-4063-8977-97FFBD9902D4\">"
				+ "<mas:MarlinContentIds><mas:MarlinContentId>urn:marlin:kid:01</mas:MarlinContentId></mas:MarlinContentIds>"
				+ "</ContentProtection>"
				+ "<SegmentTemplate initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/seg-$Number$.m4s\""
				+ " startNumber=\"1\" timescale=\"1000\" duration=\"10000\"/>"
				+ "<Representation id=\"v1\" bandwidth=\"500000\" codecs=\"avc1.4d401f\"/>"
				+ "</AdaptationSet>"
				+ "<AdaptationSet mimeType=\"audio/mp4\"><Representation id=\"a1\" bandwidth=\"64000\" codecs=\"mp4a.40.2\">"
				+ "<SegmentTemplate initialization=\"a1/init.mp4\" media=\"a1/$Time$.m4s\" startNumber=\"1\" timescale=\"1000\">"
				+ "<SegmentTimeline><S t=\"0\" d=\"30000\" r=\"1\"/></SegmentTimeline></SegmentTemplate>"
				+ "</Representation></AdaptationSet></Period></MPD>";
		// The handler gets the MPD URL, so template paths resolve under "/dash/".
		DashManifestHandler handler = new DashManifestHandler("http://vod.example/dash/m1.mpd");
		parse(mpd, handler);

		assertEquals(2, handler.representations.size());
		Representation video = handler.representations.get(0);
		assertEquals("video", video.mediaType);
		assertEquals(500000, video.bandwidth);
		// 65 s in 10 s segments: the init segment, then numbers 1 to 7 (the last one partial).
		assertEquals(8, video.segments.size());
		// $RepresentationID$ becomes v1, and the init segment comes first.
		assertEquals("/dash/v1/init.mp4", video.segments.get(0).url);
		// $Number$ counts from startNumber 1, so the seventh media segment sits at index 7, after
		// the init segment.
		assertEquals("/dash/v1/seg-7.m4s", video.segments.get(7).url);
		Representation audio = handler.representations.get(1);
		assertEquals("audio", audio.mediaType);
		// adaptationIndex counts AdaptationSets, so the audio set, which is the second, has index
		// 1.
		assertEquals(1, audio.adaptationIndex);
		// Its timeline entry S t=0 d=30000 r=1 gives segments starting at 0 and 30000. With the
		// init segment that makes 3.
		assertEquals(3, audio.segments.size());
		assertEquals("/dash/a1/30000.m4s", audio.segments.get(2).url);
		// The content id found inside ContentProtection is stored as bytes under type 4, and type
		// 2 has no entry.
		assertEquals("urn:marlin:kid:01", new String(handler.contentIds.get(4).get(0)));
		assertNull(handler.contentIds.get(2));
	}

	@Test
	public void dashSharedTimelineTemplateGivesEachRepresentationItsIdAndAllSegments() throws Exception {
		String mpd = "<?xml version=\"1.0\"?>\n"
				+ "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
				+ " mediaPresentationDuration=\"PT7S\"><Period><AdaptationSet mimeType=\"video/mp4\">"
				+ "<SegmentTemplate initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/$Time$.m4s\""
				+ " startNumber=\"1\" timescale=\"1000\"><SegmentTimeline>"
				+ "<S t=\"0\" d=\"2000\" r=\"1\"/><S d=\"3000\"/></SegmentTimeline></SegmentTemplate>"
				+ "<Representation id=\"v1\" bandwidth=\"500000\" codecs=\"avc1.4d401f\"/>"
				+ "<Representation id=\"v2\" bandwidth=\"900000\" codecs=\"avc1.4d401f\"/>"
				+ "</AdaptationSet></Period></MPD>";
		DashManifestHandler handler = new DashManifestHandler("http://vod.example/dash/m1.mpd");
		parse(mpd, handler);

		Representation v1 = handler.representations.get(0);
		// S t=0 d=2000 r=1 and then S d=3000 give starts of 0, 2000 and 4000. With the init
		// segment, each representation gets 4.
		assertEquals(4, v1.segments.size());
		assertEquals("/dash/v1/init.mp4", v1.segments.get(0).url);
		assertEquals("/dash/v1/2000.m4s", v1.segments.get(2).url);
		Representation v2 = handler.representations.get(1);
		assertEquals(4, v2.segments.size());
		// The template is shared, yet each representation fills in its own id.
		assertEquals("/dash/v2/4000.m4s", v2.segments.get(3).url);
	}

	@Test
	public void dashManifestOtherThanLiveProfileIsRefused() throws Exception {
		// Only the profile differs from an accepted MPD. The test expects the handler's
		// IllegalArgumentException to pass out of the SAX parse unwrapped.
		String mpd = "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\""
				+ " mediaPresentationDuration=\"PT10S\"/>";
		try {
			parse(mpd, new DashManifestHandler("http://vod.example/dash/m1.mpd"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** Parses as HSSDownloadManager does. */
	private static void parse(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX hand the handler namespace URIs and local names, which the
		// MPD's default and mas namespaces need.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
	}
}
