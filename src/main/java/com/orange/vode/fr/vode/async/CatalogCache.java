/*
 * Process-wide singleton, created by init and fetched by getInstance, that answers catalog queries
 * from memory first, then from the ContentStore database. When neither has the data, it starts
 * background tasks (BookmarkTask, UpdateArticlesTask, SearchTask, CategoryUpdateTask) with itself
 * as the listener. The listener methods mostly forward results to the caller's callback, sometimes
 * storing them first. catCache maps category ids to Content and articleCache maps article ids to
 * VodItem. loadLevelOneCategories drops cached and stored categories and articles once
 * refreshInterval has passed while online.
 */
package com.orange.vode.fr.vode.async;

import android.content.Context;

import com.android.toolbox.Logger;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.Content;
import com.orange.vode.fr.vode.model.ContentStore;
import com.orange.vode.fr.vode.model.Group;
import com.orange.vode.fr.vode.model.ItemGroup;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.auth.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CatalogCache implements ArticleListener, HerozoneListener,
		ArticlesListener, CatalogListener, CategoryUpdateListener,
		ArticleSearchListener, WordSearchListener, UpdateArticlesCallback {

	/**
	 * Single instance: getInstance throws until init has run, and later init calls keep the first
	 * context.
	 */
	private static CatalogCache instance;

	/**
	 * Built lazily by getCatalog and afterwards holds whichever catalog group was created last
	 * there.
	 */
	private Group catalog;

	private Context context;

	private ContentStore database;
	/**
	 * Category id to Content; filled by getCategory and markCategoryViewed, and emptied by the
	 * timed refresh in loadLevelOneCategories.
	 */
	private Map catCache;
	/**
	 * Article id to VodItem; entries are only added by cacheArticle and are never replaced or
	 * removed.
	 */
	private Map articleCache;

	/**
	 * Time of the last forced refresh, from System.currentTimeMillis; it stays 0 until the first
	 * refresh.
	 */
	private static long lastRefreshTime = 0;
	// Minimum delay in milliseconds before the cached categories and articles are dropped
	private final int refreshInterval = 889032704;

	private CatalogCache(final Context context) {

		this.catCache = new HashMap();

		this.articleCache = new HashMap();
		this.context = context;
		database = ContentStore.getInstance(context);
	}

	public static CatalogCache getInstance() {
		if (instance == null) {
			throw new IllegalStateException(CatalogCache.class.getSimpleName()
					+ " should be initialized");
		}
		return instance;
	}
	
	public static void init(final Context ctx) {
		if(instance == null) {
			instance=new CatalogCache(ctx);
		}
	}
	/**
	 * Reads straight from the database rather than articleCache. SEASON items get their episodes
	 * loaded onto them before they are returned.
	 */
	public VodItem getArticle(final String articleId,
							   String catalogId) {
		VodItem article = database.findArticle(articleId, catalogId);
		if (article != null) {
			if (article.getSourceId() != null && article.getSourceId().compareTo("SEASON") == 0) {
				database.loadEpisodes(article);

			}
		}
		return article;
	}

	/**
	 * Scans the catalog's elements first. On a miss it falls back to findUniverseByName and adds
	 * any universe found to the catalog, so later scans find it in memory.
	 */
	public ItemGroup getUniverse(final String universeName) {
		Logger.verbose("Search catalog universe in cache :" + universeName);

		Group catalog = getCatalog();
		Iterator iterator = catalog.getElements().iterator();
		ItemGroup result = null;
		while (iterator.hasNext()) {
			result = (ItemGroup) iterator.next();
			if (result.equals(universeName)) {
				return result;
			}
		}

		Logger.verbose("Search catalog universe in db");
		result = database.findUniverseByName(universeName);
		if (result !=null) {
			Logger.verbose("add catalog universe " + result.getName());
			catalog.addElement(result);

		} else {
			Logger.error("catalog universe : " + universeName + " is null");
		}
		return result;
	}

	/**
	 * Returns the stored category if there is one; otherwise it creates one titled after the item
	 * and saves it under parentId. The new in-memory Content is returned, not a reloaded one.
	 */
	public Content getOrCreateCategory(VodItem articleCategory,
									 String parentId) {
		Content cat = null;

		String catId = articleCategory.getId();
		cat = database.findCategory(catId);

		if (cat == null) {
			cat = new Content(articleCategory.getDisplayName(),
					articleCategory.getDisplayName(), catId);
			String highLightUrl = "";
			String bannerType = "COVER";
			String banner1URL = "";
			String banner2URL = "";
			String banner3URL = "";
			String coverURL = "";
			// Banner priority is marker, then flag, then badge, then cover, and only the chosen
			// URL is filled. For example, an item with a flag and a cover saves BANNER_2 with only
			// banner2URL set. With none of them, it saves COVER with empty URLs.
			if (articleCategory.getMarker() != null) {
				banner3URL = articleCategory.getMarker();
				highLightUrl = banner3URL;
				bannerType = "BANNER_3";
			} else if (articleCategory.getFlag() != null) {
				banner2URL = articleCategory.getFlag();
				highLightUrl = banner2URL;
				bannerType = "BANNER_2";
			} else if (articleCategory.getBadge() != null) {
				banner1URL = articleCategory.getBadge();
				highLightUrl = banner1URL;
				bannerType = "BANNER_1";
			} else if (articleCategory.getCoverUrl() != null) {
				coverURL = articleCategory.getCoverUrl();
				highLightUrl = coverURL;
				bannerType = "COVER";
			}

			ContentStore.getInstance(context).saveCategory(parentId, cat.getTitle(),
					highLightUrl, bannerType, cat.getKey(), 1,
					"noparent", 0,
					"",cat.getBannerType(),
					banner1URL, banner2URL, banner3URL, coverURL );
		}

		return cat;
	}

	/**
	 * Loads from the database only while the item has no episodes and stores them on the item, so
	 * repeat calls are served from memory.
	 */
	public List getEpisodes(VodItem catalogArticle) {
		List episodes;
		if (catalogArticle.getEpisodes().isEmpty()) {
			Logger.info("Get episodes from db for season "
					+ catalogArticle.getDisplayName());
			episodes = new ArrayList();
			episodes = database.loadEpisodes(catalogArticle);
			catalogArticle.setEpisodes(episodes);
		}
		return catalogArticle.getEpisodes();
	}


	@Override
	public void onWordSearchFailed(final int errorCode,
			final ListProgressCallback callback) {
		callback.onProgress(null, errorCode);
	}

	/**
	 * Mode 0 of BookmarkTask; the list comes back through onBookmarkResult case 0.
	 */
	public void loadBookmarks(final Context context,
			final ListMessageCallback callback) {
		Logger.info("Get all bookmarks");
		new BookmarkTask(context, this, callback, null)
				.execute(new Integer[] { 0 });
	}


	/**
	 * The single item is wrapped in a list because BookmarkTask mode 1 reads index 0.
	 */
	public void addBookmark(final Context context, final VodItem pArticle,
			final ItemCallback callback) {
		Logger.info("Add bookmark " + pArticle.getDisplayName());
		List<VodItem> items = new ArrayList<VodItem>();
		items.add(pArticle);
		new BookmarkTask(context, this, callback, items)
				.execute(new Integer[] { 1 });
	}

	/**
	 * Does nothing when getCategory finds no category. The callback fires first with the cached
	 * variants; in mode 0 it stops there if they are non-empty, and otherwise it fires a second
	 * time with the database list.
	 */
	public void loadCategoryArticles(final Context context,
			final String categoryId, final CategoryCallback callback,
			final int mode, final boolean isPinned) {

		Content cat = getCategory(categoryId);
		List result;
		if (cat != null) {
			Logger.verbose("has cache - Update articles from cache for category");
			callback.onCategoriesLoaded(cat.getVariants(), cat);

			if (!cat.getVariants().isEmpty() && mode == 0) {
				return;
			}

			result = new ArrayList();

			result = database.getArticlesByCategory(cat, mode);

			Logger.verbose("has cache - category " + categoryId + " ("
					+ cat.getTitle() + ") is updated from db with  : "
					+ result.size() + " articles");

			// Only mode 0 results become the category's variants, so other modes never overwrite
			// the default list.
			if (mode == 0) {
				cat.setVariants(result);
			}
			callback.onCategoriesLoaded(result, cat);
		}
	}

	/**
	 * Answers with the universe's alternates, cached or loaded from the database, with the flag
	 * true. It also clears the stored hero zone and starts UpdateArticlesTask kind 2, whose result
	 * reaches onHerozoneLoaded and is forwarded with the flag false.
	 */
	public void loadHerozoneArticles(final Context context,
			final String universeName, final ListCallback callback) {
		List result;
		Logger.verbose("Search catalog universe in cache");
		ItemGroup universe = getUniverse(universeName);

		if (universe == null) {
			Logger.error("Cannot retrieve herozone articles. Universe "
					+ universeName + " does not exist");

		} else {

			if (universe.getAlternates().isEmpty()) {
				Logger.info("Update Herozone articles from db for universe "
						+ universeName);

				result = new ArrayList();

				result = database.getArticlesByHeroZone(universeName);

				universe.setAlternates(result);
			} else {
				Logger.info("Update Herozone articles from cache for universe "
						+ universeName + " list:" + universe.getAlternates());
			}

			database.clearHeroZone(universeName);

			Logger.info("Update articles by network request for universe "
					+ universeName);
			new UpdateArticlesTask(context, this, callback,
					2).execute(new String[] { universeName });

			callback.onListLoaded(universe.getAlternates(), true);
		}
	}

	public void loadUniverseCategories(final Context context,
			final String universeName, final HighlightsCallback callback) {
		new SearchTask(context, this, 1, callback)
				.execute(new String[] { universeName });

	}

	/**
	 * Hands a fresh copy of the category's highlighted articles from the database to onListFailed;
	 * nothing is called for an unknown category.
	 */
	public void loadCachedArticles(final Context context,
			final String categoryId, final ListFailureCallback pinnedListCallback) {
		Content cat = getCategory(categoryId);
		if (cat != null) {
			List<VodItem> cached = database.getHighlightedArticles(cat);
			List<VodItem> children = new ArrayList<VodItem>();
			for (VodItem child : cached) {
				children.add(child);
			}

			pinnedListCallback.onListFailed(children);
		}
	}

	public void loadCategoryTree(final Context context,
			final String universeName, final ListProgressCallback callback) {
		new SearchTask(context, this, 0, callback)
				.execute(new String[] { universeName });
	}

	/**
	 * Uses the stored item only if it is complete: a VIDEO needs a long summary and a SEASON needs
	 * at least one episode, which getArticle has already loaded. A missing or incomplete item
	 * starts UpdateArticlesTask kind 1 with id, type and catalog.
	 */
	public void loadArticleDetails(final Context context,
			final String articleId, final String articleType,
			final String catalogId,
			ItemErrorCallback getArticleListener) {
		VodItem article = getInstance().getArticle(articleId, catalogId);

		if (article != null
				&& (("VIDEO".equalsIgnoreCase(article.getSourceId())
						&& (article.getLongSummary() != null)) || (("SEASON"
						.equalsIgnoreCase(article.getSourceId())
						&& (article.getEpisodes().size() > 0))))) {
			Logger.info("get article in cache : " + articleId);
			getArticleListener.onItemReady(article);

		} else {
			Logger.info("Update article details by network request for "
					+ articleId);
			new UpdateArticlesTask(context, this, getArticleListener,
					1).execute(new String[] { articleId,
					articleType, catalogId });
		}

	}

	/**
	 * Mode 2 sends one delete request per article; only the ones the server confirmed reach
	 * onBookmarkResult.
	 */
	public void deleteBookmarks(Context context, List<VodItem> articles,
			ListTextCallback getDeleteBookmarkListener) {
		Logger.info("delete bookmarks ");
		new BookmarkTask(context, this, getDeleteBookmarkListener, articles)
				.execute(new Integer[] { 2 });
	}

	@Override
	public void onArticleLoaded(VodItem article, ItemErrorCallback callback) {
		callback.onItemReady(article);
	}

	@Override
	public void onSearchFailed(final String universeId, final int errorCode,
			final HighlightsCallback callback) {
		callback.onProgress(universeId, errorCode);
	}

	public synchronized void loadLevelOneCategories(final String universeName,
			final CategoriesCallback callback) {
		Logger.debug("universeName:" + universeName);
		List result;
		ItemGroup universe = getUniverse(universeName);
		if (universe == null) {
			Logger.error("Cannot load level 1 categories. Universe "
					+ universeName + " does not exist");
			callback.onFailure(context.getResources().getString(R.string.error_no_content));
			return;
		}

		// On WiFi or mobile data, once more than refreshInterval has passed since lastRefreshTime,
		// the universe entries, the stored categories and articles, and catCache are all dropped
		// so the steps below reload them.
		if ( (SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_CONNECTED
				||SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_WIFI)
				&& ((System.currentTimeMillis() - lastRefreshTime) > refreshInterval)){

			universe.setEntries(new ArrayList());

			database.clearCategories();
			database.clearArticles();
			catCache.clear();

			lastRefreshTime = System.currentTimeMillis();
		}
		// Sources are tried in order: in-memory entries, then root categories from the database,
		// then CategoryUpdateTask with the root flag true.
		if (universe.getEntries().isEmpty()) {
			Logger.info("Update level 1 categories by db for Catalog universe "
					+ universe.getName());

			result = new ArrayList();

			result = database.getRootCategories(universeName);

			if (!result.isEmpty()) {
				universe.setEntries(result);
				Logger.info("Update level 1 categories by DB for Catalog universe "
						+ universe.getName());
				callback.onListCategories(universe.getEntries(), universeName);
			} else {
				Logger.info("Update level 1 categories by network request for Catalog universe "
						+ universe.getName());
				new CategoryUpdateTask(context, this, callback, universe.getName(), true).execute(new String[0]);
			}
		} else {
			Logger.info("Update level 1 categories by cache for Catalog universe "
					+ universe.getName());
			callback.onListCategories(universe.getEntries(), universeName);
		}

	}

	@Override
	public void onError(final String errorCode, final String errorMessage,
			final ErrorCallback callback) {
		callback.onError(errorCode);
	}

	/**
	 * Forwards only the first argument, which is the error message when BookmarkTask calls it; the
	 * stack trace is not passed on.
	 */
	@Override
	public void onCatalogResult(final String errorCode,
			final String errorMessage, final TextCallback callback) {
		callback.onMessage(errorCode);
	}


	/**
	 * A category marked viewed (duration 1 from markCategoryViewed) is answered from its stored
	 * subcategories, with null instead of an empty list. Otherwise CategoryUpdateTask fetches it
	 * with the root flag false.
	 */
	public synchronized void loadCategoryDetails(String universe,
			final String idCat,
			final CategoriesCallback getCategoryListener) {
		List result;
		Content category = getCategory(idCat);


		if (category != null && category.getDuration() == 1) {

			Logger.verbose("getCategoryDetails :  " + category.getKey() + " by cache");

			result = database.getSubCategories(category);

            if (result !=null && !result.isEmpty()) {

                getCategoryListener.onListCategories(result, universe);
            } else {
                getCategoryListener.onListCategories(null, universe);

            }

		} else {
			Logger.info("Update categorie : " + idCat
					+ "  by network request for Catalog universe " + universe);

			new CategoryUpdateTask(context, this, getCategoryListener, universe, false)
					.execute(new String[] { idCat });

		}
	}

	/**
	 * The request code is BookmarkTask's mode and decides which type the callback is cast to, so a
	 * caller must supply the matching type, for example ItemCallback for mode 1, or the cast
	 * throws.
	 */
	@Override
	public void onBookmarkResult(final List articles, final int requestCode,
			final TextCallback callback) {
		switch (requestCode) {
		case 0:
			((ListMessageCallback) callback).onListReady(articles);
			break;
		case 1:
			((ItemCallback) callback).onItemLoaded((VodItem) articles.get(0));
			break;
		// Mode 2 also clears each confirmed item in the store before handing the list to the
		// callback.
		case 2:
			for (VodItem item : (List<VodItem>)articles) {
				ContentStore.getInstance(context).clearBookmark(item.getBookmarkId(),item.getPrimaryCatalogId() );
			}

			((ListTextCallback) callback).onListText(articles);
			break;
		}
	}

	/**
	 * Looks up the category by the first article's getGroupIds value and replaces its variants
	 * with the whole list. An empty list or an unknown category reaches no callback.
	 */
	@Override
	public void onArticlesLoaded(List articles, CategoryCallback itemCallBack) {
		if (!articles.isEmpty()) {
			Logger.info("Update articles onGetArticlesComplete "
					+ ((VodItem)articles.get(0)).getGroupIds());
			
			Content cat = getCategory(((VodItem)articles.get(0)).getGroupIds());

			if (cat != null) {
				cat.setVariants(articles);

				itemCallBack.onCategoriesLoaded(cat.getVariants(), cat);
			}
		}
	}

	@Override
	public void onHerozoneLoaded(List list, ListCallback listener) {
		listener.onListLoaded(list,false);

	}

	@Override
	public void onWordsFound(List list,
			ListProgressCallback callback) {
		callback.onListProgress(list);

	}

	/**
	 * Non-empty root lists are stored as the universe's entries so loadLevelOneCategories can
	 * serve them from memory next time; other lists are only forwarded.
	 */
	@Override
	public void onCategoriesReady(List categories, String universeName, boolean isRootCatagories, CategoriesCallback callback) {
		Logger.debug("universeName:" + universeName);
		if (!categories.isEmpty() && isRootCatagories) {
			ItemGroup universe = getUniverse(universeName);
			universe.setEntries(categories);
		}
		callback.onListCategories(categories, universeName);
	}

	@Override
	public void onArticlesFound(List articles, List sub, List epg,
			HighlightsCallback callback, String searchString) {

		callback.onHighlightsLoaded(articles, sub, epg, searchString);
	}

	/**
	 * On first use, makes sure three catalogs and their universes exist in the database. The field
	 * keeps the last one created, and later calls return it without touching the database.
	 */
	public Group getCatalog() {
		if (catalog == null) {
			catalog = database.findOrCreateCatalog("2424VIDEO");
			database.findOrCreateUniverse("2424VIDEO",
					"vod");

			catalog = database.findOrCreateCatalog("SVODLBPLAY");
			database.findOrCreateUniverse("SVODLBPLAY",
					"lbplay");

			catalog = database.findOrCreateCatalog("ESTTVQW");
			database.findOrCreateUniverse("ESTTVQW",
					"achat");

		}

		return catalog;
	}


	/**
	 * The first write wins: an existing entry for the same id is kept.
	 */
	public void cacheArticle(VodItem vodItem) {

		if (!articleCache.containsKey(vodItem.getId())) {
			articleCache.put(vodItem.getId(), vodItem);
		}
	}

	/**
	 * True only after markCategoryViewed has set duration 1 on the category.
	 */
	public synchronized boolean isCategoryLoaded(final String categoryId) {

		final Content cachedCategory = getCategory(categoryId);

		if (cachedCategory != null && cachedCategory.getDuration() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Checks memory first, then the database. Only categories that are found are cached, so an
	 * unknown id goes to the database on every call.
	 */
	public Content getCategory(final String categoryId) {
		Content result;
		if (catCache.containsKey(categoryId)) {
			result = (Content) catCache.get(categoryId);
		} else {
			result = database.findCategory(categoryId);
			Logger.debug("result getCategory:"+result);
			if (result!=null) {
				Logger.error("inside if statement:"+result);
				catCache.put(categoryId, result);
			}
		}
		return result;
	}

	/**
	 * Marks the category as network-updated both in memory (duration 1) and in the store, caching
	 * it as well; returns null if it is unknown in both.
	 */
	public Content markCategoryViewed(final String categoryId) {
		Content cat;
		if (catCache.containsKey(categoryId)) {
			cat = (Content) catCache.get(categoryId);
		} else {
			cat = database.findCategory(categoryId);
		}

		if (cat != null) {
			cat.setDuration(1);
			catCache.put(categoryId, cat);
			database.markCategoryNetworkUpdated(categoryId);
		}
		return cat;
	}

	/**
	 * Unlike getArticle, checks articleCache first and then looks up the database by external id.
	 * Database hits are not added to articleCache, but SEASON items still get their episodes
	 * loaded.
	 */
	public VodItem getCachedArticle(String articleId) {
		VodItem result = (VodItem) articleCache.get(articleId);
		if (result == null) {
			 result = database.findArticleByExtId(articleId);

			if (result != null) {
							if (result.getSourceId() != null && result.getSourceId().compareTo("SEASON") == 0) {
								database.loadEpisodes(result);

					}
				}
		}
		return result;
	}

}
