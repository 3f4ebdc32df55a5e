/*
 * Fetches one category tree as JSON, stores each category in ContentStore, and hands the
 * subcategories to a listener. loadCategories picks a universe-preview or article URL.
 * parseCategory turns each category node into a Content with its cover images, and parseItems
 * attaches the node's highlight and article items as VodItem offers. The background step returns
 * null when offline or when the request yields no JSON. handleResult turns null into onFailure on
 * the callback and any list, even an empty one, into onCategoriesReady on the listener.
 */
package com.orange.vode.fr.vode.async;

import android.content.Context;

import com.android.toolbox.Logger;
import com.android.toolbox.task.BaseAsyncTask;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.model.Content;
import com.orange.vode.fr.vode.model.ContentStore;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryUpdateTask extends BaseAsyncTask {
    static InputStream inputStream = null;
    static String text = "";
    static JSONObject cachedConfig = null;
    private CategoriesCallback callback;
    private CategoryUpdateListener listener;
    private Context context;
    /**
     * Goes into the request URLs, is saved with every category, is passed to every parsed item and
     * reaches the listener as parentId.
     */
    private String key;
    private boolean forceRefresh;

    public CategoryUpdateTask(Context context, CategoryUpdateListener listener, CategoriesCallback callback, String key, boolean forceRefresh) {
        super();
        this.context = context;
        this.listener = listener;
        this.callback = callback;
        this.key = key;
        this.forceRefresh = forceRefresh;
    }

    /**
     * Builds a Content from one category JSON node; a missing nbArticles, nature, name or title
     * throws JSONException, which ends the rest of loadCategories' parsing.
     */
    private Content parseCategory(String categoryId, JSONObject category, ContentStore store) throws JSONException {
        int order = category.getInt("nbArticles");
        String catName = category.getString("nature");
        String favcover = "", badge = "", flag = "", marker = "";
        String favcovertype = "", favcoverurl = "";
        String favthumb = "";

        // Covers with a null url are skipped; for a repeated format the later URL wins, and an
        // unknown format is only logged.
        if (!category.isNull("covers")) {
            JSONArray jcovers = category.getJSONArray("covers");
            for (int j = 0; j < jcovers.length(); j++) {
                JSONObject item_cover = (JSONObject) jcovers.get(j);
                if (!item_cover.isNull("url")) {
                    if (item_cover.getString("format").compareTo("COVER") == 0) {
                        favcover = item_cover.getString("url");
                    } else if (item_cover.getString("format").compareTo("BANNER_1") == 0) {
                        badge = item_cover.getString("url");
                    } else if (item_cover.getString("format").compareTo("BANNER_2") == 0) {
                        flag = item_cover.getString("url");
                    } else if (item_cover.getString("format").compareTo("BANNER_3") == 0) {
                        marker = item_cover.getString("url");
                    } else {
                        Logger.error("cover format unknown : " + item_cover.getString("format"));
                    }
                }
            }

            // pick the largest available banner, falling back to the cover
            if (marker.length() > 0) {
                // With a COVER and a BANNER_1 URL present, favthumb becomes the BANNER_1 URL and
                // favcovertype "BANNER_1"; COVER is used only when no banner URL was found.
                favthumb = marker;
                favcovertype = "BANNER_3";
            } else if (flag.length() > 0) {
                favthumb = flag;
                favcovertype = "BANNER_2";
            } else if (badge.length() > 0) {
                favthumb = badge;
                favcovertype = "BANNER_1";
            } else if (favcover.length() > 0) {
                favthumb = favcover;
                favcovertype = "COVER";
            } else {
                Logger.debug("Category without banner");
            }

        }


        Content content = new Content(category.getString("name"), category.getString("title"), categoryId);

        // Field mapping follows this code, not the setter names: the COVER URL goes to label,
        // nature to thumbnail, the chosen format to summary and the chosen image URL to name;
        // loadCategories reads the same getters back when saving.
        content.setOrder(order);
        content.setLabel(favcover);
        content.setBadge(badge);
        content.setFlag(flag);
        content.setMarker(marker);
        content.setThumbnail(catName);
        content.setSummary(favcovertype);
        content.setName(favthumb);

        // Highlights pass item type 1 and articles type 0 to parseItems; bannerType is set only
        // from a non-null highlights favoriteCoverFormat.
        if (category.has("highlights")) {
            JSONArray jiteminfos = category.getJSONObject("highlights").getJSONArray("items");
            if (jiteminfos != null && jiteminfos.length() > 0) {
                parseItems(1, content, jiteminfos, category.getJSONObject("highlights").getJSONArray("availableCoverFormats"), content.getKey(), key, store, true);
            }

            if (!category.getJSONObject("highlights").isNull("favoriteCoverFormat")) {
                content.setBannerType(category.getJSONObject("highlights").getString("favoriteCoverFormat"));
            }
        }

        if (category.has("articles")) {
            JSONArray jiteminfos = category.getJSONObject("articles").getJSONArray("items");
            if (jiteminfos.length() > 0) {

                parseItems(0, content, jiteminfos, category.getJSONObject("articles").getJSONArray("availableCoverFormats"), content.getKey(), key, store, false);
            }
        }
        return content;
    }

    /**
     * Turns each JSON item into a VodItem and sets the list as the content's offers; the cover
     * format and nature id handed to every item come from availableCoverFormats.
     */
    private void parseItems(int iteminfo_type, Content content, JSONArray jiteminfos, JSONArray jdiff_servers, String catKey, String providerkey, ContentStore store, boolean highlight) {
        int natureId = 1;
        try {
            String favFormat = "COVER";
            // The last banner name in the array wins, not the largest: ["BANNER_3","BANNER_1"]
            // gives BANNER_1 and natureId 2, while an array with no banner keeps COVER and 1.
            for (int j = 0; j < jdiff_servers.length(); j++) {
                String formatName = jdiff_servers.getString(j);
                Logger.verbose("Available Cover Format : " + formatName);
                if (formatName.compareTo("BANNER_1") == 0) {
                    favFormat = "BANNER_1";
                    natureId = 2;
                }
                if (formatName.compareTo("BANNER_2") == 0) {
                    favFormat = "BANNER_2";
                    natureId = 3;
                }
                if (formatName.compareTo("BANNER_3") == 0) {
                    favFormat = "BANNER_3";
                    natureId = 4;
                }
            }


            List<VodItem> items = new ArrayList<VodItem>();
            for (int i = 0; i < jiteminfos.length(); i++) {
                JSONObject iteminfo = jiteminfos.getJSONObject(i);
                // i passes the item's position in the JSON array to parseVodFull.
                VodItem item = VodItem.parseVodFull(iteminfo, catKey, providerkey, null, 1, store, natureId, favFormat, iteminfo_type, i);
                items.add(item);
            }
            if (content != null) {
                content.setOffers(items);
            }
        } catch (JSONException e) {
            Logger.error("UpdateCategoriesTask", "json error while parsing highlights : " + e.getMessage());
        }
    }

    /**
     * Runs the request and storage synchronously and returns the subcategory Contents; null means
     * no JSON came back, while parse errors still return the list built so far.
     */
    public ArrayList loadCategories(String params) {
        ArrayList ret = new ArrayList();
        ApiClient httpRequ = ApiClient.getInstance();
        String url = null;
        // A null params requests the universe preview for key; otherwise params is a category id
        // whose articles are requested.
        if (params == null) {
            url = VodeUrls.getPreviewUniverseUrl(key);
        } else {
            url = VodeUrls.getArticlesUrl(params, key);
        }

        ContentStore store = ContentStore.getInstance(context);

        // get category

        JSONObject jCatLevel2 = httpRequ.getJson(context, url, true, false, null);
        if (jCatLevel2 == null) {
            ret = null;
        } else {
            try {
                JSONObject category = jCatLevel2.getJSONObject("response");
                String categoryId = category.getString("id");
                //Store category, return subcats if any
                if (category.getString("type").compareTo("CATEGORY") == 0) {

                    Content content = parseCategory(categoryId, category, store);
                    // check existence before save
                    if (store.findCategory(content.getKey()) == null) {
                        store.saveCategory(key, content.getTitle(), content.getName(), content.getSummary(), content.getKey(), 1, "noparent", content.getOrder(), content.getThumbnail(), content.getBannerType(), content.getBadge(), content.getFlag(), content.getMarker(), content.getLabel());
                        Logger.verbose("from level 0 we createCategory " + content.getTitle() + " / size = " + content.getOrder());
                    }

                }

                // categories is required: without it getJSONArray throws and the catch leaves the
                // Contents gathered so far, possibly none.
                JSONArray subcats = category.getJSONArray("categories");
                if (subcats.length() > 0) {
                    Logger.verbose("from level 1 we get " + subcats.length() + " subcat");
                    for (int i = 0; i < subcats.length(); i++) {
                        JSONObject subcat = subcats.getJSONObject(i);
                        // Only CATEGORY entries are stored and returned, so a response with two
                        // subcats of which one is another type yields a one-element list.
                        if (subcat.getString("type").compareTo("CATEGORY") == 0) {
                            Content content = parseCategory(subcat.getString("id"), subcat, store);

                            int level = 1;
                            String parent = "noparent";
                            // Universe requests store subcategories at level 1 under "noparent";
                            // article requests store them at level 2 under the requested
                            // category's id.
                            if (params != null) {
                                level = 2;
                                parent = categoryId;
                            }
                            // check existence before save
                            if (store.findCategory(content.getKey()) != null) {
                                store.updateCategory(key, parent, content, level, content.getOrder());
                                Logger.verbose("from level 1 we updateCategory " + content.getTitle() + " / size = " + content.getOrder());
                            } else {
                                store.saveCategory(key, content.getTitle(), content.getName(), content.getSummary(), content.getKey(), level, parent, content.getOrder(), content.getThumbnail(), content.getBannerType(), content.getBadge(), content.getFlag(), content.getMarker(), content.getLabel());
                                Logger.verbose("from level 1 we createCategory " + content.getTitle() + " / size = " + content.getOrder());
                            }
                            ret.add(content);

                        }
                    }
                }

            } catch (JSONException e1) {
                // Both handlers only log, so a partial non-null list still reaches the listener as
                // a success.
                e1.printStackTrace();
                if (e1.getMessage() != null && e1.getMessage().length() > 0) {
                    Logger.error("UpdateCategoriesTask", e1.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage() != null && e.getMessage().length() > 0) {
                    Logger.error("UpdateCategoriesTask", e.getMessage());
                }
            }
            Logger.verbose("set category as networkUpdated : " + params);
            // Runs whether or not parsing failed, and marks a cached category as viewed only when
            // params named one.
            if (params != null && CatalogCache.getInstance().getCategory(params) != null) {
                CatalogCache.getInstance().markCategoryViewed(params);
            }
        }

        return ret;
    }

    /**
     * Only params[0] is used; when SessionManager reports offline, null is returned and
     * handleResult reports failure.
     */
    protected ArrayList runInBackground(String... params) {
        super.doInBackground(params);
        ArrayList result = null;
        if (SessionManager.getInstance().isOnline()) {
            result = loadCategories(params == null || params.length <= 0 ? null : params[0]);
        }
        return result;
    }

    /**
     * Null becomes onFailure with the error_no_content string; a non-null list goes to the
     * listener with key as parentId, and the callback is handed over rather than called here.
     */
    protected void handleResult(ArrayList result) {
        super.onPostExecute(result);
        if (result == null) {
            Logger.error("ERROR no result after requesting categories");
            if (callback != null) {
                callback.onFailure(context.getResources().getString(R.string.error_no_content));
            }
        } else {
            if (listener != null) {
                listener.onCategoriesReady(result, key, forceRefresh, callback);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The execute arguments must be a String[] for this cast to succeed.
        return runInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((ArrayList) result);
    }

}
