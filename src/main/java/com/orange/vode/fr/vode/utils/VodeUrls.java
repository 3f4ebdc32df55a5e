/*
 * Assembles the app's REST endpoint URLs and user-agent strings from public static path segments,
 * parameter names and base URLs. Most endpoint methods join a base URL with webappPath, apiVersion
 * and serviceName, then add method-specific segments and log the result through Logger.verbose.
 * Paths under userPath start from ssoBaseUrl, or from the HTTPS/HTTP choice made in
 * getServerBaseUrl. Catalog, universe and search paths start from vodBaseUrl. Every segment is a
 * non-final static field, so reassigning one at runtime changes every URL built after that. The
 * play URL embeds a user agent from the buildUserAgent chain as its statsId unless the caller
 * supplies one.
 */
package com.orange.vode.fr.vode.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.toolbox.Logger;
import com.orange.authentication.manager.OLUssoPlatformType;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.auth.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 *REST APIs
 */
public class VodeUrls
{

  /**
   * Path segments that the builders below join with "/"; changing one changes every URL that uses
   * it.
   */
  public static String bookmarksPath = "bookmarks";
  public static String catalogsPath = "catalogs";
  public static String categoriesPath = "categories";
  public static String ordersPath = "orders";
  public static String playableVideosPath = "playablevideos";
  public static String searchPath = "search";
  public static String seasonsPath = "seasons";
  public static String terminalsPath = "terminals";
  public static String ticketsPath = "tickets";
  public static String trailersPath = "trailers";
  public static String transferToStbPath = "transferToSTB";
  public static String universesPath = "universes";
  public static String herozonePath = "herozone";
  public static String userPath = "user";
  public static String userInfoPath = "userInfo";
  public static String networkInfoPath = "networkInfo";
  public static String errorLogPath = "error/log";
  public static String videosPath = "videos";
  /**
   * apiVersion and serviceName follow webappPath in each REST URL, giving a common stem such as
   * .../vod-webapp/v2/VODEW/.
   */
  public static String apiVersion = "v2";
  public static String serviceName = "VODEW";
  public static String highlightsPath = "highlights";
  public static String detailsPath = "details";
  public static String addBookmarkJson = "addBookmark.json";

  public static String mediaPath = "media";
  public static String vodeFolder =  "vode2";
  public static String vodeAlias = "vode2";
  /**
   * Query parameter names; the builders write them as name=value pairs.
   */
  public static String videoStbUrlParam = "videoStbUrl";
  public static String catalogIdParam = "catalogId";
  public static String queryParam = "query";
  public static String modelParam = "model";
  public static String terminalModelParam = "terminalModel";
  public static String categoryParam = "category";
  /**
   * TABLET_TYPE and SMARTPHONE_TYPE are combined with ANDROID_OS by getTerminalType.
   */
  public static String TABLET_TYPE = "TABLET";
  public static String SMARTPHONE_TYPE = "SMARTPHONE";
  public static String DONGLE_TYPE = "DONGLE";
  public static String manufacturerParam = "manufacturer";
  public static String typeParam = "type";
  public static String osParam = "os";
  public static String ANDROID_OS = "ANDROID";
  public static String osVersionParam = "osVersion";
  public static String paymentInfoPath = "paymentInfo";
  public static String priceParam = "price";
  public static String uniqueIdParam = "uniqueId";
  public static String statsIdParam = "statsId";
  public static String giftIdParam = "giftId";
  public static String articleIdParam = "articleId";
  public static String commercializationIdParam = "commercializationId";
  public static String profileTypeParam = "profileType";
  public static String paymentModeParam = "paymentMode";
  public static String PREPAID_MODE = "PREPAID";
  public static String POSTPAID_MODE = "POSTPAID";
  public static String checkTerminalPath = "checkTerminal";

  public static String playIdParam = "playId";
  public static String positionParam = "position";
  public static String contentIdParam = "contentId";
  public static String orderIdParam = "orderId";
  public static String originParam = "origin";
  public static String contentTitleParam = "contentTitle";

  public static String errorCodeParam = "errorCode";
  public static String PLAYER_ERROR_TYPE = "PLAYER_ERROR";

  /**
   * Last segment of the universe preview URL.
   */
  public static String previewPath = "preview";

  // Platform informations

  /**
   * Prod platform
   */
  public static OLUssoPlatformType prodPlatform  =  OLUssoPlatformType.PROD_OFR_PLATFORM;

  /**
   * Preprod platform
   */
  public static OLUssoPlatformType preprodPlatform = OLUssoPlatformType.PREPROD_OFR_PLATFORM;

