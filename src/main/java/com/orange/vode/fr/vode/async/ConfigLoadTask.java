/*
 * Downloads the remote JSON configuration and copies its values into static settings of VodeUrls,
 * VODE, PlaybackSession and InformationManager. loadConfig does the request and parsing from
 * doInBackground, and applyConfig runs from onPostExecute. The base URL and webapp path are
 * persisted in the "jsonconfig" preferences. When the downloaded values differ from the stored
 * ones, the configChanged flag, shared between the two steps, makes applyConfig close the
 * ContentStore before calling onSuccess. Keys absent from the response leave the current static
 * values untouched.
 */
package com.orange.vode.fr.vode.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.android.toolbox.Logger;
import com.android.toolbox.task.BaseAsyncTask;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.image.InformationManager;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.model.ContentStore;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.json.JSONObject;

public class ConfigLoadTask extends BaseAsyncTask {

    private ConfigCallback callback;
    private Context context;
    /**
     * Set in loadConfig and read in applyConfig, so it is only meaningful once the background step
     * has run.
     */
    private boolean configChanged = false;

    public ConfigLoadTask(Context context, ConfigCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Returns null on every path; its arguments are only forwarded to the base class.
     */
    protected Void loadConfig(Object... user) {
        super.doInBackground(user);
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedpref = context.getSharedPreferences("jsonconfig", 0);
        String currUrl = "";
        String currAppli = "";
        if (sharedpref != null) {
            currUrl = sharedpref.getString("base", "");
            currAppli = sharedpref.getString("path", "");
        }
        // On first run the current VodeUrls defaults are stored, but currUrl and currAppli stay
        // empty, so any baseUrl or webApp in the response then counts as a change.
        if (sharedpref == null || currUrl.equalsIgnoreCase("")) {
            Logger.verbose("creating shared pref for jsonconfig");
            SharedPreferences.Editor prefsEditor = sharedpref.edit();
            prefsEditor.putString("base", VodeUrls.vodBaseUrl);
            prefsEditor.putString("path", VodeUrls.webappPath);
            prefsEditor.commit();
        }
        ApiClient httpRequ = ApiClient.getInstance();

        String completeConfigUrl = VodeUrls.getConfigUrl();

        // When no config URL is available the request is skipped entirely and applyConfig still
        // reports success.
        if (completeConfigUrl != null) {
            Logger.verbose("Request config URL " + completeConfigUrl);
            JSONObject iJsontoParse = httpRequ.getJson(context, completeConfigUrl, false, false, null);
            Logger.debug("jsonParser output:" + iJsontoParse);
            try {
                JSONObject jsonobj = null;
                if (!iJsontoParse.isNull("config")) {
                    jsonobj = iJsontoParse.getJSONObject("config");
                }

                // The deeplink section controls debug mode and the forced-update settings.
                if (!jsonobj.isNull("deeplink")) {
                    JSONObject link = jsonobj.getJSONObject("deeplink");
                    if (!link.isNull("otvpready")) {
                        VodeUrls.debugMode = link.getBoolean("otvpready");
                    }
                    // The launch package name is only read when debugMode is true, which may be
                    // the value from an earlier load if otvpready is absent.
                    if (VodeUrls.debugMode) {
                        if (!link.isNull("android")) {
                            JSONObject androidlink = link.getJSONObject("android");
                            if (!androidlink.isNull("marketlink")) {
                                // the market link is not used
                            }
                            if (!androidlink.isNull("launch")) {
                                VodeUrls.appPackageName = androidlink.getString("launch");
                            }
                        }
                    }

                    if (!link.isNull("ForceUpdateAndroid")) {
                        VODE.ANDROIDFORCEUPDATE = link.getString("ForceUpdateAndroid");
                    }
                    if (!link.isNull("ForceUpdateandroidMessage")) {
                        VODE.ANDROIDFORCEUPDATEMESSAGE = link.getString("ForceUpdateandroidMessage");
                        // The same message is kept in two fields.
                        VODE.ANDROIDFORCEUPDATEMESSAGE_DB = link.getString("ForceUpdateandroidMessage");
                    }
                    if (!link.isNull("UpdateLinkAndroid")) {
                        VODE.ANDROIDFORCEUPDATELINK = link.getString("UpdateLinkAndroid");
                    }
                    if (!link.isNull("ForceDeleteVideo")) {
                        // Only the exact string "1" enables deletion; any other value, such as
                        // "true", disables it.
                        VODE.DELETE_LOCAL_MEDIA = link.getString("ForceDeleteVideo").equalsIgnoreCase("1");
                    }
                }

                String appVersion = null;

                try {
                    // FORCE_UPDATE is recomputed on each load from the installed versionName
                    // against ANDROIDFORCEUPDATE, either as set above or as left from before, and
                    // is true when compareVersions returns a negative value; if the package lookup
                    // fails it keeps its previous value.
                    appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    VODE.FORCE_UPDATE = VODE.compareVersions(appVersion, VODE.ANDROIDFORCEUPDATE) < 0;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Both checks compare against the values read from preferences before this load
                // and must run before the write below. Example: stored path "a" and webApp "b" set
                // webappPath to "b" and configChanged to true.
                if (!jsonobj.isNull("webApp")) {
                    if (currAppli.compareTo(jsonobj.getString("webApp")) != 0) {
                        VodeUrls.webappPath = jsonobj.getString("webApp");
                        configChanged = true;
                    }
                }
                if (!jsonobj.isNull("baseUrl")) {
                    if (currUrl.compareTo(jsonobj.getString("baseUrl")) != 0) {
                        VodeUrls.vodBaseUrl = jsonobj.getString("baseUrl");
                        configChanged = true;
                    }
                }
                // Persists the new pair so the next load compares against it.
                if (configChanged) {
                    Logger.verbose("will reset db");
                    SharedPreferences.Editor prefsEditor = sharedpref.edit();
                    prefsEditor.putString("base", VodeUrls.vodBaseUrl);
                    prefsEditor.putString("path", VodeUrls.webappPath);
                    prefsEditor.commit();
                }

                // Assigns webappPath even when it equals the stored value; baseUrl has no such
                // second assignment.
                if (!jsonobj.isNull("webApp")) {
                    VodeUrls.webappPath = jsonobj.getString("webApp");
                }

                if (!jsonobj.isNull("wt")) {
                    VodeUrls.ssoHttpBaseUrl = jsonobj.getString("wt");
                }

                if (!jsonobj.isNull("wtSecure")) {
                    VodeUrls.ssoBaseUrl = jsonobj.getString("wtSecure");
                }


                if (!jsonobj.isNull("authentsdkenv")) {
                    String sdkenv = jsonobj.getString("authentsdkenv");
                    // Only prod_ofr, in any letter case, selects the production platform; every
                    // other value selects preprod.
                    if (sdkenv.compareToIgnoreCase("prod_ofr") == 0) {
                        VodeUrls.defaultPlatform = VodeUrls.prodPlatform;
                    } else {
                        VodeUrls.defaultPlatform = VodeUrls.preprodPlatform;
                    }
                }

                if (!jsonobj.isNull("completion")) {
                    // The value gets "query=" appended, so "x/complete?" is stored as
                    // "x/complete?query=".
                    VodeUrls.completionUrl = jsonobj.getString("completion") + "query=";
                }

                if (!jsonobj.isNull("SeekUpdateFrequency")) {
                    // getInt throws unless the value is a number or numeric string, which ends
                    // parsing through the outer catch.
                    int pb_seek_period = jsonobj.getInt("SeekUpdateFrequency");
                    PlaybackSession.defaultDelay = pb_seek_period;
                }

                // user agent configuration
                if (!jsonobj.isNull("useragent")) {
                    // prefix and separator override the user-agent pieces kept in VodeUrls.
                    JSONObject ua = jsonobj.getJSONObject("useragent");
                    if (!ua.isNull("prefix")) {
                        VodeUrls.APPLI_NAME = ua.getString("prefix");
                    }
                    if (!ua.isNull("separator")) {
                        VodeUrls.separator = ua.getString("separator");
                    }
                }
                // request paths and parameters
                if (!jsonobj.isNull("request_params")) {
                    // Each present key overrides one VodeUrls field; key and field names do not
                    // always match, e.g. restriction sets apiVersion and application sets
                    // serviceName.
                    JSONObject iJsonPathsToParse = jsonobj.getJSONObject("request_params");
                    if (!iJsonPathsToParse.isNull("highlight")) {
                        VodeUrls.highlightsPath = iJsonPathsToParse.getString("highlight");
                    }
                    if (!iJsonPathsToParse.isNull("bookmark")) {
                        VodeUrls.bookmarksPath = iJsonPathsToParse.getString("bookmark");
                    }
                    if (!iJsonPathsToParse.isNull("userInfo")) {
                        VodeUrls.userInfoPath = iJsonPathsToParse.getString("userInfo");
                    }
                    if (!iJsonPathsToParse.isNull("user")) {
                        VodeUrls.userPath = iJsonPathsToParse.getString("user");
                    }
                    if (!iJsonPathsToParse.isNull("details")) {
                        VodeUrls.detailsPath = iJsonPathsToParse.getString("details");
                    }
                    if (!iJsonPathsToParse.isNull("season")) {
                        VodeUrls.seasonsPath = iJsonPathsToParse.getString("season");
                    }
                    if (!iJsonPathsToParse.isNull("video")) {
                        VodeUrls.videosPath = iJsonPathsToParse.getString("video");
                    }
                    if (!iJsonPathsToParse.isNull("herozone")) {
                        VodeUrls.herozonePath = iJsonPathsToParse.getString("herozone");
                    }
                    if (!iJsonPathsToParse.isNull("category")) {
                        VodeUrls.categoriesPath = iJsonPathsToParse.getString("category");
                    }
                    if (!iJsonPathsToParse.isNull("universe")) {
                        VodeUrls.universesPath = iJsonPathsToParse.getString("universe");
                    }
                    if (!iJsonPathsToParse.isNull("catalog")) {
                        VodeUrls.catalogsPath = iJsonPathsToParse.getString("catalog");
                    }
                    if (!iJsonPathsToParse.isNull("application")) {
                        VodeUrls.serviceName = iJsonPathsToParse.getString("application");
                    }
                    if (!iJsonPathsToParse.isNull("restriction")) {
                        VodeUrls.apiVersion = iJsonPathsToParse.getString("restriction");
                    }
                    if (!iJsonPathsToParse.isNull("networkInfo")) {
                        VodeUrls.networkInfoPath = iJsonPathsToParse.getString("networkInfo");
                    }
                    if (!iJsonPathsToParse.isNull("media")) {
                        VodeUrls.mediaPath = iJsonPathsToParse.getString("media");
                    }
                    if (!iJsonPathsToParse.isNull("vode")) {
                        VodeUrls.vodeAlias = iJsonPathsToParse.getString("vode");
                    }
                    if (!iJsonPathsToParse.isNull("stbUrl")) {
                        VodeUrls.videoStbUrlParam = iJsonPathsToParse.getString("stbUrl");
                    }
                    if (!iJsonPathsToParse.isNull("search")) {
                        VodeUrls.searchPath = iJsonPathsToParse.getString("search");
                    }
                    if (!iJsonPathsToParse.isNull("catalogId")) {
                        VodeUrls.catalogIdParam = iJsonPathsToParse.getString("catalogId");
                    }
                    if (!iJsonPathsToParse.isNull("query")) {
                        VodeUrls.queryParam = iJsonPathsToParse.getString("query");
                    }
                    // first launch delay for the cast scenario
                    if (!iJsonPathsToParse.isNull("ORANGECAST_FIRSTLAUNCH_DELAY")) {
                        int stbptsdelay = iJsonPathsToParse.getInt("ORANGECAST_FIRSTLAUNCH_DELAY"); // delay in seconds
                        // A separate catch keeps a failure while saving the delay from ending the
                        // parse or triggering onFailure.
                        try {
                            Logger.verbose("saving first launch delay for acmecast scenario workaround: " + stbptsdelay + "sec");
                            InformationManager.getInstance().setFirstLaunchDelay(stbptsdelay);
                            InformationManager.getInstance().savePrefs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                // Any other exception stops the remaining assignments, leaves those already made
                // in place, and calls onFailure from the background step.
                e.printStackTrace();
                if (callback != null)
                    callback.onFailure();
            }
            Logger.verbose("Ended retrieving configuration");
        }
        return null;
    }

    /**
     * Closes the ContentStore only when configChanged is set and a callback exists, then reports
     * success; without a callback nothing is closed and only an error is logged.
     */
    protected void applyConfig(Void result) {
        super.onPostExecute(result);
        if (callback != null) {
            if (configChanged) {
                ContentStore cs = ContentStore.getInstance(context);
                cs.close();
            }
            callback.onSuccess();
        } else {
            Logger.error("no callback in getconfigtask");
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Passes the execute arguments straight to loadConfig.
        return loadConfig(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyConfig((Void) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
