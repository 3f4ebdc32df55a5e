/*
 * Runs a bookmark request in the background and mirrors the outcome in the local ContentStore. The
 * integer passed to execute selects the mode: 0 lists all bookmarks, 1 adds the first entry of
 * items, and 2 deletes each entry of items. runInBackground calls buildResult only when
 * SessionManager reports online. deliverResult then sends a non-empty list to
 * listener.onBookmarkResult with the mode, or sends errorMessage and stackTrace to
 * onCatalogResult. Error details are written to fields during the background run and read back on
 * delivery.
 */
package com.orange.vode.fr.vode.async;

import android.content.Context;

import com.android.toolbox.Logger;
import com.android.toolbox.task.BaseTask;
import com.orange.vode.fr.vode.model.ContentStore;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkTask extends BaseTask {

	/**
	 * Gets the outcome in deliverResult; the callback given to the constructor is handed on to it
	 * unchanged.
	 */
	private CatalogListener listener;

	private Context context;

	/**
	 * Request kind taken from the first execute parameter (0 list, 1 add, 2 delete); it is also
	 * sent back as the request code on success.
	 */
	private int mode =0;

	private ContentStore catalogDatabase;

	/**
	 * Set during the background run, either from the server error object or as a fixed text, and
	 * reported when the result is null or empty.
	 */
	private String errorMessage = null;

	/**
	 * Server-provided trace, set only when the error object carries one.
	 */
	private String stackTrace = null;

	private TextCallback callback;



	/**
	 * Articles to add, where only index 0 is read, or articles to delete; CatalogCache passes null
	 * for list mode.
	 */
	private List items;

	public BookmarkTask(final Context pContext, final CatalogListener listener,
			final TextCallback callback, final List items) {
		super();
		this.context = pContext;
		this.listener = listener;
		this.callback=callback;
		this.items=items;


		catalogDatabase = ContentStore.getInstance(context);
	}

	/**
	 * Performs the request chosen by mode and returns the affected articles, or null when an error
	 * was reported; a failed add leaves an empty list instead.
	 */
	private List buildResult() {

		ApiClient api = ApiClient.getInstance();

		List<VodItem> catalogArticles = new ArrayList<VodItem> ();
		JSONObject response;

		ContentStore db=ContentStore.getInstance(context);

		String url = VodeUrls.getBookmarkUrl();


		switch (mode) {


			case 0:

				// Mode 0 fetches the whole bookmark list with no parameters.
				response = api.request(context, url, true, true, null);


				try {
					// An error object turns the result into null, so deliverResult takes the error
					// path with the server's message.
					if (!response.isNull("error")) {
						JSONObject error = response.getJSONObject("error");

						if (!error.isNull("message")) {
							errorMessage = error.getString("message");
						}
						if (!error.isNull("stackTrace")) {
							stackTrace = error.getString("stackTrace");
						}
						catalogArticles = null;


					} else {
						JSONObject jsonResponse = response.getJSONObject("response");
						JSONArray jsonArticles = jsonResponse.getJSONArray("normal");



							// Local bookmark ids are wiped before the loop, so afterwards the
							// store holds only the bookmarks in this response.
							if(jsonArticles != null  ) {
								db.clearAllBookmarks();
								
							}
							// Declared inside the loop: an entry without a bookmarkId keeps a null
							// id.
							for (int i = 0; i < jsonArticles.length(); i++) {
								String bookmarkId = null;
								
								JSONObject jsonArticle = jsonArticles.getJSONObject(
										i).getJSONObject("article");
								if ( !jsonArticles.getJSONObject(i).isNull("bookmarkId") ) {
									bookmarkId = jsonArticles.getJSONObject(
											i).getString("bookmarkId");
								}

		
								
								// Parsed with no catalog context (the null and -1 arguments)
								// against the shared store.
								VodItem article = VodItem.parseVod(jsonArticle,null,
										null, null, -1, catalogDatabase);

								article.setBookmarkId(bookmarkId);								
								catalogArticles.add(article);

								String articleId = article.getId();
								
										// An article already in the store only has its bookmarkId
										// field updated; an unknown one is saved whole so the
										// bookmark still exists locally.
										if(db.findArticle(articleId, article.getPrimaryCatalogId()) != null){
											Logger.info("Bookmark this article " + article.getDisplayName());
											db.updateArticleField(articleId, article.getPrimaryCatalogId(), bookmarkId, "bookmarkId");
										} else {
											Logger.error("Bookmark does not exist article " + article.getDisplayName());
											db.saveArticle(
													article.getDisplayName(),
												    article.getId(),
												    article.getTitle2(),
												    article.getProductionDate(),
												    article.getDuration(),
												    article.getRank(),
	    
													article.getSynopsis(),
													 article.getSubtitle(),
												    article.getPertinence(),
												    article.getProvider(),
												    article.getMinimalPrice(),
												    article.getCoverUrl(),
												    article.getBadge(),
												    article.getFlag(),
												    article.getMarker(),
													article.getCatalogType(),
												    article.getVideoType(),
												    article.getVideoLanguageVersion(),
													article.getKind(),
	
												    article.getProductionCountries(),
												    article.getDirectors(),
												    article.getActors(),
												    article.getAuthors(),
													article.getLongSummary(),
	
													article.getVodmArticleMovies(),
													article.getSeasonId(),
													article.getBookmarkId(),
													article.getEpisodeCount(),
													article.getEpisodeNumber(),
													article.getCatalogStartDate(),
													article.getCatalogEndDate(),
													-1,
													article.getDisplayName2(),
													article.getPrimaryCatalogId(),
													article.getUniverseId(), 
													article.getGroupIds(), 
													-1, 
													article.getTrailers(),
													article.getMasters(),
													article.getLink(),
													article.getHref(),
													article.getCount(),
													article.getDeviceList());
	
								}
						}
					}
				} catch (Exception e) {
					// The partial result is dropped so the failure is reported; the cleared
					// bookmarks stay cleared.
					e.printStackTrace();
					errorMessage="undefined error. Cannot get bookmark ";
					Logger.error(errorMessage);
					catalogArticles = null;

				}
				break;
			// Mode 2 sends one request per item, to the bookmark URL suffixed with that item's
			// bookmarkId, using request kind 2.
			case 2:
				for (VodItem item : (List<VodItem>)items) {
					String urlBookmark = url+"/"+item.getBookmarkId();

					response = api.request(context, urlBookmark, true, true, null,
							2,null);


					try {

						// With no response, an error object nulls the result and the break ends
						// the loop, so the remaining items are not sent; with no error object the
						// item is just skipped.
						if (response.isNull("response")) {
							if (!response.isNull("error")) {

								JSONObject error = response.getJSONObject("error");

								if (!error.isNull("message")) {
									errorMessage = error.getString("message");
									Logger.error(errorMessage);
								}
								if (!error.isNull("stackTrace")) {
									stackTrace = error.getString("stackTrace");
									Logger.error(stackTrace);
								}
								catalogArticles = null;
								break;
							}


						} else {
							JSONObject jsonResponse = response.getJSONObject("response");
							// Only a result string equal to true, ignoring case, counts as
							// deleted. Only those items are returned, so deleting 3 items where 1
							// succeeds yields a one-item list.
							if ((!jsonResponse.isNull("result")) && jsonResponse.getString("result").compareToIgnoreCase("true") == 0 ) {
								Logger.verbose("Delete bookmark "+item.getDisplayName()+" succeed");
								db.clearBookmark(item.getId(),item.getPrimaryCatalogId());
								catalogArticles.add(item);

							}

						}
					} catch (JSONException e) {

						// A JSON problem skips just this item, while any other exception nulls the
						// result and aborts the remaining deletions.
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();

						errorMessage="undefined error. Cannot delete bookmarkid ";
						Logger.error(errorMessage);
						catalogArticles = null;
						break;
					}
				}
				break;
			case  1:
				// Mode 1 builds form pairs from the first item's id and primary catalog; a
				// Content-Type pair travels in the same list.
				List<NameValuePair> addBookmarkParams = new ArrayList<NameValuePair>(2);
				addBookmarkParams.add(new BasicNameValuePair("articleId",((VodItem)items.get(0)).getId()));
				addBookmarkParams.add(new BasicNameValuePair("catalogId",((VodItem)items.get(0)).getPrimaryCatalogId()));
				addBookmarkParams.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));

				response = api.request(context, url, true, true, addBookmarkParams,
						1,null);

				try {
					// Success needs a non-null bookmarkId and a true boolean result. The item then
					// gets the new id in memory and in the store, and the break skips the error
					// lines below.
					if (!response.isNull("response")) {
						JSONObject jsonResponse = response.getJSONObject("response");
						if (!jsonResponse.isNull("bookmarkId") && !jsonResponse.isNull("result") && jsonResponse.getBoolean("result") ) {
							((VodItem)items.get(0)).setBookmarkId(jsonResponse.getString("bookmarkId"));
							db.updateArticleField (((VodItem)items.get(0)).getId(), ((VodItem)items.get(0)).getPrimaryCatalogId(), ((VodItem)items.get(0)).getBookmarkId(), "bookmarkId");
							catalogArticles = items;
							break;
						}
					}

				} catch (JSONException e1) {

					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Reached on every unsuccessful add, including caught exceptions; catalogArticles
				// is still the empty list, which deliverResult treats as a failure.
				errorMessage = "undefined error. Cannot add bookmark " + ((VodItem)items.get(0)).getDisplayName();
				Logger.error(errorMessage);
				break;

		}
		return catalogArticles;
	}

	/**
	 * When offline, mode stays at its initial 0 and null is returned, so delivery takes the error
	 * path with errorMessage still null.
	 */
	protected List runInBackground(Integer... params) {
		super.doInBackground(params);
		List result = null;
		if (SessionManager.getInstance().isOnline()) {

			mode = params[0];

			result = buildResult();
		}
		return result;
	}

	protected void deliverResult(List result) {
		super.onPostExecute(result);
		// An empty list is treated as a failure in the same way as null.
		if (result!=null && result.size() != 0) {

			if (listener != null) {
				listener.onBookmarkResult (result,mode,callback);
			}
		} else {
			Logger.error("Error no result after requesting bookmarks");
			listener.onCatalogResult (errorMessage,stackTrace,callback);
		}
	}

	/**
	 * The untyped task hooks bridge to the typed methods; the cast needs the runtime array to be
	 * an Integer[], as CatalogCache builds it.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List) result);
	}

}