  // UserAgent builder

  /**
   * Name of the application
   */
  public static String APPLI_NAME = "AppliVODE";
  /**
   * Name of the LacleTV
   */
  public static String LACLE_TV_NAME = "LacleTV";
  /**
   * Separator used to build UserAgent string.
   */
  public static String separator = "_";
  /**
   * User agent fragment.
   */
  public static String userAgentPrefix = " ExampleAppliVODE/version ";
  /**
   * Name of the Linux platform
   */
  public static String LINUX_NAME = "Linux";
  /**
   * Undefined string.
   */
  public static String UNDEFINED_VALUE = "Undefined";

  /**
   * Debug mode flag.
   */
  public static boolean debugMode = false;

  /**
   * The Play Store link and appPackageName both name the same package id.
   */
  public static String playStoreUrl =  "https://play.google.com/store/apps/details?id=com.orange.owtv";

  public static String appPackageName =  "com.orange.owtv";

  /**
   * Segment that follows the base URL in every REST endpoint built here.
   */
  public static String webappPath = "vod-webapp";

  /**
   * Base for catalog, universe, search and config requests.
   */
  public static String vodBaseUrl = "http://vod.example";

  /**
   * Base for user endpoints; getServerBaseUrl picks between this and ssoHttpBaseUrl for the user
   * info and network info calls.
   */
  public static String ssoBaseUrl = "https://ssl-sso.example/vode";

  public static String ssoHttpBaseUrl = "http://sso.example/vode";

  /**
   * Copied from prodPlatform when the class is initialised; reassigning prodPlatform later does
   * not change it.
   */
  public static OLUssoPlatformType defaultPlatform = prodPlatform;

  /**
   * Ends with "query=" so that getSearchCompletionUrl can append the encoded text directly,
   * followed by completionSuffix.
   */
  public static String completionUrl =  "http://completion.example/proxy/cmplnewtv/?query=";

  public static String completionSuffix = "&originId=04-VODE&searchType=0";

  /**
   * Base for the four AMP action URLs, which do not use webappPath.
   */
  public static String ampBaseUrl = "http://sso.example/amp_generic";

  public static String getConfigUrl(){
    StringBuilder builder = new StringBuilder();
    builder.append(vodBaseUrl).append("/").append(mediaPath).append("/").append(vodeFolder).append("/config.json");

    String configUrl = builder.toString();
    Logger.verbose("URL "+configUrl);
    return configUrl;
  }

  /**
   * The price is appended with Java's float-to-string form, so 4.99f gives price=4.99 and 5f gives
   * price=5.0.
   */
  public static String getPaymentInfoUrl(float price){
    StringBuilder builder = new StringBuilder();
    builder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(ordersPath).append("/")
        .append(paymentInfoPath).append("?").append(priceParam).append("=").append(price);
    String paymentInfoUrl= builder.toString();
    Logger.verbose("getPaymentInfo URL "+paymentInfoUrl);
    return paymentInfoUrl;
  }

  public static String getTerminalType(Context context){
    // Yields TABLET_ANDROID or SMARTPHONE_ANDROID, depending on VODE.isTablet.
    return ((VODE.isTablet(context))?TABLET_TYPE:SMARTPHONE_TYPE)+"_"+ANDROID_OS;
  }

  /**
   * Uses the device user agent from getDeviceUserAgent as the statsId.
   */
  public static String buildPlayUrl(Context context, String uniqueId, String commercializationId, String giftId){

    return buildPlayUrl(context,uniqueId,getDeviceUserAgent(context),commercializationId,giftId);
  }

  /**
   * A non-null giftId adds a giftId parameter. All values are appended as they are, with no URL
   * encoding, and a null one appears as the text "null". Example: commercializationId C1, uniqueId
   * U1, statsId S1 and no gift give .../user/playablevideos/C1?uniqueId=U1&statsId=S1.
   */
  public static String buildPlayUrl(Context context, String uniqueId, String statsId, String commercializationId, String giftId){
    String playUrl;
    if(giftId != null){
      StringBuilder builder = new StringBuilder();
      builder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(playableVideosPath).append("/").append(commercializationId).append("?")
          .append(uniqueIdParam).append("=").append(uniqueId).append("&")
          .append(statsIdParam).append("=").append(statsId)
          .append("&").append(giftIdParam).append("=").append(giftId);
      playUrl = builder.toString();
      Logger.verbose("PLAY URL "+playUrl);
    }else{
      StringBuilder builder = new StringBuilder();
      builder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(playableVideosPath).append("/").append(commercializationId).append("?")
          .append(uniqueIdParam).append("=").append(uniqueId).append("&")
          .append(statsIdParam).append("=").append(statsId);
      playUrl = builder.toString();
      Logger.verbose("PLAY URL "+playUrl);
    }

    return playUrl;
  }

