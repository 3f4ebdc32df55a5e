/*
 * Opens the vode.db SQLite database and, when it is first created, builds its five tables:
 * catalog, catalogUniverse, category, article and pertinences. Each *_COLUMNS array lists a
 * table's columns in CREATE TABLE order, and the int constants give their positions, so a
 * projection built from an array lines up with those indices. onUpgrade does nothing, so raising
 * DATABASE_VERSION leaves existing tables exactly as onCreate first made them.
 */
package com.orange.vode.fr.vode.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables ContentStore keeps. Each table's columns are declared in the order of the
 * index constants below, because ContentStore reads cursors by position, also for "SELECT *"
 * joins, where the article columns come first.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "vode.db";
	/**
	 * SQLiteOpenHelper runs onCreate only when no database file exists yet, and onUpgrade when
	 * this number is higher than the version stored in the file.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * With this array as the projection, cursor.getString(CATALOG_NAME) reads column 1, "name".
	 */
	public static final String[] CATALOG_COLUMNS = {"_id", "name"};
	public static final int CATALOG_ID = 0;
	public static final int CATALOG_NAME = 1;

	/**
	 * No index constants exist for catalogUniverse, so readers rely on the order _id, name,
	 * parent.
	 */
	public static final String[] UNIVERSE_COLUMNS = {"_id", "name", "parent"};

	/**
	 * Seventeen columns, matched by CATEGORY_ID (0) through CATEGORY_NETWORK_UPDATED (16); a new
	 * column must be appended here, in the CREATE statement and as a new constant, all at the same
	 * position.
	 */
	public static final String[] CATEGORY_COLUMNS = {"_id", "name", "imageUrl", "banner1", "banner2", "banner3",
			"cover", "imageFormat", "universe", "level", "ext_id", "size", "nature", "favoriteCoverFormat",
			"additionalInfo", "parent", "networkUpdated"};
	public static final int CATEGORY_ID = 0;
	public static final int CATEGORY_NAME = 1;
	public static final int CATEGORY_IMAGE_URL = 2;
	public static final int CATEGORY_BANNER1 = 3;
	public static final int CATEGORY_BANNER2 = 4;
	public static final int CATEGORY_BANNER3 = 5;
	public static final int CATEGORY_COVER = 6;
	public static final int CATEGORY_IMAGE_FORMAT = 7;
	public static final int CATEGORY_UNIVERSE = 8;
	public static final int CATEGORY_LEVEL = 9;
	public static final int CATEGORY_EXT_ID = 10;
	public static final int CATEGORY_SIZE = 11;
	public static final int CATEGORY_NATURE = 12;
	public static final int CATEGORY_FAVORITE_COVER_FORMAT = 13;
	public static final int CATEGORY_ADDITIONAL_INFO = 14;
	public static final int CATEGORY_PARENT = 15;
	public static final int CATEGORY_NETWORK_UPDATED = 16;

	/**
	 * Forty-four columns, indices 0 to 43, in the same order as the article CREATE statement; in a
	 * "SELECT *" join that puts article first, the joined table's first column is at index 44.
	 */
	public static final String[] ARTICLE_COLUMNS = {"_id", "title", "ext_id", "title2", "productionDate",
			"duration", "csa", "synopsis", "kind", "pertinence", "provider", "minimalPrice", "cover", "banner1",
			"banner2", "banner3", "articleType", "videoType", "languageSelection", "profileType",
			"productionCountries", "directors", "actors", "authors", "longsummary", "vodmArticleMovies", "season",
			"bookmarkId", "epcount", "episodeNumber", "catalogStartDate", "catalogEndDate", "universeParentId",
			"catalogParentId", "categoryId", "isOnHome", "videoId", "herozone", "trailers", "masters", "weblink",
			"intlink", "highlighttype", "isHighlight"};
	public static final int ARTICLE_ID = 0;
	public static final int ARTICLE_TITLE = 1;
	public static final int ARTICLE_EXT_ID = 2;
	public static final int ARTICLE_TITLE2 = 3;
	public static final int ARTICLE_PRODUCTION_DATE = 4;
	public static final int ARTICLE_DURATION = 5;
	public static final int ARTICLE_CSA = 6;
	public static final int ARTICLE_SYNOPSIS = 7;
	public static final int ARTICLE_KIND = 8;
	public static final int ARTICLE_PERTINENCE = 9;
	public static final int ARTICLE_PROVIDER = 10;
	public static final int ARTICLE_MINIMAL_PRICE = 11;
	public static final int ARTICLE_COVER = 12;
	public static final int ARTICLE_BANNER1 = 13;
	public static final int ARTICLE_BANNER2 = 14;
	public static final int ARTICLE_BANNER3 = 15;
	public static final int ARTICLE_TYPE = 16;
	public static final int ARTICLE_VIDEO_TYPE = 17;
	public static final int ARTICLE_LANGUAGE_SELECTION = 18;
	public static final int ARTICLE_PROFILE_TYPE = 19;
	public static final int ARTICLE_PRODUCTION_COUNTRIES = 20;
	public static final int ARTICLE_DIRECTORS = 21;
	public static final int ARTICLE_ACTORS = 22;
	public static final int ARTICLE_AUTHORS = 23;
	public static final int ARTICLE_LONG_SUMMARY = 24;
	public static final int ARTICLE_VODM_MOVIES = 25;
	public static final int ARTICLE_SEASON = 26;
	public static final int ARTICLE_BOOKMARK_ID = 27;
	public static final int ARTICLE_EPCOUNT = 28;
	public static final int ARTICLE_EPISODE_NUMBER = 29;
	public static final int ARTICLE_CATALOG_START_DATE = 30;
	public static final int ARTICLE_CATALOG_END_DATE = 31;
	public static final int ARTICLE_UNIVERSE_PARENT_ID = 32;
	public static final int ARTICLE_CATALOG_PARENT_ID = 33;
	public static final int ARTICLE_CATEGORY_ID = 34;
	public static final int ARTICLE_IS_ON_HOME = 35;
	public static final int ARTICLE_VIDEO_ID = 36;
	public static final int ARTICLE_HEROZONE = 37;
	public static final int ARTICLE_TRAILERS = 38;
	public static final int ARTICLE_MASTERS = 39;
	public static final int ARTICLE_WEBLINK = 40;
	public static final int ARTICLE_INTLINK = 41;
	public static final int ARTICLE_HIGHLIGHT_TYPE = 42;
	public static final int ARTICLE_IS_HIGHLIGHT = 43;

	/**
	 * No index constants exist for this table; after article in a join, its _id, parentCategory,
	 * highlight_id and pertinence sit at 44 to 47.
	 */
	public static final String[] PERTINENCE_COLUMNS = {"_id", "parentCategory", "highlight_id", "pertinence"};

	public DatabaseHelper(Context context) {
		// A null CursorFactory makes queries return the platform's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT makes SQLite never reuse the _id of a deleted row.
		db.execSQL("CREATE TABLE catalog (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE catalogUniverse (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, parent TEXT)");
		db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, imageUrl TEXT,"
				+ " banner1 TEXT, banner2 TEXT, banner3 TEXT, cover TEXT, imageFormat TEXT, universe TEXT,"
				+ " level INTEGER, ext_id TEXT, size INTEGER, nature TEXT, favoriteCoverFormat TEXT,"
				+ " additionalInfo TEXT, parent TEXT, networkUpdated INTEGER)");
		// minimalPrice is REAL so that the price sort is numeric; the dates are INTEGER so that
		// the expiry purge compares numbers.
		db.execSQL("CREATE TABLE article (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, ext_id TEXT,"
				+ " title2 TEXT, productionDate TEXT, duration TEXT, csa INTEGER, synopsis TEXT, kind TEXT,"
				+ " pertinence INTEGER, provider TEXT, minimalPrice REAL, cover TEXT, banner1 TEXT, banner2 TEXT,"
				+ " banner3 TEXT, articleType TEXT, videoType TEXT, languageSelection TEXT, profileType TEXT,"
				+ " productionCountries TEXT, directors TEXT, actors TEXT, authors TEXT, longsummary TEXT,"
				+ " vodmArticleMovies TEXT, season TEXT, bookmarkId TEXT, epcount TEXT, episodeNumber TEXT,"
				+ " catalogStartDate INTEGER, catalogEndDate INTEGER, universeParentId TEXT, catalogParentId TEXT,"
				+ " categoryId TEXT, isOnHome INTEGER, videoId INTEGER, herozone TEXT, trailers TEXT, masters TEXT,"
				+ " weblink TEXT, intlink TEXT, highlighttype INTEGER, isHighlight TEXT)");
		// pertinences has its own AUTOINCREMENT _id, so a "SELECT *" join with article yields two
		// "_id" columns; only reading by position tells them apart (0 and 44).
		db.execSQL("CREATE TABLE pertinences (_id INTEGER PRIMARY KEY AUTOINCREMENT, parentCategory TEXT,"
				+ " highlight_id TEXT, pertinence INTEGER)");
	}

	/**
	 * Left empty, so a version bump neither drops nor alters any table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Accepts null or an already closed database without error, so callers may call it
	 * unconditionally.
	 */
	public void closeDatabase(SQLiteDatabase database) {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
