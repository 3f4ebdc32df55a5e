/*
 * Builds VOD articles from catalog JSON and answers questions about their masters, trailers and
 * downloadable files. parseVodFull reads each optional key only when present and non-null and
 * fills the item through its setters. It parses masters into masterList and trailers into
 * availabilities, and recurses into the episodes of a SEASON. It then hands the item to
 * CatalogCache and, if one is given, a ContentStore. Masters and trailers are also kept as raw
 * JSON text, so the query methods rebuild masterList or availabilities from it on first use when
 * an item was filled by setters alone. setVodmArticleMovies splits a pipe-separated string into
 * Offer objects that back the size and service-code getters.
 */
package com.orange.vode.fr.vode.model;

import android.content.Context;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.async.CatalogCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for all information about a VOD article.
 */
public class VodItem extends Asset {
    protected String seasonId;
    protected String episodeNumber;
    protected String seasonInfo;
    protected String episodeCount;
    protected String title2;
    protected String displayName2;
    protected String productionDate;
    protected String duration;
    protected int csa;
    protected int videoId;
    protected String synopsis;
    protected String kind;
    /**
     * Stays -1 unless setPertinence runs; parseVodFull calls it only when the JSON has a non-null
     * "pertinence".
     */
    protected int pertinence = -1;
    protected String provider;
    protected String minimalPrice;
    protected String longSummary;
    protected String productionCountries;
    protected String vodmArticleMovies;
    protected String universeId;
    /**
     * Both dates stay 0 when the JSON carries no catalogStartDate or catalogEndDate.
     */
    protected long catalogStartDate = 0;
    protected long catalogEndDate = 0;
    protected boolean restricted = false;
    /**
     * Once parseVodFull returns, this holds the article's catalog id or the default one;
     * getPrimaryCatalogId and getCatalogType map a null value to that default.
     */
    protected String catalogId = null;
    /**
     * Only addGroupId changes this, so the text keeps its leading comma, and getGroupIds returns
     * it as is.
     */
    protected String groupIds = "";
    /**
     * Filled only for items whose type is SEASON, with one entry per JSON episode, null for an
     * episode that failed to parse.
     */
    protected List episodes = new ArrayList();
    /**
     * Offer objects in the order of the pipe-separated entries given to setVodmArticleMovies;
     * getServiceCode reads the first, getSizeLabel the first of a quality.
     */
    protected List offers = new ArrayList();
    protected Offer selectedOffer = null;
    protected List relatedItems = new ArrayList();
    /**
     * PlaybackInfo objects built from the trailers array and scanned by getTrailerId.
     */
    protected List availabilities = new ArrayList();
    /**
     * Variant objects parsed from the masters JSON; every master query rebuilds this list from the
     * masters text when it is empty.
     */
    protected List masterList = new ArrayList();

    protected String id;
    /**
     * Raw JSON array text of the masters, kept so masterList can be rebuilt for items filled
     * through setters.
     */
    protected String masters;
    protected String trailers;
    protected String actors;
    protected String directors;
    protected String authors;
    protected String link;
    /**
     * Matched by plain substring in supportsDevice; empty by default.
     */
    protected String deviceList = "";
    protected String href;
    protected String videoType;
    protected String tagline;

    /**
     * Stores the title as the inherited displayName, which toString returns.
     */
    public VodItem(String displayNameIn, String idIn) {
		this.displayName = displayNameIn;
		this.id = idIn;
	}

    public VodItem() {
    }

    /**
     * Parses one article with default options (firstOff 1, subgroup 0, no incoming pertinence) and
     * passes id on as the group id. Returns null instead of throwing when the JSON is malformed,
     * for example when "id" is missing.
     */
    public static VodItem parseVod(JSONObject jo, String id, String universeId, String catalogId, int position, ContentStore contentStore) {
        VodItem vod;

        try {
            vod = parseVodFull(jo, id, universeId, catalogId, position, contentStore, 1, "COVER",0, -1);
        } catch (JSONException e) {
            e.printStackTrace();
            vod = null;
        }

        return vod;
    }