  /**
   * Passes a null VODE version, so buildUserAgentString works out the version itself.
   */
  public static String buildUserAgent(Context context, String pAppliName, String pAppliVersion, String pAppliType, String pManufacturer, String pModel){
    return buildUserAgentString(context, pAppliName, pAppliVersion, null, pAppliType, pManufacturer, pModel );
  }

  /**
   * The version field is chosen in order: pAppliVodeVersion if it is non-empty, then Undefined
   * when the name equals LACLE_TV_NAME, then the package versionName. Six fields are joined by
   * separator in the order name, appli version, version field, manufacturer, model, appli type.
   */
  public static String buildUserAgentString(Context context, String pAppliName, String pAppliVersion, String pAppliVodeVersion, String pAppliType, String pManufacturer, String pModel){
    StringBuilder res = null;
    String vode_version_complete = UNDEFINED_VALUE;
    if (TextUtils.isEmpty(pAppliVodeVersion)){
      if (LACLE_TV_NAME.equals(pAppliName)){
        vode_version_complete = UNDEFINED_VALUE;
      }else{
        // Stays as x.x only when getPackageInfo throws.
        vode_version_complete = "x.x";
        PackageInfo pinfo;
        try {
          pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
          vode_version_complete = pinfo.versionName;
        } catch (Exception e) {
          e.printStackTrace();
        } 
      }
    }else{
      vode_version_complete = pAppliVodeVersion;
    }

    // Example: AppliVODE, Android, 3.2, Acme, d1, 10 gives AppliVODE_Android_3.2_Acme_d1_10.
    res = new StringBuilder().append(pAppliName).append(separator).append(pAppliVersion).append(separator)
        .append(vode_version_complete).append(separator).append(pManufacturer).append(separator)
        .append(pModel).append(separator).append(pAppliType);
    return res.toString();

  }

  /**
   * Each entry is written as key=value with no encoding, joined by "&" in the map's iteration
   * order. A null or empty map gives the bare .../terminals/model path with no "?". The context
   * argument is not read.
   */
  public static String getModelUrl(Context context, Map<String, String> params){
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(terminalsPath).append("/").append(modelParam);
    if (params != null && !params.isEmpty()){
      stringBuilder.append('?');
      Iterator<Map.Entry<String, String>> entryIterator = params.entrySet().iterator();
      while (entryIterator.hasNext())
      {
        Map.Entry<String, String> current = entryIterator.next();
        stringBuilder.append(current.getKey() + "=" + current.getValue());
        if (entryIterator.hasNext())
        {
          stringBuilder.append('&');
        }
      }
    }
    Logger.verbose("Model URL "+stringBuilder.toString());
    return stringBuilder.toString();
  }

  /**
   * The same playable-videos path as buildPlayUrl, but keyed by pPlayId and with no query string.
   */
  public static String getVideoPositionUrl(String pPlayId){
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(playableVideosPath).append("/").append(pPlayId);
    String videoPositionUrl = stringBuilder.toString();
    Logger.verbose("Set Video Position URL "+videoPositionUrl);
    return videoPositionUrl;
  }

  /**
   * Appends pTrailerId as a path segment and pTerminalModel as the terminalModel query value, both
   * unencoded; the log line reuses the PLAY URL label.
   */
  public static String getTrailerUrl(String pTerminalModel, String pTrailerId) {
    String trailerUrl = "";
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(trailersPath).append("/")
        .append(pTrailerId).append("?").append(terminalModelParam).append("=").append(pTerminalModel);
    trailerUrl = stringBuilder.toString();
    Logger.verbose("PLAY URL "+trailerUrl);
    return trailerUrl;
  }

