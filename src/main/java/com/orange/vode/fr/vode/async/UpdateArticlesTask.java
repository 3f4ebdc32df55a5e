/*
 * Fetches article data from the server in one of three modes fixed at construction: a category
 * listing, a single article's details, or the herozone list. In listing mode it also saves the
 * categories it parses through ContentStore. doInBackground parses the JSON reply into VodItem
 * objects and, when the server replies with an error, stores its message and stack trace in
 * fields. onPostExecute reads those fields when the result is null. Otherwise it casts the
 * callback and listener to the types that match the mode and delivers the list or the single item.
 */
package com.orange.vode.fr.vode.async;

import android.content.Context;

import com.android.toolbox.Logger;
import com.android.toolbox.task.BaseTask;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.model.ContentStore;
import com.orange.vode.fr.vode.model.Content;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous Task to request articles to the server.
 */
public class UpdateArticlesTask extends BaseTask<String, Void, Object> {

  /**
   * Obtained once in the constructor; it is passed to every VodItem parser call and receives the
   * saved categories in listing mode.
   */
  ContentStore articleDao;

  /**
   * These values drive both switches; the listing case in doInBackground uses the literal 0, which
   * is the same value as MODE_LISTING.
   */
  private final static int MODE_LISTING = 0;
  private final static int MODE_DETAILED = 1;
  private final static int MODE_HEROZONE = 2;

  private int mode = 0;
  private int parentId = 0;
  private Content category;

  private Context context;
  private UpdateArticlesCallback callback;
  private ErrorCallback listener;

  /**
   * Filled by doInBackground from the server's error object and read by onPostExecute only when
   * the result is null; a null or empty message is replaced there by the PFS_UNAVAILABLE string.
   */
  private String errorMessage = null;
  private String stackTrace = null;

  private int retryCount =0;

  /**
   * Any mode other than 0, 1 or 2 matches no case, so doInBackground returns an empty list and
   * onPostExecute notifies nobody; the listener must also be of the type expected for the mode or
   * the cast in onPostExecute fails.
   */
  public UpdateArticlesTask(Context c, UpdateArticlesCallback callback,ErrorCallback e, int mode) {
    this.context = c;
    this.callback = callback;
    this.listener = e;
    this.mode = mode;

    articleDao = ContentStore.getInstance(context);
  }

