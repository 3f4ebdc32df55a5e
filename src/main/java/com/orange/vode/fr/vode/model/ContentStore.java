/*
 * A single shared store keeps a media catalog in SQLite and turns its rows into Group, ItemGroup,
 * Content and VodItem objects. It covers the catalog, catalogUniverse, category, article and
 * pertinences tables. Each public method calls openDatabase to refresh the shared database field,
 * then queries or writes through it; the cursorTo* methods read columns by index constants from
 * DatabaseHelper. The find-or-create and save methods look a row up by name or ext_id, insert only
 * when nothing matches, and re-read the row so the returned object reflects what was stored.
 * Article listings first purge rows outside their catalog date window, and relevance order comes
 * from joining pertinences on article ext_id and parent category.
 */
package com.orange.vode.fr.vode.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.toolbox.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContentStore {
	/**
	 * Owns the SQLite connection; database is re-assigned from it by openDatabase before each
	 * operation, so every method shares one field.
	 */
	private DatabaseHelper helper;
	private SQLiteDatabase database;
	/**
	 * Created on the first getInstance call and reused afterwards, so the helper keeps the Context
	 * passed on that first call.
	 */
	private static ContentStore instance;
	
	private ContentStore(Context context){
		this.helper = new DatabaseHelper(context);
		
	}
	
	/**
	 * Reads the row the cursor is already on; the caller must position it first. The row id
	 * becomes the Group's sort order.
	 */
	private Group cursorToCatalog(Cursor cursor){
		Group f = new Group();
		f.setSortOrder(cursor.getLong(DatabaseHelper.CATALOG_ID));
		f.setName(cursor.getString(DatabaseHelper.CATALOG_NAME));
		return f;
	}
	
	
	public static ContentStore getInstance(Context context){
		if(instance == null){
			instance = new ContentStore(context);
		}
		return instance;
	}
	
	/**
	 * Inserts a row holding only the name, then queries it back by the returned row id. If the
	 * insert fails, insert returns -1, the query finds no row, reading from the empty cursor
	 * throws, the catch prints it and the method returns null.
	 */
	public Group insertCatalog(String itemName){
		Group d = null;
		ContentValues values = new ContentValues();
		values.put("name", itemName);
		openDatabase();
		long insertId = database.insert("catalog", null, values);
		Cursor cursor = database.query("catalog",
		        DatabaseHelper.CATALOG_COLUMNS, "_id = " + insertId, null,
		        null, null, null);
		try{
			cursor.moveToFirst();
			d = cursorToCatalog(cursor);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return d;
	}
	
	/**
	 * The LIKE pattern has no wildcards, so it acts as an equality test that is case-insensitive
	 * for ASCII letters: "films" finds an existing "Films" row instead of inserting. A % or _
	 * inside the name still acts as a wildcard. A null name is searched as the text "null".
	 */
	public Group findOrCreateCatalog(String itemName){
		Group d = null;
		openDatabase();
		Cursor cursor = database.query("catalog",
		        DatabaseHelper.CATALOG_COLUMNS, "name LIKE ?", new String[]{String.valueOf(itemName)},
		        null, null, null);
		try{
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				d = cursorToCatalog(cursor);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		// Reached with null both when no row matched and when reading the row threw, and in both
		// cases a new catalog row is inserted.
		if(d == null){
			return insertCatalog(itemName);
		}else{
			return d;
		}
	}
	
	/**
	 * Existence is checked by name only, so a name already stored under another parent returns the
	 * existing row and its parent column is left unchanged. The existing row is fetched by a
	 * second findUniverseByName call.
	 */
	public ItemGroup findOrCreateUniverse(String parent, String name){
		ItemGroup d = null;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("parent", parent);
		if(findUniverseByName(name) == null){
			openDatabase();
			long insertId = database.insert("catalogUniverse", null, values);
			Cursor cursor = database.query("catalogUniverse",
			        DatabaseHelper.UNIVERSE_COLUMNS, "_id = " + insertId, null,
			        null, null, null);
			try{
				cursor.moveToFirst();
				d = cursorToUniverse(cursor);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}else{
			d = findUniverseByName(name);
		}
		return d;
	}
	
	/**
	 * Reads columns 0 and 1 directly rather than through constants, so it relies on
	 * UNIVERSE_COLUMNS listing the id first and the name second.
	 */
	private ItemGroup cursorToUniverse(Cursor cursor){
		ItemGroup f = new ItemGroup();
		f.setSortOrder(cursor.getLong(0));
		f.setName(cursor.getString(1));
		return f;
	}
	
	/**
	 * Same LIKE matching as findOrCreateCatalog; returns the first matching row, or null when none
	 * matches or reading fails.
	 */
	public ItemGroup findUniverseByName(String itemName){
		ItemGroup d = null;
		openDatabase();
		Cursor cursor = database.query("catalogUniverse",
		        DatabaseHelper.UNIVERSE_COLUMNS, "name LIKE ?", new String[]{String.valueOf(itemName)},
		        null, null, null);
		try{
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				d = cursorToUniverse(cursor);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return d;
	}
	
	/**
	 * Column values land in setters with different names: image URL goes to setName, image format
	 * to setSummary, level to setState, size to setOrder, nature to setThumbnail and
	 * networkUpdated to setDuration. Each row also triggers a universe lookup and, unless its
	 * parent is "noparent", a findCategory call that itself maps the parent, so the whole parent
	 * chain is loaded up to the root.
	 */
	private Content cursorToCategory(Cursor cursor){
		Content item = new Content();
		item.setRowId(cursor.getLong(DatabaseHelper.CATEGORY_ID));
		item.setTitle(cursor.getString(DatabaseHelper.CATEGORY_NAME));
		item.setName(cursor.getString(DatabaseHelper.CATEGORY_IMAGE_URL));
		item.setBadge(cursor.getString(DatabaseHelper.CATEGORY_BANNER1));
		item.setFlag(cursor.getString(DatabaseHelper.CATEGORY_BANNER2));
		item.setMarker(cursor.getString(DatabaseHelper.CATEGORY_BANNER3));
		item.setLabel(cursor.getString(DatabaseHelper.CATEGORY_COVER));
		item.setSummary(cursor.getString(DatabaseHelper.CATEGORY_IMAGE_FORMAT));
		item.setGroup(findUniverseByName(cursor.getString(DatabaseHelper.CATEGORY_UNIVERSE)));
		item.setState(cursor.getInt(DatabaseHelper.CATEGORY_LEVEL));
		item.setKey(cursor.getString(DatabaseHelper.CATEGORY_EXT_ID));
		int order = cursor.getInt(DatabaseHelper.CATEGORY_SIZE);
		item.setOrder(order);
		item.setThumbnail(cursor.getString(DatabaseHelper.CATEGORY_NATURE));
		item.setBannerType(cursor.getString(DatabaseHelper.CATEGORY_FAVORITE_COVER_FORMAT));
		item.setAdditionalInfo(cursor.getString(DatabaseHelper.CATEGORY_ADDITIONAL_INFO));
		// A NULL parent column makes compareTo throw a NullPointerException; the calling query
		// method catches it, so findCategory returns null and a listing stops at that row.
		if(cursor.getString(DatabaseHelper.CATEGORY_PARENT).compareTo("noparent") != 0){
			item.setParent(findCategory(cursor.getString(DatabaseHelper.CATEGORY_PARENT)));
		}
		item.setDuration(cursor.getInt(DatabaseHelper.CATEGORY_NETWORK_UPDATED));
		return item;
	}
	
	/**
	 * Matches ext_id with LIKE and returns only the first row, fully mapped including its universe
	 * and parents.
	 */
	public Content findCategory(String extId){
		Content content = null;
		openDatabase();
		Cursor cursor = database.query("category",
		        DatabaseHelper.CATEGORY_COLUMNS, "ext_id LIKE ?", new String[]{String.valueOf(extId)},
		        null, null, null);
		try{
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				content = cursorToCategory(cursor);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return content;
	}
	
	/**
	 * Empties the whole category table; any exception is printed and swallowed.
	 */
	public void clearCategories(){
		try {
			openDatabase();
			database.delete("category", null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pertinence rows are deleted along with articles so no relevance entry outlives its article.
	 * If the first delete throws, the second is skipped.
	 */
	public void clearArticles(){
		try {
			openDatabase();
			database.delete("article", null, null);
			database.delete("pertinences", null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upserts a category keyed by ext_id. Every save writes all listed columns and resets
	 * networkUpdated to 0, so a category re-saved after markCategoryNetworkUpdated loses its flag.
	 */
	public Content saveCategory(String itemListName, String name, String imageUrl, String imageFormat, String key, int level, String parentId,
			int size, String nature, String favoriteCoverFormat, String banner1, String banner2, String banner3, String cover){
		Content d = null;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("ext_id", key);
		values.put("imageUrl", imageUrl);
		values.put("banner1", banner1);
		values.put("banner2", banner2);
		values.put("banner3", banner3);
		values.put("cover", cover);
		values.put("imageFormat", imageFormat);
		values.put("parent",parentId);
		values.put("universe",itemListName);
		values.put("level",level);
		values.put("size",size);
		values.put("nature",nature);
		values.put("favoriteCoverFormat", favoriteCoverFormat);
		values.put("networkUpdated", 0);
		// findCategory calls openDatabase, so the database field is already set when the insert on
		// the next line runs.
		if(findCategory(key) == null){
			long insertId = database.insert("category", null, values);
			openDatabase();
			// The row is re-read by its new id so the returned Content carries the stored values,
			// the resolved universe and the parent.
			Cursor cursor = database.query("category",
			        DatabaseHelper.CATEGORY_COLUMNS, "_id = " + insertId, null,
			        null, null, null);
			try{
				cursor.moveToFirst();
				d = cursorToCategory(cursor);
				Logger.verbose("sql insert new Category " + d.getTitle() + ", Nature "+d.getThumbnail()+", Size "+d.getOrder()+", ImageURL " + d.getName() + ", ImageFormat " + d.getSummary());
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}else{
			Logger.verbose("sql update Category " + name + " " + imageUrl + " " + imageFormat);
			// The update uses the same LIKE match as findCategory, so it rewrites every row
			// findCategory could match, then re-reads the first one.
			database.update("category", values, "ext_id LIKE ?", new String[]{String.valueOf(key)});
			d = findCategory(key);
		}
		return d;
	}
	
	/**
	 * The imageUrl argument is written to the parent column and order to the level column. Banner
	 * and cover columns are not in the values and keep their stored contents. networkUpdated comes
	 * from category.getDuration(), which cursorToCategory filled from that column, so a loaded
	 * category keeps its flag.
	 */
	public Content updateCategory(String itemListName, String imageUrl, Content category, int order, int size){
		Content d = null;
		ContentValues values = new ContentValues();
		values.put("name", category.getTitle());
		values.put("ext_id", category.getKey());
		values.put("imageUrl", category.getName());
		values.put("imageFormat", category.getSummary());
		values.put("parent",imageUrl);
		values.put("universe",itemListName);
		values.put("level",order);
		values.put("size",size);
		values.put("favoriteCoverFormat", category.getBannerType());
		values.put("networkUpdated", category.getDuration());
		// The update is skipped when no row matches the key, and the method then returns null.
		if(findCategory(category.getKey()) == null){
			Logger.error("Cannot update category " + category.getTitle());
		}else{
			openDatabase();
			// Uses exact equality, while findCategory uses LIKE; the log is written only when
			// exactly one row changed.
			int i = database.update("category", values, "ext_id = ?", new String[]{String.valueOf(category.getKey())});
			if(i == 1){
				Logger.error("Category " + category.getTitle() + " updated");
			}
			d = findCategory(category.getKey());
		}
		return d;
	}
	
	/**
	 * Selects level-1 categories of one universe in table order, since there is no ORDER BY.
	 * Returns an empty list when nothing matches or the first row fails to map; a later failure
	 * returns the rows mapped so far.
	 */
	public synchronized ArrayList getRootCategories(String universe){
		ArrayList content = new ArrayList();
		openDatabase();
		Cursor cursor = database.query("category",
		        DatabaseHelper.CATEGORY_COLUMNS, "level LIKE \"1\" AND universe LIKE ?", new String[]{String.valueOf(universe)},
		        null, null, null);
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					content.add(cursorToCategory(cursor));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return content;
	}
	
	/**
	 * The parent test is a substring match: for key "12", parents "12", "112" and "123" all
	 * qualify. Only level-2 rows are returned.
	 */
	public synchronized ArrayList getSubCategories(Content pCategory){
		ArrayList content = new ArrayList();
		openDatabase();
		Cursor cursor = database.query("category",
		        DatabaseHelper.CATEGORY_COLUMNS, "parent LIKE ? AND level LIKE 2", new String[]{"%" + pCategory.getKey() + "%"},
		        null, null, null);
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					content.add(cursorToCategory(cursor));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return content;
	}
	
	
	/**
	 * Episodes are article rows whose season equals the given article's id and whose
	 * catalogParentId equals its primary catalog id. The list is also stored on the article
	 * through setEpisodes, so the caller's object is changed.
	 */
	public List loadEpisodes(VodItem pArticle){
		deleteExpiredArticles();
		List content = new ArrayList();
		openDatabase();
		Cursor cursor = database.query("article",
		        DatabaseHelper.ARTICLE_COLUMNS, "season = ? AND catalogParentId = ?",
		        new String[]{String.valueOf(pArticle.getId()), String.valueOf(pArticle.getPrimaryCatalogId())},
		        null, null, null);
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					content.add(cursorToArticle(cursor));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		pArticle.setEpisodes(content);
		return content;
	}
	
	/**
	 * Both categoryId and isHighlight must contain the category key as a substring, and a
	 * pertinence row must name that exact category. Rows are ordered by ascending pertinence, so a
	 * lower number comes first.
	 */
	public List getHighlightedArticles(Content category){
		deleteExpiredArticles();
		List content = new ArrayList();
		openDatabase();
		String requete = "SELECT * FROM article a INNER JOIN pertinences b ON a.ext_id=b.highlight_id WHERE a.categoryId LIKE ? AND a.isHighlight LIKE ? AND b.parentCategory=? ORDER BY b.pertinence";
		Logger.verbose("TRACKPERTINENCE", "TRACKPERTINENCE request : " + requete);
		// SELECT * puts the article columns before the pertinences columns, so the article index
		// constants used by cursorToArticle still point at the right fields.
		Cursor cursor = database.rawQuery(requete, new String[]{"%" + category.getKey() + "%", "%" + category.getKey() + "%", String.valueOf(category.getKey())});
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					content.add(cursorToArticle(cursor));
					cursor.moveToNext();
				}
			}else {
				if(cursor.getCount() == 0) {
					Logger.error("NO RESULT FOUND from DB");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return content;
	}
	
	/**
	 * orderbyindice 1 sorts by newest productionDate, 2 by minimalPrice ascending, 3 by title A to
	 * Z and 4 by title Z to A. Any other value uses the relevance join, which keeps only articles
	 * that have a pertinences row for exactly this category, while 1 to 4 keep every article whose
	 * categoryId contains the key.
	 */
	public List getArticlesByCategory(Content category, int orderbyindice){
		deleteExpiredArticles();
		List content = new ArrayList();
		openDatabase();
		String requete;
		Cursor cursor;
		String[] categoryArgs = new String[]{"%" + category.getKey() + "%"};
		switch (orderbyindice){
			case 1:
				cursor = database.query("article",
						DatabaseHelper.ARTICLE_COLUMNS, "categoryId LIKE ?", categoryArgs,
						null, null, "productionDate DESC");
				break;
			case 2:
				cursor = database.query("article",
						DatabaseHelper.ARTICLE_COLUMNS, "categoryId LIKE ?", categoryArgs,
						null, null, "minimalPrice ASC");
				break;
			case 3:
				cursor = database.query("article",
						DatabaseHelper.ARTICLE_COLUMNS, "categoryId LIKE ?", categoryArgs,
						null, null, "title ASC");
				break;
			case 4:
				cursor = database.query("article",
						DatabaseHelper.ARTICLE_COLUMNS, "categoryId LIKE ?", categoryArgs,
						null, null, "title DESC");
				break;
			default:
				requete = "SELECT * FROM article a INNER JOIN pertinences b ON a.ext_id=b.highlight_id WHERE a.categoryId LIKE ? AND b.parentCategory=? ORDER BY b.pertinence";
				Logger.verbose("TRACKPERTINENCE", "TRACKPERTINENCE request : " + requete);
				cursor = database.rawQuery(requete, new String[]{"%" + category.getKey() + "%", String.valueOf(category.getKey())});
				break;
		}
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					content.add(cursorToArticle(cursor));
					cursor.moveToNext();
				}
			}else {
				if(cursor.getCount() == 0) {
					Logger.error("NO RESULT FOUND from DB");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return content;
	}

	/**
	 * An article is identified by the pair of ext_id and catalogParentId. Null strings, -1 ints
	 * and 0 dates mean "not supplied" and are left out of the values, so an update keeps the
	 * stored column and an insert leaves it to the table default. A null extId is only logged; the
	 * save still goes on.
	 */
	public VodItem saveArticle(String pTitle, String pExtId, String pTitle2, String pProductionDate,
							  String pDuration, int pCsa, String pSynopsis, String pKind,
							  int pPertinence, String pProvider, String pMinimalPrice, String pCover,
							  String pBanner1, String pBanner2, String pBanner3, String pArticleType,
							  String pVideoType, String pLanguageSelection, String pProfileType,
							  String pProductionCountries, String pDirectors, String pActors,
							  String pAuthors, String pLongSummary, String pVodmArticleMovies,
							  String pSeason, String pBookmarkId, String pEpCount,
							  String pEpisodeNumber, long pCatalogStartDate, long pCatalogEndDate,
							  int pIsOnHome, String pHeroZone, String pCatalogParentId, String pUniverseParentId,
							  String pCategory, int pVideoId, String pTrailers, String pMasters,
							  String pWeblink, String pIntlink, int pHighlightType, String pHighlight){
		ContentValues f = new ContentValues();
		if(pTitle!=null){
			f.put("title", pTitle);
		}
		if(pExtId!=null){
			f.put("ext_id", pExtId);
		}else{
			Logger.error("Cannot create article with no extId");
		}
		if(pTitle2!=null){
			f.put("title2", pTitle2);
		}
		if(pProductionDate!=null){
			f.put("productionDate", pProductionDate);
		}
		if(pDuration!=null){
			f.put("duration", pDuration);
		}
		if(pCsa!=-1){
			f.put("csa", pCsa);
		}
		if(pSynopsis!=null){
			f.put("synopsis", pSynopsis);
		}
		if(pKind!=null){
			f.put("kind", pKind);
		}
		if(pPertinence!=-1){
			f.put("pertinence", pPertinence);
		}
		if(pProvider!=null){
			f.put("provider", pProvider);
		}
		if(pMinimalPrice!=null){
			f.put("minimalPrice", pMinimalPrice);
		}
		if(pCover!=null){
			f.put("cover", pCover);
		}
		if(pBanner1!=null){
			f.put("banner1", pBanner1);
		}
		if(pBanner2!=null){
			f.put("banner2", pBanner2);
		}
		if(pBanner3!=null){
			f.put("banner3", pBanner3);
		}
		if(pArticleType!=null){
			f.put("articleType", pArticleType);
		}
		if(pVideoType!=null){
			f.put("videoType", pVideoType);
		}
		if(pLanguageSelection!=null){
			f.put("languageSelection", pLanguageSelection);
		}
		if(pProfileType!=null){
			f.put("profileType", pProfileType);
		}
		if(pProductionCountries!=null){
			f.put("productionCountries", pProductionCountries);
		}
		if(pDirectors!=null){
			f.put("directors", pDirectors);
		}
		if(pActors!=null){
			f.put("actors", pActors);
		}
		if(pAuthors!=null){
			f.put("authors", pAuthors);
		}
		if(pLongSummary!=null){
			f.put("longsummary", pLongSummary);
		}
		if(pVodmArticleMovies!=null){
			f.put("vodmArticleMovies", pVodmArticleMovies);
		}
		if(pSeason!=null){
			f.put("season", pSeason);
		}
		if(pBookmarkId!=null){
			f.put("bookmarkId", pBookmarkId);
		}
		if(pEpCount!=null){
			f.put("epcount", pEpCount);
		}
		if(pEpisodeNumber!=null){
			f.put("episodeNumber", pEpisodeNumber);
		}
		if(pCatalogStartDate!=0){
			f.put("catalogStartDate", pCatalogStartDate);
		}
		if(pCatalogEndDate!=0){
			f.put("catalogEndDate", pCatalogEndDate);
		}
		if(pUniverseParentId!=null){
			f.put("universeParentId", pUniverseParentId);
		}
		if(pCatalogParentId!=null){
			f.put("catalogParentId", pCatalogParentId);
		}
		if(pIsOnHome!=-1){
			f.put("isOnHome", pIsOnHome);
		}
		if(pVideoId!=-1){
			f.put("videoId", pVideoId);
		}
		if(pHeroZone!=null){
			f.put("herozone", pHeroZone);
		}
		if(pTrailers!=null){
			f.put("trailers", pTrailers);
		}
		if(pMasters!=null){
			f.put("masters", pMasters);
		}
		if(pWeblink!=null){
			f.put("weblink", pWeblink);
		}
		if(pIntlink!=null){
			f.put("intlink", pIntlink);
		}
		openDatabase();
		// Store the article's pertinence within its parent category
		if((pCategory!=null)&&(pPertinence!=-1)) {
			String[] pertinenceArgs = new String[]{String.valueOf(pExtId), String.valueOf(pCategory)};
			Cursor pertinenceCursor = database.query("pertinences", DatabaseHelper.PERTINENCE_COLUMNS, "highlight_id = ? AND parentCategory = ?", pertinenceArgs, null, null, null);
			ContentValues values1 = new ContentValues();
			values1.put("parentCategory", pCategory);
			values1.put("highlight_id", pExtId);
			values1.put("pertinence", pPertinence);
			try {
				// Updates the existing row for this article and category, otherwise inserts one,
				// so through this path each article and category pair has at most one pertinence
				// value.
				if(pertinenceCursor != null && pertinenceCursor.getCount() > 0) {
					long upd1 = database.update("pertinences", values1, "highlight_id = ? AND parentCategory = ?", pertinenceArgs);
				} else {
					long insData1 = database.insert("pertinences", null, values1);
				}
			} finally {
				if(pertinenceCursor!=null){
					pertinenceCursor.close();
				}
			}
		}

		// findArticle refreshes the database field again; the lookup must run before the writes
		// below because it chooses between update and insert.
		VodItem saveItem = findArticle(pExtId,pCatalogParentId);
		if(saveItem != null){
			// Merge the category and highlight information into the stored article
			if(pCategory!=null){
				// The new category is added to the ids loaded from the stored row and the combined
				// value is written back, so an article gathers categories over several saves, and
				// getArticlesByCategory matches them by substring.
				saveItem.addGroupId(pCategory);
				f.put("categoryId", saveItem.getGroupIds());
			}
			String updatText = saveItem.getDeviceList();
			// The highlight text is appended only when supportsDevice reports it missing, so
			// repeating a save does not add it twice; stored "A" plus "B" becomes "AB", with no
			// separator.
			if ((pHighlight!=null)&&(pHighlight.length()>0)&&(saveItem.supportsDevice(pHighlight)==false)){
				updatText = updatText + pHighlight;
				f.put("isHighlight", updatText);
			}
			// highlighttype is absent from this update and is written only when the article is
			// first inserted.
			int i = database.update("article", f,"ext_id = ? AND catalogParentId = ?",
					new String[]{String.valueOf(pExtId), String.valueOf(pCatalogParentId)});
			// The row is re-read so the returned object reflects the merged category and highlight
			// values.
			saveItem = findArticle(pExtId,pCatalogParentId);}
		else{
			if(pCategory!=null){
				f.put("categoryId",pCategory);
			}
			// Written even when it is -1, unlike the other int fields above.
			f.put("highlighttype", pHighlightType);
			if ((pHighlight!=null)&&(pHighlight.length()>0)){
				f.put("isHighlight", pHighlight);
			}
			// The new row is read back by its id; if the insert failed, the cursor is empty and
			// null is returned.
			long insertId = database.insert("article", null, f);
			Cursor cursor = database.query("article",
					DatabaseHelper.ARTICLE_COLUMNS, "_id = " + insertId, null,
					null, null, null);
			try{
				if(cursor.getCount() != 0){
					cursor.moveToFirst();
					saveItem = cursorToArticle(cursor);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}
		return saveItem;
	}
	
	/**
	 * Both keys are LIKE patterns, so % or _ in either acts as a wildcard, and a null key is
	 * searched as the text "null".
	 */
	public VodItem findArticle(String extId, String categoryId){
		VodItem item = null;
		openDatabase();
		Cursor cursor = database.query("article",
		        DatabaseHelper.ARTICLE_COLUMNS, "ext_id LIKE ? AND catalogParentId LIKE ?",
		        new String[]{String.valueOf(extId), String.valueOf(categoryId)},
		        null, null, null);
		try{
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				item = cursorToArticle(cursor);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return item;
	}
	
	/**
	 * Ignores the catalog parent, so when an ext_id exists under several catalogs, any one of
	 * those rows may be returned, because there is no ORDER BY.
	 */
	public VodItem findArticleByExtId(String extId){
		VodItem item = null;
		openDatabase();
		Cursor cursor = database.query("article",
		        DatabaseHelper.ARTICLE_COLUMNS, "ext_id LIKE ?", new String[]{String.valueOf(extId)},
		        null, null, null);
		try{
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				item = cursorToArticle(cursor);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return item;
	}
	
	/**
	 * Most columns are copied only when non-null, leaving the VodItem defaults in place otherwise.
	 * Several land in differently named setters: kind goes to setSubtitle, cover to setLabel,
	 * articleType to setSourceId, languageSelection to setTagline, profileType to setKind,
	 * isOnHome to setRestricted and herozone to setDisplayName2.
	 */
	private VodItem cursorToArticle(Cursor cursor){
		VodItem item = new VodItem();
		item.setRowId(cursor.getLong(DatabaseHelper.ARTICLE_ID));
		if(cursor.getString(DatabaseHelper.ARTICLE_TITLE)!=null){
			item.setDisplayName(cursor.getString(DatabaseHelper.ARTICLE_TITLE));
		}
		item.setId(cursor.getString(DatabaseHelper.ARTICLE_EXT_ID));
		if(cursor.getString(DatabaseHelper.ARTICLE_TITLE2)!=null){
			item.setTitle2(cursor.getString(DatabaseHelper.ARTICLE_TITLE2));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_PRODUCTION_DATE)!=null){
			item.setProductionDate(cursor.getString(DatabaseHelper.ARTICLE_PRODUCTION_DATE));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_DURATION)!=null){
			item.setDuration(cursor.getString(DatabaseHelper.ARTICLE_DURATION));
		}
		// The int checks skip only a stored -1, mirroring saveArticle, which leaves out -1 values.
		if(cursor.getInt(DatabaseHelper.ARTICLE_CSA)!=-1){
			item.setCsa(cursor.getInt(DatabaseHelper.ARTICLE_CSA));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_SYNOPSIS)!=null){
			item.setSynopsis(cursor.getString(DatabaseHelper.ARTICLE_SYNOPSIS));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_KIND)!=null){
			item.setSubtitle(cursor.getString(DatabaseHelper.ARTICLE_KIND));
		}
		if(cursor.getInt(DatabaseHelper.ARTICLE_PERTINENCE)!=-1){
			item.setPertinence(cursor.getInt(DatabaseHelper.ARTICLE_PERTINENCE));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_PROVIDER)!=null){
			item.setProvider(cursor.getString(DatabaseHelper.ARTICLE_PROVIDER));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_MINIMAL_PRICE)!=null){
			item.setMinimalPrice(cursor.getString(DatabaseHelper.ARTICLE_MINIMAL_PRICE));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_COVER)!=null){
			item.setLabel(cursor.getString(DatabaseHelper.ARTICLE_COVER));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_BANNER1)!=null){
			item.setBadge(cursor.getString(DatabaseHelper.ARTICLE_BANNER1));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_BANNER2)!=null){
			item.setFlag(cursor.getString(DatabaseHelper.ARTICLE_BANNER2));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_BANNER3)!=null){
			item.setMarker(cursor.getString(DatabaseHelper.ARTICLE_BANNER3));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_TYPE)!=null){
			item.setSourceId(cursor.getString(DatabaseHelper.ARTICLE_TYPE));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_VIDEO_TYPE)!=null){
			item.setVideoType(cursor.getString(DatabaseHelper.ARTICLE_VIDEO_TYPE));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_LANGUAGE_SELECTION)!=null){
			item.setTagline(cursor.getString(DatabaseHelper.ARTICLE_LANGUAGE_SELECTION));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_PROFILE_TYPE)!=null){
			item.setKind(cursor.getString(DatabaseHelper.ARTICLE_PROFILE_TYPE));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_PRODUCTION_COUNTRIES)!=null){
			item.setProductionCountries(cursor.getString(DatabaseHelper.ARTICLE_PRODUCTION_COUNTRIES));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_DIRECTORS)!=null){
			item.setDirectors(cursor.getString(DatabaseHelper.ARTICLE_DIRECTORS));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_ACTORS)!=null){
			item.setActors(cursor.getString(DatabaseHelper.ARTICLE_ACTORS));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_AUTHORS)!=null){
			item.setAuthors(cursor.getString(DatabaseHelper.ARTICLE_AUTHORS));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_LONG_SUMMARY)!=null){
			item.setLongSummary(cursor.getString(DatabaseHelper.ARTICLE_LONG_SUMMARY));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_VODM_MOVIES)!=null){
			item.setVodmArticleMovies(cursor.getString(DatabaseHelper.ARTICLE_VODM_MOVIES));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_SEASON)!=null){
			item.setSeasonId(cursor.getString(DatabaseHelper.ARTICLE_SEASON));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_BOOKMARK_ID)!=null){
			item.setBookmarkId(cursor.getString(DatabaseHelper.ARTICLE_BOOKMARK_ID));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_EPCOUNT)!=null){
			item.setEpisodeCount(cursor.getString(DatabaseHelper.ARTICLE_EPCOUNT));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_EPISODE_NUMBER)!=null){
			item.setEpisodeNumber(cursor.getString(DatabaseHelper.ARTICLE_EPISODE_NUMBER));
		}
		if(cursor.getLong(DatabaseHelper.ARTICLE_CATALOG_START_DATE)!=0){
			item.setCatalogStartDate(cursor.getLong(DatabaseHelper.ARTICLE_CATALOG_START_DATE));
		}
		if(cursor.getLong(DatabaseHelper.ARTICLE_CATALOG_END_DATE)!=0){
			item.setCatalogEndDate(cursor.getLong(DatabaseHelper.ARTICLE_CATALOG_END_DATE));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_UNIVERSE_PARENT_ID)!=null){
			item.setUniverseId(cursor.getString(DatabaseHelper.ARTICLE_UNIVERSE_PARENT_ID));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_CATALOG_PARENT_ID)!=null){
			item.setCatalogId(cursor.getString(DatabaseHelper.ARTICLE_CATALOG_PARENT_ID));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_CATEGORY_ID)!=null){
			item.addGroupId(cursor.getString(DatabaseHelper.ARTICLE_CATEGORY_ID));
		}
		if(cursor.getInt(DatabaseHelper.ARTICLE_IS_ON_HOME)!=-1){
			item.setRestricted(cursor.getInt(DatabaseHelper.ARTICLE_IS_ON_HOME));
		}
		// The column is tested for null as a string, then read as an int.
		if(cursor.getString(DatabaseHelper.ARTICLE_VIDEO_ID)!=null){
			item.setVideoId(cursor.getInt(DatabaseHelper.ARTICLE_VIDEO_ID));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_HEROZONE)!=null){
			item.setDisplayName2(cursor.getString(DatabaseHelper.ARTICLE_HEROZONE));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_TRAILERS)!=null){
			item.setTrailers(cursor.getString(DatabaseHelper.ARTICLE_TRAILERS));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_MASTERS)!=null){
			item.setMasters(cursor.getString(DatabaseHelper.ARTICLE_MASTERS));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_WEBLINK)!=null){
			item.setLink(cursor.getString(DatabaseHelper.ARTICLE_WEBLINK));
		}
		if(cursor.getString(DatabaseHelper.ARTICLE_INTLINK)!=null){
			item.setHref(cursor.getString(DatabaseHelper.ARTICLE_INTLINK));
		}
		// These two are always set, even when the stored value is null, and the device list feeds
		// the supportsDevice check in saveArticle.
		item.setHighlightType(cursor.getInt(DatabaseHelper.ARTICLE_HIGHLIGHT_TYPE));
		item.setDeviceList(cursor.getString(DatabaseHelper.ARTICLE_IS_HIGHLIGHT));

		return item;
	}
	
	// Resets the hero zone of every article
	public void clearHeroZone(String pCategoryId){
		openDatabase();
		Cursor cursor = database.query("article",
				DatabaseHelper.ARTICLE_COLUMNS, "herozone = ?", new String[]{String.valueOf(pCategoryId)},
				null, null, null);
		try{
			ContentValues f = new ContentValues();
			// Writes an empty string rather than NULL, so afterwards getArticlesByHeroZone("")
			// matches every cleared article that is still within its date window.
			f.put("herozone", "");
			int i = database.update("article", f, null,null);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	/**
	 * Uses exact equality, not LIKE, and purges expired articles before reading.
	 */
	public List getArticlesByHeroZone(String pHeroZone){
		deleteExpiredArticles();
		List content = new ArrayList();
		openDatabase();
		Cursor cursor = database.query("article",
				DatabaseHelper.ARTICLE_COLUMNS, "herozone = ?", new String[]{String.valueOf(pHeroZone)},
				null, null, null);
		try{
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					content.add(cursorToArticle(cursor));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return content;
	}
	
	/**
	 * A NULL bookmarkId makes cursorToArticle skip setBookmarkId for this article.
	 */
	public void clearBookmark(String extId, String categoryId){
		openDatabase();
		ContentValues f = new ContentValues();
		f.putNull("bookmarkId");
		int i = database.update("article", f, "ext_id = ? AND catalogParentId = ?",
				new String[]{String.valueOf(extId), String.valueOf(categoryId)});
	}
	
	/**
	 * Sets bookmarkId to NULL on all article rows, with no filter.
	 */
	public void clearAllBookmarks(){
		openDatabase();
		ContentValues f = new ContentValues();
		f.putNull("bookmarkId");
		int i = database.update("article", f, null,null);
	}
	
	/**
	 * field is used as the column name, so a name that is not an article column makes the update
	 * throw, and the exception is printed and swallowed. The value is always stored as a string.
	 */
	public void updateArticleField(String extId, String categoryId, String value, String field){
		try {
			openDatabase();
			ContentValues f = new ContentValues();
			f.put(field, value);
			int i = database.update("article", f,"ext_id = ? AND catalogParentId = ?",
					new String[]{String.valueOf(extId), String.valueOf(categoryId)});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the flag to 1 by exact ext_id and returns the re-read category, whose getDuration then
	 * reports 1; saveCategory resets it to 0.
	 */
	public Content markCategoryNetworkUpdated(String categoryId){
		ContentValues f = new ContentValues();
		f.put("networkUpdated", 1);
		openDatabase();
		int i = database.update("category", f,"ext_id = ?", new String[]{String.valueOf(categoryId)});
		return findCategory(categoryId);
	}

	/**
	 * Called at the start of nearly every method so the shared field always points at the helper's
	 * writable database, even after close.
	 */
	public void openDatabase(){
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Opens first so closeDatabase gets a handle even when no other method has run yet.
	 */
	public void close(){
		openDatabase();
		helper.closeDatabase(database);
	}

	/**
	 * Deletes articles whose catalog window has not started or has already ended. With the current
	 * time at 1000, a row starting at 1500 or ending at 900 is removed. Every article listing
	 * calls this first, so reading also deletes.
	 */
	public void deleteExpiredArticles(){
		long currentTime = System.currentTimeMillis();
		openDatabase();
		database.delete("article",
				"catalogStartDate > '" + currentTime + "' OR catalogEndDate < '" + currentTime + "'", null);
	}

}
