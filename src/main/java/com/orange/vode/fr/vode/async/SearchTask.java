/*
 * Runs either a word-completion search or an article search in the background and reports the
 * outcome to a listener chosen by searchType. For type 0, fetchResults collects completion strings
 * into the returned list. For type 1, it sorts parsed items into three fields and returns an empty
 * list. deliverResults reads those fields on the main thread. It also casts the listener and the
 * callback to the word or article variants, so the caller must pass matching types.
 */
package com.orange.vode.fr.vode.async;

import android.content.Context;

import com.android.toolbox.Logger;
import com.android.toolbox.task.BaseTask;
import com.orange.vode.fr.vode.model.ContentStore;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTask extends BaseTask {

	private String query;
	/**
	 * 0 selects word completion and 1 selects article search. Any other value makes no request and
	 * calls no listener method.
	 */
	private int searchType = 0;

	private SearchListener listener;
	private Context context;
	private ProgressCallback callback;
	private ContentStore dataManager;

	public SearchTask(Context ctx, SearchListener listener, int type, ProgressCallback callback) {
		this.context = ctx;
		this.listener = listener;
		this.callback = callback;
		searchType = type;
		dataManager = ContentStore.getInstance(context);
	}

	/**
	 * Filled during an article search and handed to the listener in deliverResults. The returned
	 * list stays empty in that mode.
	 */
	List<VodItem> articles = new ArrayList<VodItem>();
	List<VodItem> svodResults = new ArrayList<VodItem>();
	List<VodItem> estResults = new ArrayList<VodItem>();

	/**
	 * params[0] is the typed text for completion or the query for an article search. A null return
	 * signals failure to deliverResults.
	 */
	protected List fetchResults(String... params) {
		super.doInBackground(params);
		ApiClient apiClient = ApiClient.getInstance();
		JSONObject json;
		String request = "";
		List results = new ArrayList();
		switch (searchType) {
		case 0:
			request = VodeUrls.getSearchCompletionUrl(params[0]);
			json = apiClient.requestJsonRaw(context, request, false, false, null);

			try {
				Logger.verbose("TRACSEARCH search completion return : " + json.toString());
				JSONArray dictionary = json.getJSONArray("results");
				for (int index = 0; index < dictionary.length(); index++) {
					JSONObject word = dictionary.getJSONObject(index);
					Logger.error(word.getString("value"));
					results.add(word.getString("value"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 1:
			query = params[0];
			request = VodeUrls.getSearchResultUrl(query);
			Logger.verbose("TRACSEARCH search articles request : " + request);
			json = apiClient.requestJson(context, request, false, false, null);
			try {
				Logger.verbose("TRACSEARCH search articles return : " + json.toString());
				JSONArray responses = null;

				if (!json.isNull("response")) {
					responses = json.getJSONArray("response");
				}
				// This default is used until a response entry names its own catalog id. A named id
				// then carries over to later entries that have no catalog.
				String catalogType = "2424VIDEO";
				for (int i = 0; i < responses.length(); i++) {
					if (!responses.getJSONObject(i).isNull("catalog")) {
						String CATALOG_TYPE = responses.getJSONObject(i).getJSONObject("catalog").getString("id");
						if (CATALOG_TYPE != null && CATALOG_TYPE.length() > 0) {
							catalogType = CATALOG_TYPE;
						}
					}
					if (!responses.getJSONObject(i).isNull("results")) {
						JSONArray resultArray = responses.getJSONObject(i).getJSONArray("results");
						for (int j = 0; j < resultArray.length(); j++) {
							VodItem vod = VodItem.parseVod(resultArray.getJSONObject(j), null, null, null, 1, dataManager);
							// Items whose catalog type differs from the entry's catalog, compared
							// case-insensitively, are dropped. For example, under an entry with
							// catalog SVODLBPLAY, an item typed ESTTVQW is skipped. Matching items
							// go to the svod list, the est list, or articles for any other
							// catalog.
							if (catalogType.equalsIgnoreCase(vod.getCatalogType())) {
								if (catalogType.equalsIgnoreCase("SVODLBPLAY")) {
									svodResults.add(vod);
								} else if (catalogType.equalsIgnoreCase("ESTTVQW")) {
									estResults.add(vod);
								} else {
									articles.add(vod);
								}
							}
						}
					} else {
						// An entry without results sets the return to null. deliverResults then
						// treats the whole search as failed, even if other entries filled the
						// lists.
						results = null;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Any parse failure yields null and is reported as a failed search. This includes
				// a missing response array, which leaves responses null and throws in the loop.
				results = null;
			} catch (Exception e) {
				e.printStackTrace();
				results = null;
			}
			break;
		}
		return results;
	}

	/**
	 * A null result goes to the failure callback for the current type, carrying the query for
	 * article searches. Otherwise the word listener gets the completion list, or the article
	 * listener gets articles, then estResults and svodResults in that order.
	 */
	protected void deliverResults(List results) {
		super.onPostExecute(results);
		if (results == null) {
			Logger.error("Error no search results found");
			switch (searchType) {
			case 0:
				((WordSearchListener) listener).onWordSearchFailed(searchType, (ListProgressCallback) callback);
				break;
			case 1:
				((ArticleSearchListener) listener).onSearchFailed(query, searchType, (HighlightsCallback) callback);
				break;
			}
		} else if (listener != null) {
			switch (searchType) {
			case 0:
				Logger.verbose("Word search number of results : " + results.size());
				((WordSearchListener) listener).onWordsFound(results, (ListProgressCallback) callback);
				break;
			case 1:
				((ArticleSearchListener) listener).onArticlesFound(articles, estResults, svodResults, (HighlightsCallback) callback, query);
				break;
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchResults((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResults((List) result);
	}

}