  /**
   * Returns null to signal an error, a List of VodItem for the listing and herozone modes, or a
   * single VodItem for the detailed mode.
   */
  protected Object doInBackground(String... params) {

    super.doInBackground(params);
    Logger.verbose("UpdateArticlesTaskmode : " + mode);
    // When offline, no request is made and null is returned, so the callback receives the fallback
    // unavailable message.
    if (!SessionManager.getInstance().isOnline())
      return null;

    ApiClient client = ApiClient.getInstance();

    String url;
    List<VodItem> vodItems = new ArrayList<>();
    // Without a callback no request is sent and the empty list is returned; onPostExecute then has
    // no one to notify.
    if (callback != null) {
      switch (mode) {
        case 0: {
          // params[0] and params[1] are required here and are also passed to every parseVodFull
          // call below.
          url = VodeUrls.getArticlesUrl(params[0], params[1]);
          JSONObject response = client.request(context, url, true, false, null);
          Logger.verbose("REQUEST URL " + url);
          if (response == null) {
            return null;
          }
          // Error fields are stored only when the reply has an error and no response; a reply with
          // both is parsed normally.
          if (response.isNull("response") && !response.isNull("error")) {
            try {
              JSONObject error = response.getJSONObject("error");
              errorMessage = "";
              if (!error.isNull("message")) {
                errorMessage = error.getString("message");
              }
              if (!error.isNull("stackTrace")) {
                stackTrace = error.getString("stackTrace");
              }
            } catch (final JSONException e) {
              e.printStackTrace();
            }
            return null;
          }

          // Category parsing has its own try block, so a JSONException stops the remaining
          // categories but the article parsing below still runs.
          try {
            if (!response.isNull("response")) {
              List<Content> contents = new ArrayList<>();

              // universeId and the response's own id are passed to saveCategory for every category
              // saved.
              String universeId = response.getJSONObject("response").getString("universeId");
              String contentId = response.getJSONObject("response").getString("id");
              //Parsing categries from API
              JSONArray categories = response.getJSONObject("response").getJSONArray("categories");
              for (int c = 0; c < categories.length(); c++) {
                JSONObject ca = categories.getJSONObject(c);
                // URL and format of the last cover read, whatever its format
                String lastCoverUrl = "";
                String lastCoverFormat = "";
                // Each valid cover overwrites lastCoverUrl; for covers [COVER a, BANNER_1 b] the
                // result is lastCoverUrl b, coverURL a and cover169URL b.
                String coverURL = "";
                String cover169URL = "";
                String cover43URL = "";
                String cover3x5URL = "";

                if (!ca.isNull("covers")) {
                  JSONArray allCovers = ca.getJSONArray("covers");

                  for (int i = 0; i < allCovers.length(); i++) {
                    // Each cover has its own try block, so a malformed entry skips only that
                    // cover.
                    try {
                      JSONObject jsonCover = (JSONObject) allCovers.get(i);
                      if (!jsonCover.isNull("url") && !jsonCover.isNull("format")) {
                        lastCoverFormat = jsonCover.getString("format");
                        lastCoverUrl = jsonCover.getString("url");
                        if (lastCoverFormat.compareTo("COVER") == 0) {
                          coverURL = lastCoverUrl;
                        } else if (lastCoverFormat.compareTo("BANNER_1") == 0) {
                          cover169URL = lastCoverUrl;
                        } else if (lastCoverFormat.compareTo("BANNER_2") == 0) {
                          cover43URL = lastCoverUrl;
                        } else if (lastCoverFormat.compareTo("BANNER_3") == 0) {
                          cover3x5URL = lastCoverUrl;
                        }
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }
                }

                // Only entries of type CATEGORY are saved; a missing type throws and ends the
                // whole category loop.
                String catTye = ca.getString("type");
                if (catTye.compareTo("CATEGORY") == 0) {
                  int nbArticles = ca.getInt("nbArticles");
                  String nature = ca.getString("nature");

                  // Defaults to COVER unless highlights.favoriteCoverFormat is present.
                  String format = "COVER";
                  if (!ca.isNull("highlights")) {
                    if (!ca.getJSONObject("highlights").isNull("favoriteCoverFormat")) {
                      format = ca.getJSONObject("highlights").getString("favoriteCoverFormat");
                    }
                  }

                  //Save category type
                  if (articleDao.saveCategory(universeId, ca.getString("name"), lastCoverUrl, lastCoverFormat, ca.getString("id"), 2, contentId,
                          nbArticles, nature, format, cover169URL, cover43URL, cover3x5URL, coverURL) == null) {
                    // A failed save is only logged, and the loop goes on with the next category.
                    Logger.error("Add sub category error");
                  }
                }
              }
            }
          } catch (final JSONException e) {
            e.printStackTrace();
            if (e.getMessage() != null && e.getMessage().length() > 0) {
              Logger.error(e.getMessage());
            }
          } catch (final Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null && e.getMessage().length() > 0) {
              Logger.error(e.getMessage());
            }
          }

          // pertinence and bannerUrl are shared by the highlights and articles passes, and each
          // pass keeps the value it set last.
          int pertinence = 1;
          String bannerUrl = "COVER";
          JSONArray itemsHL = null;
          //Parse articles List
          try {
            //Recup nombre de contenus dans categorie
            Integer nbArticles = ((Integer) response.getJSONObject("response").get("nbArticles")).intValue();
            Logger.verbose("Available number of elements in this Category : " + nbArticles);

            // If highlights or its items are missing, the exception skips this pass and itemsHL
            // stays null, so the articles pass performs no de-duplication.
            itemsHL = response.getJSONObject("response").getJSONObject("highlights").getJSONArray("items");
            if (itemsHL.length() > 0) {
              //Identifier le format des covers disponibles
              JSONArray availableBanners = response.getJSONObject("response").getJSONObject("highlights").getJSONArray("availableCoverFormats");
              // A later matching format wins: ["BANNER_3","BANNER_1"] ends with bannerUrl BANNER_1
              // and pertinence 2; if no BANNER format is listed, the values stay COVER and 1.
              for (int i = 0; i < availableBanners.length(); i++) {

                String jsons = availableBanners.getString(i);
                Logger.verbose("Highlight Available Cover Format : " + jsons);

                if (jsons.compareTo("BANNER_1") == 0) {
                  bannerUrl = "BANNER_1";
                  pertinence = 2;
                }
                if (jsons.compareTo("BANNER_2") == 0) {
                  bannerUrl = "BANNER_2";
                  pertinence = 3;
                }
                if (jsons.compareTo("BANNER_3") == 0) {
                  bannerUrl = "BANNER_3";
                  pertinence = 4;
                }
              }

              for (int i = 0; i < itemsHL.length(); i++) {

                // Highlight items are parsed with flag 1 and index -1, whereas article items below
                // pass 0 and their own index.
                VodItem item = VodItem.parseVodFull(itemsHL.getJSONObject(i), params[0], params[1], null, 1, articleDao,
                        pertinence, bannerUrl, 1, -1);
                vodItems.add(item);

              }
            }
          } catch (final JSONException e) {
            // Highlight items added before the exception stay in vodItems.
            e.printStackTrace();

          } catch (final Exception e) {
            e.printStackTrace();

          }

          try {
            JSONArray items = response.getJSONObject("response").getJSONObject("articles").getJSONArray("items");
            // pertinence resets to 1, while bannerUrl keeps whatever the highlights pass set.
            pertinence = 1;

            if (items.length() > 0) {
              //Identifier le format des covers disponibles
              JSONArray availableBanners = response.getJSONObject("response").getJSONObject("articles").getJSONArray("availableCoverFormats");
              for (int i = 0; i < availableBanners.length(); i++) {

                String jsons = availableBanners.getString(i);
                Logger.verbose("Article Available Cover Format : " + jsons);

                if (jsons.compareTo("BANNER_1") == 0) {
                  bannerUrl = "BANNER_1";
                  pertinence = 2;
                }
                if (jsons.compareTo("BANNER_2") == 0) {
                  bannerUrl = "BANNER_2";
                  pertinence = 3;
                }
                if (jsons.compareTo("BANNER_3") == 0) {
                  bannerUrl = "BANNER_3";
                  pertinence = 4;
                }
              }



              for (int i = 0; i < items.length(); i++) {

                JSONObject ms = items.getJSONObject(i);

                VodItem item = VodItem.parseVodFull(ms, params[0], params[1], null, 1, articleDao,
                        pertinence, bannerUrl, 0, i);

                // An article whose id equals any highlight's id is skipped because it is already
                // in the list; each article is compared with every highlight.
                Boolean isAlreadyAdded = false;
                for (int q = 0; itemsHL != null && q < itemsHL.length(); q++) {
                  if (itemsHL.getJSONObject(q).getString("id").compareTo(ms.getString("id")) == 0) {
                    isAlreadyAdded = true;
                  }
                }
                if (!isAlreadyAdded) {
                  vodItems.add(item);
                }
              }
            } else {
              // With no articles and an error member, the same URL is requested again, its error
              // object is read, and vodItems becomes null so that the callback reports the error;
              // without an error member, only the highlight items are returned.
              if (!response.isNull("error")) {
                JSONObject error = client.request(context, url, true, false, null).getJSONObject("error");

                this.errorMessage = "";
                if (!error.isNull("message")) {
                  errorMessage = error.getString("message");
                }
                if (!error.isNull("stackTrace")) {
                  stackTrace = error.getString("stackTrace");
                }
                vodItems = null;
              }
            }

          } catch (final JSONException e) {
            // After an exception here, vodItems keeps every item added before it.
            e.printStackTrace();

          } catch (final Exception e) {
            e.printStackTrace();

          }

          if (parentId != 0 && vodItems != null) {
            vodItems = articleDao.getArticlesByCategory(category, parentId);
          }
          return vodItems;
        }


        case MODE_DETAILED:

          // The detailed mode needs three params.
          url = VodeUrls.getArticleDetailsUrl(params[0], params[1], params[2]);
          JSONObject response = client.request(context, url, true, false, null);

          try {
            VodItem vodItem = null;
            // With a response the item is parsed; with only an error, vodItem stays null, so
            // onPostExecute reports the stored message.
            if (!response.isNull("response")) {
              vodItem = VodItem.parseVod(response.getJSONObject("response"), null, null, null, -1, articleDao);
              //Restore seasonInfo
              VodItem cachedArticle = CatalogCache.getInstance().getArticle(params[0], vodItem.getPrimaryCatalogId());
              if (cachedArticle != null) {
                vodItem.setBookmarkId(cachedArticle.getBookmarkId());
              }
            } else if (!response.isNull("error")) {
              JSONObject error = response.getJSONObject("error");
              errorMessage = "";
              if (!error.isNull("message")) {
                errorMessage = error.getString("message");
              }
              if (!error.isNull("stackTrace")) {
                stackTrace = error.getString("stackTrace");
              }

            } else {
              // A reply with neither member gets this fixed message instead of the generic
              // fallback.
              errorMessage = "Error UpdateArticlesTask MODE_DETAILED";
            }
            return vodItem;

          } catch (final JSONException e) {
            e.printStackTrace();

          } catch (final Exception e) {
            e.printStackTrace();

          }

          // Reached only after an exception, which yields the fallback error.
          return null;

        case MODE_HEROZONE:

          // params[0] is used both in the URL and as a parseVod argument, next to the source
          // "herozone".
          url = VodeUrls.getArticlesHerozoneUrl(params[0]);
          response = client.request(context, url, true, false, null);

          if (response == null) {
            return null;
          }

          try {
            VodItem vodItem = null;
            if (!response.isNull("response")) {
              JSONArray items = response.getJSONObject("response").getJSONArray("items");
              // vodItem is overwritten on each pass, while the list collects every parsed item.
              for (int i = 0; i < items.length(); i++) {
                vodItem = VodItem.parseVod(items.getJSONObject(i), "herozone", null, params[0], -1, articleDao);
                vodItems.add(vodItem);
              }
            } else {
              // An error member triggers a second request to the same URL for the error details;
              // either branch sets vodItems to null so that the callback reports an error.
              if (!response.isNull("error")) {
                JSONObject error = client.request(context, url, true, false, null).getJSONObject("error");

                errorMessage = "";
                if (!error.isNull("message")) {
                  errorMessage = error.getString("message");
                }
                if (!error.isNull("stackTrace")) {
                  stackTrace = error.getString("stackTrace");
                }
                vodItems = null;
              } else {
                errorMessage = "Error UpdateArticlesTask HEROZONE";
                vodItems = null;
              }
            }
            return vodItems;

          } catch (final JSONException e) {
            // An exception mid-loop falls through to the return below with the items parsed so
            // far.
            e.printStackTrace();

          } catch (final Exception e) {
            e.printStackTrace();
          }

          return vodItems;
      }
    } else {
      Logger.verbose("NO CALLBACK !!");
    }
    return vodItems;
  }

  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    // An empty list is not null, so it takes the success path.
    if (result == null) {
      Logger.error("Error no result after requesting articles");
      if (errorMessage == null || errorMessage.length() == 0) {
        errorMessage = context.getResources().getString(R.string.PFS_UNAVAILABLE);
      }
      if (callback != null) {
        callback.onError(errorMessage, stackTrace, listener);
      }
    } else {
      if (callback != null) {
        try {
          // A callback or listener of the wrong type throws ClassCastException, which is only
          // printed, and no one is notified.
          switch (mode) {
            case MODE_LISTING:
              ((ArticlesListener) callback).onArticlesLoaded((List<VodItem>) result, (CategoryCallback) listener);
              break;
            case MODE_DETAILED:
              ((ArticleListener) callback).onArticleLoaded((VodItem) result, (ItemErrorCallback) listener);
              break;
            case MODE_HEROZONE:
              ((HerozoneListener) callback).onHerozoneLoaded((List<VodItem>) result, (ListCallback) listener);
              break;
          }
        } catch (ClassCastException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