  /**
   * Only the exact, case-sensitive types VIDEO and SEASON produce a URL. Any other type logs an
   * error and returns null, and a null type throws from compareTo. Example: id 42, type SEASON,
   * catalog K gives .../catalogs/K/seasons/42.
   */
  public static String getArticleDetailsUrl(String pArticleId, String pArticleType, String pCatalogId) {
    String detailUrl = null; 
    if (pArticleType.compareTo("VIDEO")==0){
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(vodBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(catalogsPath).append("/").append(pCatalogId).append("/").append(videosPath).append("/")
          .append(pArticleId);
      detailUrl = stringBuilder.toString();
      Logger.verbose("Video ArticleDetails URL "+detailUrl);
    }else if (pArticleType.compareTo("SEASON")==0){
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(vodBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(catalogsPath).append("/").append(pCatalogId).append("/").append(seasonsPath).append("/")
          .append(pArticleId);
      detailUrl = stringBuilder.toString();
      Logger.verbose("Season ArticleDetails URL "+detailUrl);
    }else{
      Logger.error("Error requesting article detail URL for article type "+pArticleType);
    }

    return detailUrl;
  }

  /**
   * actionNum 0 builds the operation=07 command and any other value builds the operation=06
   * command. Address, port and id are inserted as they are into a plain HTTP URL on the set-top
   * box.
   */
  public static String getRemoteStbPlayUrl(String pStbAddress, String pStbPort, String pStbID, int actionNum) {
    String actionUrl = "";
    if (actionNum == 0) {
      actionUrl = "http://"+pStbAddress+":"+pStbPort+ "/remoteControl/cmd?operation=07&id="+pStbID.toString()+"&type=0&request=1&code=0000";
    }else{
      actionUrl = "http://"+pStbAddress+":"+pStbPort+ "/remoteControl/cmd?operation=06&id="+pStbID.toString()+"&type=2&resume=99999";
    }

    Logger.verbose("RemoteSTBPlay URL "+actionUrl);

    return actionUrl;

  }

  public static String getOrderUrl() {
    StringBuilder builder = new StringBuilder();
    // Plain orders collection URL with no query, unlike getPaymentInfoUrl, which extends it with
    // paymentInfo and a price.
    builder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(ordersPath);
    String orderUrl = builder.toString();
    Logger.verbose("ORDER URL "+orderUrl);
    return orderUrl;
  }

  public static String getDeviceUserAgent(Context context){
    // Arguments are placed by position: "Android" fills the appli-version slot and the OS release
    // fills the appli-type slot. The result is
    // AppliVODE_Android_<versionName>_<manufacturer>_<device>_<release>.
    return buildDefaultUserAgent(context,"Android", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.DEVICE);
  }

  public static String buildDefaultUserAgent(Context context, String pAppliVersion, String pAppliType, String pManufacturer, String pModel){
    return buildUserAgent(context, APPLI_NAME, pAppliVersion, pAppliType, pManufacturer, pModel );
  }

  public static String getPreviewUniverseUrl(String pUniverseId){
    StringBuilder builder = new StringBuilder();
    builder.append(vodBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(universesPath).append("/").append(pUniverseId).append("/").append(previewPath);
    String url = builder.toString();
    Logger.verbose("Preview Universe URL "+url);
    return url;
  }

  public static String getArticlesUrl(String categoryId, String catalogId){
    String url;
    // Built on getCategoriesUrl, giving .../universes/<catalogId>/categories/<categoryId>; both
    // methods log, so one call writes two log lines.
    url = getCategoriesUrl(catalogId) + "/" + categoriesPath + "/" + categoryId;
    Logger.verbose("Articles URL "+url);
    return url;
  }

  public static String getTicketsUrl(){
    StringBuilder builder = new StringBuilder();
    builder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(ticketsPath);
    String url = builder.toString();
    Logger.verbose("Tickets URL " + url);
    return url;
  }

  public static String getCategoriesUrl(String catalogId){
    StringBuilder builder = new StringBuilder();
    String url;
    // Despite the method name, the result is the universe root for catalogId, which getArticlesUrl
    // extends.
    builder.append(vodBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(universesPath).append("/").append(catalogId);
    url = builder.toString();
    Logger.verbose("Categories URL "+url);
    return url;
  }

  public static String getRegisterTerminalUrl(){
    StringBuilder builder = new StringBuilder();
    builder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(terminalsPath);
    String url = builder.toString();
    Logger.verbose("RegisterTerminal URL "+url);
    return url;
  }

  public static String getArticlesHerozoneUrl(String catalogId){
    StringBuilder builder = new StringBuilder();
    // The herozone segment is added after the same universe root that getCategoriesUrl builds.
    builder.append(vodBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(universesPath).append("/").append(catalogId).append("/").append(herozonePath);
    String url = builder.toString();
    Logger.verbose("ArticlesHerozoneURL URL "+url);
    return url;
  }


  public static String getSearchUrl(){
    StringBuilder builder = new StringBuilder();
    // Ends with "query=" so that getSearchResultUrl can append an encoded term; nbResults=0 is
    // sent on every search.
    builder.append(vodBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(searchPath).append("?nbResults=0&").append(queryParam).append("=");
    String url = builder.toString();
    Logger.verbose("Search URL "+url);
    return url;
  }

  public static String getSearchCompletionUrl(String pQuery){
    try{
      // Encodes as application/x-www-form-urlencoded UTF-8, so "le roi" becomes le+roi; if
      // encoding fails, the raw query is used.
      pQuery = URLEncoder.encode(pQuery,"utf-8");
    }catch(UnsupportedEncodingException e){
      e.printStackTrace();
    }
    StringBuilder builder = new StringBuilder();
    builder.append(completionUrl).append(pQuery).append(completionSuffix);
    String url = builder.toString();
    Logger.verbose("SearchCompletion URL "+url);
    return url;
  }

  public static String getBookmarkUrl() {
    StringBuilder builder = new StringBuilder();
    // Bookmarks collection under the user path.
    builder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(bookmarksPath);
    String bookmarkUrl = builder.toString();
    Logger.verbose("getBookmark URL "+bookmarkUrl);
    return bookmarkUrl;
  }

  public static String getSearchResultUrl(String pMotifRecherche){
    try{
      // Encoded the same way as completion queries and appended to getSearchUrl, e.g. "a b" gives
      // ...query=a+b.
      pMotifRecherche = URLEncoder.encode(pMotifRecherche,"utf-8");
    }catch(UnsupportedEncodingException e){
      e.printStackTrace();
    }
    String searchUrl = getSearchUrl();
    searchUrl = searchUrl + pMotifRecherche;
    Logger.verbose("SearchResult URL "+searchUrl);

    return searchUrl;
  }

  public static String getUserInfoUrl() {
    StringBuilder builder = new StringBuilder();
    // The base comes from getServerBaseUrl, so the scheme follows the current network type.
    builder.append(getServerBaseUrl()).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(userInfoPath);
    String userInfoUrl = builder.toString();
    Logger.verbose("URL "+userInfoUrl);
    return userInfoUrl;
  }

  public static String getNetworkInfoUrl() {
    StringBuilder builder = new StringBuilder();
    // updateNetworkState runs here and again inside getServerBaseUrl; unlike most builders, this
    // URL is not logged.
    SessionManager.getInstance().updateNetworkState();
    builder.append(getServerBaseUrl()).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(networkInfoPath);
    String networkInfoUrl = builder.toString();
    return networkInfoUrl;
  }

  public static String getAmpManageSubscriptionUrl() {
    StringBuilder builder = new StringBuilder();
    // The four AMP URLs differ only in the action query value.
    builder.append(ampBaseUrl).append("/getService?action=manageSubscriptions");
    String getAmpUrl = builder.toString();
    Logger.verbose("AMPManageSubscription URL "+getAmpUrl);
    return getAmpUrl;
  }

  public static String getAmpUnsubscribeAllUrl() {
    StringBuilder builder = new StringBuilder();
    builder.append(ampBaseUrl).append("/getService?action=unsubscribeAll");
    String getAmpUrl = builder.toString();
    Logger.verbose("AMPGetUnsubscription URL "+getAmpUrl);
    return getAmpUrl;
  }

  public static String getAmpSubscriptionsUrl() {
    StringBuilder builder = new StringBuilder();
    builder.append(ampBaseUrl).append("/getService?action=getSubscriptions");
    String getAmpUrl = builder.toString();
    Logger.verbose("AMPGetSubscription URL "+getAmpUrl);
    return getAmpUrl;
  }

  public static String getAmpVersionUrl() {
    StringBuilder builder = new StringBuilder();
    builder.append(ampBaseUrl).append("/getService?action=getVersioning");
    String getAmpUrl = builder.toString();
    Logger.verbose("AMPGetVersion URL "+getAmpUrl);
    return getAmpUrl;
  }

  public static String getErrorLogUrl() {
    StringBuilder builder = new StringBuilder();
    // errorLogPath holds two segments, giving .../user/error/log.
    builder.append(ssoBaseUrl).append("/").append(webappPath).append("/").append(apiVersion).append("/").append(serviceName).append("/").append(userPath).append("/").append(errorLogPath);
    String logUrl = builder.toString();
    Logger.verbose("ErrorLog URL "+logUrl);
    return logUrl;
  }

  private static String getServerBaseUrl() {
    // ssoBaseUrl is used only when SessionManager reports NETWORK_WIFI; any other state gives
    // ssoHttpBaseUrl.
    String baseUrl  = (SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_WIFI)?ssoBaseUrl:ssoHttpBaseUrl;
    return baseUrl;
  }

}