    /**
     * Builds a VodItem from one article object. Each value read is stored on the item and also
     * kept in a local, so the same values can be saved to contentStore at the end. groupId is
     * added to the item's group ids, universeId is used only when the JSON has none, and catalogId
     * goes to the store unchanged. Throws JSONException for a missing "id" or a value of the wrong
     * type outside the covers and links loops.
     */
    public static VodItem parseVodFull(JSONObject jo, String groupId, String universeId, String catalogId, int position, ContentStore contentStore, int firstOff, String recommendationType, int subgroup, int pertinenceFromMAPI) throws JSONException {
        String id;
        String link = null;
        String href = null;
        String title = null;
        String title2 = null;
        String productionDate = null;
        String duration = null;
        int csa = -1;
        String synopsis = null;
        String type = null;
        String kind = null;
        String provider = null;
        String minimalPrice = null;
        String cover = null;
        String banner1 = null;
        String banner2 = null;
        String banner3 = null;
        String videoType = null;
        String productionCountries = null;
        String directors = null;
        String actors = null;
        String authors = null;
        String longSummary = null;
        String vodmArticleMovies = null;
        String seasonId = null;
        String episodeCount = null;
        String episodeNumber = null;
        String articleCatalogId = null;
        long catalogStartDate = 0;
        long catalogEndDate = 0;

        // The only required key: getString throws JSONException when it is missing, which ends the
        // parse.
        id = jo.getString("id");

        if (!jo.isNull("title")) {
            title = jo.getString("title");
        }

        // title may be null here; it becomes the display name and the toString value.
        VodItem vod = new VodItem(title, id);

        if (!jo.isNull("title2")) {
            title2 = jo.getString("title2");
            vod.setTitle2(title2);
        }

        if (!jo.isNull("productionDate")) {
            productionDate = jo.getString("productionDate");
            vod.setProductionDate(productionDate);
        }

        if (!jo.isNull("duration")) {
            duration = jo.getString("duration");
            vod.setDuration(duration);
        }

        // Without the key, the item's csa stays 0 while saveArticle receives -1.
        if (!jo.isNull("csa")) {
            csa = jo.getInt("csa");
            vod.setCsa(csa);
        }

        if (!jo.isNull("synopsis")) {
            synopsis = jo.getString("synopsis");
            vod.setSynopsis(synopsis);
        }

        // kind is stored as the inherited subtitle, not through setKind, so getKind stays null for
        // parsed items.
        if (!jo.isNull("kind")) {
            kind = jo.getString("kind");
            vod.setSubtitle(kind);
        }

        // A JSON value replaces the pertinenceFromMAPI argument, and the replaced value is what
        // saveArticle receives.
        if (!jo.isNull("pertinence")) {
            pertinenceFromMAPI = jo.getInt("pertinence");
            vod.setPertinence(pertinenceFromMAPI);
        }

        if (!jo.isNull("provider")) {
            provider = jo.getString("provider");
            vod.setProvider(provider);
        }

        if (!jo.isNull("minimalPrice")) {
            minimalPrice = jo.getString("minimalPrice");
            vod.setMinimalPrice(minimalPrice);
        }

        // The masters text and masterList are filled together, so the query methods only reparse
        // when no entry of this array could be turned into a Variant.
        if (!jo.isNull("masters")) {
            JSONArray masterJsonArray = jo.getJSONArray("masters");
            vod.setMasters(masterJsonArray.toString());

            //Parse the masters immediately after setting
            vod.parseMasters(masterJsonArray);

        }

        if (!jo.isNull("covers")) {
            JSONArray covers = jo.getJSONArray("covers");
            for (int j = 0; j < covers.length(); j++) {
                // A cover without "format" throws inside this try, so only that entry is skipped;
                // a cover without "url" is ignored. When two covers share a format, the later url
                // wins.
                try {
                    JSONObject coverJo = (JSONObject) covers.get(j);
                    if (!coverJo.isNull("url")) {
                        //TODO: switch?
                        if (coverJo.getString("format").compareTo("COVER") == 0) {
                            // COVER goes to the label (read back by getCoverUrl) and BANNER_1 to
                            // the badge (read by getFormattedInfo); BANNER_2 and BANNER_3 go to
                            // flag and marker.
                            cover = coverJo.getString("url");
                            vod.setLabel(cover);
                        } else if (coverJo.getString("format").compareTo("BANNER_1") == 0) {
                            banner1 = coverJo.getString("url");
                            vod.setBadge(banner1);
                        } else if (coverJo.getString("format").compareTo("BANNER_2") == 0) {
                            banner2 = coverJo.getString("url");
                            vod.setFlag(banner2);
                        } else if (coverJo.getString("format").compareTo("BANNER_3") == 0) {
                            banner3 = coverJo.getString("url");
                            vod.setMarker(banner3);
                        } else {
                            Logger.error("cover format unknown : " + coverJo.getString("format"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //Parse trailer URLs here!
        if (!jo.isNull("trailers")) {

            // The raw trailer text is kept so getTrailerId can rebuild availabilities when
            // the list is empty.
            vod.setTrailers(jo.getJSONArray("trailers").toString());

            JSONArray trailerJsonArray = jo.getJSONArray("trailers");

            // Each trailer entry becomes one PlaybackInfo in availabilities; parseAvailability
            // tags it with the id already set by the constructor.
            for( int i = 0; i < trailerJsonArray.length(); i++) {
                JSONObject trailerJo = (JSONObject) trailerJsonArray.get(i);
                vod.parseAvailability(trailerJo, contentStore);
            }
        }

        // type is stored as the source id and also decides below whether episodes are parsed.
        if (!jo.isNull("type")) {
            type = jo.getString("type");
            vod.setSourceId(type);
        }

        if (!jo.isNull("videoType")) {
            videoType = jo.getString("videoType");
            vod.setVideoType(videoType);
        }

        // Joins the country strings with ", ": ["FR","US"] gives "FR, US", and an empty array
        // gives "".
        if (!jo.isNull("productionCountries")) {
            JSONArray pc = jo.getJSONArray("productionCountries");
            if (pc.length() > 0) {
                productionCountries = "";
                for (int j = 0; j < pc.length(); j++) {
                    productionCountries += pc.getString(j);
                    if ( j < pc.length()-1)
                        productionCountries += ", ";
                }
            }
            else
                productionCountries = "";
            vod.setProductionCountries(productionCountries);
        }

        // Joins each person as first and last name with a space, and people with ", ":
        // [{A,B},{C,D}] gives "A B, C D". Either name may be missing.
        if (!jo.isNull("directors")) {
            JSONArray dc = jo.getJSONArray("directors");
            if (dc.length() > 0) {
                directors = "";
                for (int j = 0; j < dc.length(); j++) {
                    JSONObject dj = dc.getJSONObject(j);
                    if (!dj.isNull("firstName"))
                        directors += dj.getString("firstName");
                    if (!dj.isNull("lastName")) {
                        // This checks the whole string built so far, not just the current person,
                        // so the space is left out only while nothing has been appended yet.
                        if ( directors.length() > 0 )
                            directors += " ";
                        directors += dj.getString("lastName");
                    }
                    if ( j < dc.length()-1)
                        directors += ", ";
                }
            }
            else
                directors = "";
            vod.setDirectors(directors);
        }

        // Same join as for directors.
        if (!jo.isNull("actors")) {
            JSONArray dc = jo.getJSONArray("actors");
            if (dc.length() > 0) {
                actors = "";
                for (int j = 0; j < dc.length(); j++) {
                    JSONObject dj = dc.getJSONObject(j);
                    if (!dj.isNull("firstName"))
                        actors += dj.getString("firstName");
                    if (!dj.isNull("lastName")) {
                        if ( actors.length() > 0 )
                            actors += " ";
                        actors += dj.getString("lastName");
                    }
                    if ( j < dc.length()-1)
                        actors += ", ";
                }
            }
            else
                actors = "";
            vod.setActors(actors);
        }

        // Same join as for directors.
        if (!jo.isNull("authors")) {
            JSONArray dc = jo.getJSONArray("authors");
            if (dc.length() > 0) {
                authors = "";
                for (int j = 0; j < dc.length(); j++) {
                    JSONObject dj = dc.getJSONObject(j);
                    if (!dj.isNull("firstName"))
                        authors += dj.getString("firstName");
                    if (!dj.isNull("lastName")) {
                        if ( authors.length() > 0 )
                            authors += " ";
                        authors += dj.getString("lastName");
                    }
                    if ( j < dc.length()-1)
                        authors += ", ";
                }
            }
            else
                authors = "";
            vod.setAuthors(authors);
        }

        if (!jo.isNull("longSummary")) {
            longSummary = jo.getString("longSummary");
            vod.setLongSummary(longSummary);
        }

        if (!jo.isNull("vodmArticleMovies")) {
            vodmArticleMovies = jo.getString("vodmArticleMovies");
            vod.setVodmArticleMovies(vodmArticleMovies);
        }

        // Season id and episode number come from episodeInfo.season; an episodeInfo without a
        // season sets neither.
        if (!jo.isNull("episodeInfo")) {
            JSONObject ep = jo.getJSONObject("episodeInfo");
            if (!ep.isNull("season")) {
                JSONObject se = ep.getJSONObject("season");
                if (!se.isNull("id")) {
                    seasonId = se.getString("id");
                    vod.setSeasonId(seasonId);
                }
                if (!se.isNull("episodeNumber")) {
                    episodeNumber = se.getString("episodeNumber");
                    vod.setEpisodeNumber(episodeNumber);
                }
            }
        }

        if (!jo.isNull("episodeCount")) {
            episodeCount = jo.getString("episodeCount");
            vod.setEpisodeCount(episodeCount);
        }

        if (!jo.isNull("catalogStartDate")) {
            catalogStartDate = jo.getLong("catalogStartDate");
            vod.setCatalogStartDate(catalogStartDate);
        }

        if (!jo.isNull("catalogEndDate")) {
            catalogEndDate = jo.getLong("catalogEndDate");
            vod.setCatalogEndDate(catalogEndDate);
        }

        if (!jo.isNull("catalog")) {
            JSONObject catalog = jo.getJSONObject("catalog");
            if (!catalog.isNull("id")) {
                articleCatalogId = catalog.getString("id");
            }
        }
        // An article without catalog.id is filed under the default catalog, so the item's
        // catalogId is set on every successful parse.
        if ( articleCatalogId == null )
            articleCatalogId = "2424VIDEO";  // by default
        vod.setCatalogId(articleCatalogId);

        // A null groupId adds nothing, leaving groupIds empty.
        if (groupId!=null)
            vod.addGroupId(groupId);

        // Resolved before the episodes are parsed, so episodes inherit the article's own
        // universeId rather than the argument.
        if (!jo.isNull("universeId")) {
            universeId = jo.getString("universeId");
        }
        if ( universeId != null )
            vod.setUniverseId(universeId);

        // Only SEASON articles have their episodes parsed. Each goes through parseVod, so it is
        // cached and saved like a top-level article, with position 0 and no caller catalogId.
        if (type != null && type.compareTo("SEASON") == 0 && !jo.isNull("episodes")) {
            JSONArray ep = jo.getJSONArray("episodes");
            List episodes = new ArrayList();
            for (int j = 0; j < ep.length(); j++) {
                JSONObject epj = ep.getJSONObject(j);
                // parseVod returns null for malformed episode JSON, so the list can hold nulls.
                VodItem epi = parseVod(epj, groupId, universeId, null, 0, contentStore);
                episodes.add(epi);
            }
            vod.setEpisodes(episodes);
        }

        if (!jo.isNull("link")) {
            link = jo.getString("link");
            vod.setLink(link);
        }

        // Every link object with an href overwrites the previous one, so the last such link wins.
        if (!jo.isNull("links") && !jo.isNull("links")) {
            JSONArray linkJsonArray = jo.getJSONArray("links");
            for( int l = 0; l < linkJsonArray.length(); l++ ) {
                try {
                    JSONObject linkLink =  (JSONObject) linkJsonArray.get(l);
                    if (!linkLink.isNull("href")) {
                        href = linkLink.getString("href");
                        vod.setHref(href);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every parsed article, episodes included, is cached before the optional store save.
        CatalogCache.getInstance().cacheArticle(vod);

        // Saves the local copies of the parsed values. These include both the caller's catalogId
        // and the article's own, the language version resolved from the masters, and the raw
        // trailers and masters text. The last argument is "" when subgroup is 0 and groupId
        // otherwise.
        if (contentStore != null)
            contentStore.saveArticle(title, id, title2, productionDate, duration, csa, synopsis, kind, pertinenceFromMAPI, provider, minimalPrice, cover, banner1, banner2, banner3, type, videoType, vod.getVideoLanguageVersion(), null, productionCountries, directors, actors,
                    authors, longSummary, vodmArticleMovies, seasonId, null, episodeCount, episodeNumber, catalogStartDate, catalogEndDate, position, catalogId, articleCatalogId, universeId, groupId, -1, vod.trailers, vod.masters, link, href, firstOff, subgroup==0?"":groupId);

        return vod;
    }



	/**
	 * Formats a byte count with SI prefixes (powers of 1000, "k" to "E") or binary ones (powers of
	 * 1024, "Ki" to "Ei") and the unit "o". With si true, 1500 gives exp 1 and "1.5 ko"; with si
	 * false, 2048 gives "2.0 Kio". Values below the base, 0 and negatives included, print raw, as
	 * in "999 o". The decimal separator follows the default locale of String.format.
	 */
	public static String formatSize(long v, boolean si) {
		if (v < (si ? 1000 : 1024))
			return v + " o";
		// exp is the whole number of base powers in v; for any positive long it is at most 6, so
		// the charAt index exp - 1 stays within the six prefixes.
		int exp = (int) (Math.log(v) / Math.log(si ? 1000 : 1024));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %so", v / Math.pow(si ? 1000 : 1024, exp), pre);
	}

    public String getEpisodeCount() {
        return episodeCount;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setUniverseId(String universeId) {
        this.universeId = universeId;
    }

    /**
     * Like the other isXxxSd and isXxxHd helpers, this asks hasMasterMatching about one terminal
     * model and one definition.
     */
    public boolean isSmartphoneSd(){
        return hasMasterMatching("SMARTPHONE_ANDROID", "SD");
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public boolean isSmartphoneHd(){
        return hasMasterMatching("SMARTPHONE_ANDROID", "HD");
    }

    public boolean isTabletSd(){
        return hasMasterMatching("TABLET_ANDROID", "SD");
    }

    /**
     * Appends id with a leading comma unless the list already contains it; the test compares whole
     * comma-separated entries. Starting from "", adding "A" then "B" gives ",A,B".
     */
    public void addGroupId(String id) {
        if ( groupIds != null && !(groupIds + ",").contains("," + id + ",") )
            groupIds += "," + id;
    }

    public boolean isTabletHd(){
        return hasMasterMatching("TABLET_ANDROID", "HD");
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isStbSd() {
        return hasMasterMatching("STB", "SD");
    }

    public void setHref(String href) {
        this.href = href;
    }

    public boolean isStbHd() {
        return hasMasterMatching("STB", "HD");
    }

    /**
     * A substring test: a deviceList of "STB,TABLET" also accepts "TAB". A null list means
     * unsupported.
     */
    public boolean supportsDevice(final String deviceId) {
        if (this.deviceList == null) {
            return false;
        } else {
            return this.deviceList.contains(deviceId);
        }
    }

    public void setDeviceList(String deviceList) {
        this.deviceList = deviceList;
    }

    public boolean isDongleSd() {
        return hasMasterMatching("DONGLE_CAVIUMOTT", "SD");
    }

    public boolean isDongleHd() {
        return hasMasterMatching("DONGLE_CAVIUMOTT", "HD");
    }
    /**
     * Checks if there is an SD variant of the video with hearing-impaired subtitles.
     * @return True if there is at least one.
     */
    public boolean hasSdImpairedSupport()
    {
        return hasImpairedSupportFormat("SD");
    }

    /**
     * Checks if there is an HD variant of the video with hearing-impaired subtitles.
     * @return True if there is at least one.
     */
    public boolean hasHdImpairedSupport()
    {
        return hasImpairedSupportFormat("HD");
    }

    /**
     * Checks if there is an SD variant of the video with audio description (the "qad" language).
     * @return True if there is at least one.
     */
    public boolean hasSdAd()
    {
        return hasAdFormat("SD");
    }

    /**
     * Checks if there is an HD variant of the video with audio description (the "qad" language).
     * @return True if there is at least one.
     */
    public boolean hasHdAd()
    {
        return hasAdFormat("HD");
    }

    public String getBookmarkId() {
        return seasonInfo;
    }

    public String getVodmArticleMovies() {
        return vodmArticleMovies;
    }

    /**
     * The TVOD price helpers differ only in definition and the promotional flag; the Raw variants
     * pass false.
     */
    public String getHdTvodPrice() {
        return getPrice("HD", true, "TVOD");
    }

    public String getSdTvodPrice() {
        return getPrice("SD", true, "TVOD");
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public String getKind() {
        return kind;
    }

    public String getUniverseId() {
        return universeId;
    }

    public long getCatalogStartDate() {
        return catalogStartDate;
    }

    /**
     * Resolves the catalog in this order: the first master's catalog id if any master parses, else
     * a match of catalogId against the two known ids (SVODLBPLAY checked first), else the default
     * catalog.
     */
    public String getPrimaryCatalogId() {

        //Check if there is a credential variant for the video
        if (masterList.size() == 0 && masters != null) {
            try {
                Logger.verbose("masterString: "+masters);
                JSONArray masterJsonArray = new JSONArray(masters);
                parseMasters(masterJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The first master decides, even when later masters carry other catalog ids.
        if (masterList.size() > 0) {
            return ((Variant)masterList.get(0)).getCatalogId();
        }

        // A substring match: a catalogId that contains "SVODLBPLAY" maps to it even with other
        // text around it.
        if (catalogId == null)
            return "2424VIDEO";   // Default
        else if ( catalogId.contains("SVODLBPLAY") )
            return "SVODLBPLAY";
        else if ( catalogId.contains("ESTTVQW") )
            return "ESTTVQW";
        else
            return "2424VIDEO";   // Default
    }

    /**
     * Returns the offer type of the first master, or null when there are no masters; the
     * isXxxOffer checks compare it case-insensitively.
     */
    public String getMasterKey() {
        //Check if there is a credential variant for the video
        if (masterList.size() == 0 && masters != null) {
            try {
                JSONArray masterJsonArray = new JSONArray(masters);
                parseMasters(masterJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (masterList.size() > 0) {
            return ((Variant)masterList.get(0)).getOfferType();
        }

        return null;
    }

    public long getCatalogEndDate() {
        return catalogEndDate;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public VodItem setDuration(String text1) {
        duration = text1;
        return this;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Returns the play id of the first trailer made for the current kind of device. Availabilities
     * are scanned in order, and within each, its terminal models: TABLET_ANDROID matches when
     * VODE.isTablet(context) is true, and SMARTPHONE_ANDROID when VODE.isSmartphone(context) is.
     * Returns null when nothing matches.
     */
    public String getTrailerId(Context context) {

        if (availabilities.size() == 0 && getTrailers() != null) {
            try {
                JSONArray trailerJsonArray = new JSONArray(getTrailers());

                for( int i = 0; i < trailerJsonArray.length(); i++) {
                    JSONObject trailerJo = (JSONObject) trailerJsonArray.get(i);
                    parseAvailability(trailerJo, null);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String availabilityUrl = null;

        // No trailers at all leaves nothing to match.
        if (availabilities.size() < 1)
            return availabilityUrl;

        // A JSONException while reading terminal models ends the whole search with null, even if a
        // later availability would match.
        try {

            for (Object a :availabilities) {

                PlaybackInfo pbi = (PlaybackInfo) a;
                JSONArray terminaltypes = pbi.getTerminalModels();
                for (int i = 0; i < terminaltypes.length(); i++) {

                    String terminalType = terminaltypes.getString(i);

                    if (terminalType.equalsIgnoreCase("TABLET_ANDROID")) {

                        if (VODE.isTablet(context))
                            return pbi.getPlayId();

                    } else if (terminalType.equalsIgnoreCase("SMARTPHONE_ANDROID")) {

                        if (VODE.isSmartphone(context))
                            return pbi.getPlayId();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return availabilityUrl;
    }

    /**
     * Get price for current item.
     *
     * @param definition HD | SD
     * @return price; "0" if not available
     */
    public String getPrice(String definition, boolean promotional, String offerType){
        //Check if there is a credential variant for the video
        if (masterList.size() == 0 && masters != null) {
            try {
                JSONArray masterJsonArray = new JSONArray(masters);
                parseMasters(masterJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Skips variants of the definition whose findOfferPrice gives null and returns the first
        // non-null price. "0" covers no masters, no variant of the definition and no matching
        // offer.
        if (masterList.size() > 0) {
            for (Object v : masterList) {

                Variant variant = (Variant) v;
                if (variant.getDefinition().equalsIgnoreCase(definition)) {
                    String price = variant.findOfferPrice(promotional, offerType);
                    if ( price != null )
                        return price;
                }
            }
        }

        return "0";
    }

    protected int highlightType;

    /**
     * The size label of the vodmArticleMovies file in this quality ("SD" or "HD"), null when there
     * is none.
     */
    public String getSdSize() {
        return getSizeLabel("SD");
    }

    public String getHdSize() {
        return getSizeLabel("HD");
    }

    /**
     * Only the first offer of the quality counts: if its size label is null, that null is returned
     * even when a later offer of the same quality has one. Quality compares case-insensitively.
     */
    private String getSizeLabel(String quality) {
        for (Object o : offers) {
            if (quality.equalsIgnoreCase(((Offer) o).quality)) {
                return ((Offer) o).sizeLabel;
            }
        }
        return null;
    }

    /**
     * The code of the first vodmArticleMovies file, null when there is none.
     */
    public String getServiceCode() {
        return offers.isEmpty() ? null : ((Offer) offers.get(0)).code;
    }

    /**
     * The kind of offer the article is sold under, from its first master's commercialization:
     * rented for streaming (TVOD), bought to download (EST), in a pass (PASS) or a subscription
     * (SVOD).
     */
    public boolean isStreamOffer() {
        return "TVOD".equalsIgnoreCase(getMasterKey());
    }

    public boolean isDownloadOffer() {
        return "EST".equalsIgnoreCase(getMasterKey());
    }

    public boolean isPassOffer() {
        return "PASS".equalsIgnoreCase(getMasterKey());
    }

    public boolean isSubscriptionOffer() {
        return "SVOD".equalsIgnoreCase(getMasterKey());
    }

    public void setHighlightType(int highlightType) {
        this.highlightType = highlightType;
    }

    public void setCsa(int csa) {
        this.csa = csa;
        // The screens and the player read the age rating through getRank.
        setRank(csa);
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setCatalogStartDate(long catalogStartDate) {
        this.catalogStartDate = catalogStartDate;
    }

    public void setEpisodes(List episodes) {
        this.episodes = episodes;
    }



    /**
     * Appends one Variant per array entry without clearing masterList, so callers run it only on
     * an empty list. A JSONException from one entry skips just that entry.
     */
    protected void parseMasters(JSONArray masterJsonArray) {
        for (int i = 0; i < masterJsonArray.length(); i++) {

            Variant variant = new Variant();

            try {
                JSONObject masterJo = (JSONObject) masterJsonArray.get(i);
                variant.parseFromJson(masterJo);
                masterList.add(variant);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the trailer with this item's id, so id must be set first; parseVodFull sets it in the
     * constructor.
     */
    protected void parseAvailability(JSONObject trailerJo, ContentStore contentStore) {
        PlaybackInfo availability = new PlaybackInfo();
        availability.load(trailerJo, id);
        availabilities.add(availability);
    }

    /**
     * True when any master has the definition (case-insensitive) and its terminal models contain
     * terminalModel; false when there are no masters.
     */
    public boolean hasMasterMatching(String terminalModel, String definition) {

        //Check if there is a credential variant for the video
        if (masterList.size() == 0 && masters != null) {
            try {
                JSONArray masterJsonArray = new JSONArray(masters);
                parseMasters(masterJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (masterList.size() > 0) {

            Iterator itr = masterList.iterator();

            while (itr.hasNext()) {
                Variant variant = (Variant) itr.next();
                if (variant.getDefinition().equalsIgnoreCase(definition) &&
                        variant.getTerminalModels().contains(terminalModel)) {
                    return true;
                }
            }

        }
        return false;

    }

    public String getLink() {
        return link;
    }

    public String getHref() {
        return href;
    }

    public String getDeviceList() {
        return deviceList;
    }

    public VodItem setPertinence(int pertinence) {
        this.pertinence = pertinence;
        return this;
    }

    public VodItem setMinimalPrice(String minimalPrice) {
        this.minimalPrice = minimalPrice;
        return this;
    }

    /**
     * String.valueOf turns an unset price into the text "null", never a null reference.
     */
    public String getMinimalPrice() {
        return String.valueOf(minimalPrice);
    }

    /**
     * Returns findOfferIdByType of the first master with the definition, even when that result is
     * null. Unlike in getPrice, later masters of the same definition are not tried.
     */
    public String getMasterValue(String definition, String masterType) {

        //Check if there is a credential variant for the video
        if (masterList.size() == 0 && masters != null) {
            try {
                JSONArray masterJsonArray = new JSONArray(masters);
                parseMasters(masterJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (masterList.size() > 0) {

            Iterator itr = masterList.iterator();

            while (itr.hasNext()) {
                Variant variant = (Variant) itr.next();
                if (variant.getDefinition().equalsIgnoreCase(definition)) {
                    return variant.findOfferIdByType(masterType);
                }
            }

        }
        return null;
    }

    public void setCatalogEndDate(long catalogEndDate) {
        this.catalogEndDate = catalogEndDate;
    }

    public VodItem setSynopsis(String s) {
        synopsis = s;
        return this;
    }

    public String getSdTvodPriceRaw() {
        return getPrice("SD", false, "TVOD");
    }

    /**
     * 1 means restricted; 0 and every other value mean not restricted.
     */
    public void setRestricted(int restricted) {

        switch (restricted) {
            case 0:
                this.restricted = false;
                break;
            case 1:
                this.restricted = true;
                break;
            default:
                this.restricted = false;
                break;
        }
    }

    public VodItem setTitle2(String s) {
        title2 = s;
        return this;
    }

    public String getHdTvodPriceRaw() {
        return getPrice("HD", false, "TVOD");
    }

    public VodItem setProductionDate(String s) {
        productionDate = s;
        return this;
    }

    /**
     * The badge holds the BANNER_1 url set by parseVodFull.
     */
    public String getFormattedInfo() {
		return getBadge();
	}

    /**
     * A String is compared with the id only. Another VodItem must match both the id and
     * getPrimaryCatalogId, which can trigger master parsing on both items. getId must be non-null
     * on both sides or compareTo throws. Anything else is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof String)
            return getId().compareTo((String) o) == 0;
        if (o instanceof VodItem)
            return ((VodItem) o).getId().compareTo(getId()) == 0
                    && ((VodItem) o).getPrimaryCatalogId().compareTo(getPrimaryCatalogId()) == 0;
        return false;
    }

    public VodItem setLongSummary(String s) {
        longSummary = s;
        return this;
    }

    /**
     * The label holds the COVER url set by parseVodFull.
     */
    public String getCoverUrl() {
		return getLabel();
	}

    public String getSynopsis() {
        return synopsis;
    }

    public VodItem setDirectors(String s) {
        this.directors = s;
        return this;
    }

    public String getTitle2() {
        return title2;
    }

    public VodItem setActors(String s) {
        this.actors = s;
        return this;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionCountries(String productionCountries) {
        this.productionCountries = productionCountries;
    }

    public String getLongSummary() {
        return longSummary;
    }


    public VodItem setId(String id) {
        this.id = id;
        return this;
    }

    public String getDirectors() {
        return directors;
    }

    public VodItem setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public String getActors() {
        return actors;
    }

    public VodItem setVideoType(String videoType) {
        this.videoType = videoType;
        return this;
    }

    /**
     * Looks only at masters with the definition; returns null when there are no masters or none
     * match.
     */
    public String getMasterLanguageVersion(String definition) {

        //Check if there is a credential variant for the video
        if (masterList.size() == 0 && masters != null) {
            try {
                JSONArray masterJsonArray = new JSONArray(masters);
                parseMasters(masterJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (masterList.size() > 0) {

            Iterator itr = masterList.iterator();
            String languageVersion = null;

            while (itr.hasNext()) {
                Variant variant = (Variant) itr.next();
                if (variant.getDefinition().equalsIgnoreCase(definition)) {

                    languageVersion = variant.getVideoLanguageVersion();

                    // An STB master wins; otherwise the last matching one is used
                    if (variant.getTerminalModels().contains("STB")) {
                        return languageVersion;
                    }
                }

            }
            // Without an STB master, this is the version of the last matching master, which may be
            // null even if an earlier match had a value.
            return languageVersion;
        }
        return null;
    }

    public VodItem setTagline(String s) {
        tagline = s;
        return this;
    }

    public String getAuthors() {
        return authors;
    }


    public VodItem setDisplayName2(String s) {
        displayName2 = s;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getProductionCountries() {
        return productionCountries;
    }

    /**
     * Same mapping as the last fallback of getPrimaryCatalogId, but from catalogId alone, without
     * looking at the masters.
     */
    public String getCatalogType() {

        if (catalogId == null)
            return "2424VIDEO";
        else if ( catalogId.contains("SVODLBPLAY") )
            return "SVODLBPLAY";
        else if ( catalogId.contains("ESTTVQW") )
            return "ESTTVQW";
        else
            return "2424VIDEO";
    }



    public void setTrailers(String trailers) {
        this.trailers = trailers;
    }

    public int getPertinence() {
        return pertinence;
    }

    public void setMasters(String masters) {
        this.masters = masters;
    }

    public String getProvider() {
        return provider;
    }

    public void setEpisodeCount(String episodeCount) {
        this.episodeCount = episodeCount;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public String getHdLanguageVersion() {
        return getMasterLanguageVersion("HD");
    }

    /**
     * True when a master of the definition reports hearing-impaired subtitles; the SD and HD
     * helpers above call it.
     */
    public boolean hasImpairedSupportFormat(String definition) {

        //Check if there is a credential variant for the video
        if (masterList.size() == 0 && masters != null) {
            try {
                JSONArray masterJsonArray = new JSONArray(masters);
                parseMasters(masterJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (masterList.size() > 0) {

            Iterator itr = masterList.iterator();

            while (itr.hasNext()) {
                Variant variant = (Variant) itr.next();
                if (variant.getDefinition().equalsIgnoreCase(definition) &&
                        variant.hasHearingImpairedSubtitles()) {
                    return true;
                }
            }

        }
        return false;
    }

    @Override
	public String toString() {
		return displayName;
	}



    public String getSdLanguageVersion() {
        return getMasterLanguageVersion("SD");
    }

    /**
     * True when a master of the definition has the qad language; hasQadLanguage is tested before
     * the definition.
     */
    public boolean hasAdFormat(String definition) {
        //Check if there is a credential variant for the video
        if (masterList.size() == 0 && masters != null) {
            try {
                JSONArray masterJsonArray = new JSONArray(masters);
                parseMasters(masterJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (masterList.size() > 0) {

            Iterator itr = masterList.iterator();

            while (itr.hasNext()) {
                Variant variant = (Variant) itr.next();
                if (variant.hasQadLanguage() &&
                        variant.getDefinition().equalsIgnoreCase(definition)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Prefers the HD language version and falls back to SD only when HD gives null, which also
     * happens when a matching HD master has no version.
     */
    public String getVideoLanguageVersion() {

        String languageVersion = getMasterLanguageVersion("HD");
        if (languageVersion == null)
            languageVersion = getMasterLanguageVersion("SD");

        return languageVersion;

    }

    /**
     * The bookmark id lives in seasonInfo, which getBookmarkId reads back.
     */
    public void setBookmarkId(String bookmarkId) {
        this.seasonInfo = bookmarkId;
    }

    public List getEpisodes() {
        return episodes;
    }

    /**
     * Parses "code,quality,variant,bytes" entries separated by "|" into offers.
     * "C1,SD,V1,1500000|C2,HD" gives two offers: C1 in SD with variant V1 and size "1.5 Mo"
     * (formatSize with SI prefixes), and C2 in HD with no variant or size. Null or the text "null"
     * leaves offers and vodmArticleMovies untouched. Each call appends, so a second call adds a
     * second set.
     */
    public void setVodmArticleMovies(String vodmArticleMovies) {
        if (vodmArticleMovies != null && !vodmArticleMovies.equalsIgnoreCase("null")) {
            this.vodmArticleMovies = vodmArticleMovies;
            String[] fields = vodmArticleMovies.split("\\|");

            for (String field1 : fields) {
                String[] fields1 = field1.split(",");
                Offer o = new Offer(this);
                o.setCode(fields1[0]);

                if (fields1.length > 1)
                    o.setQuality(fields1[1]);
                if (fields1.length > 2)
                    o.setVariant(fields1[2]);
                // A non-numeric fourth field throws NumberFormatException out of this setter,
                // after the earlier entries have already been added.
                if (fields1.length > 3)
                    o.setSizeLabel(formatSize(Long.parseLong(fields1[3]), true));
                offers.add(o);
            }
        }
    }

    public String getDisplayName2() {
        return displayName2;
    }

    /**
     * The SD and HD master value helpers go through getMasterValue and keep its first-match rule.
     */
    public String getSdMasterValue(String masterType) {
        return getMasterValue("SD", masterType);
    }

    public String getTrailers() {
        return trailers;
    }

    public String getHdMasterValue(String masterType) {
        return getMasterValue("HD", masterType);
    }

    public String getMasters() {
        return masters;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

}
