/*
 * Serves two SQLite tables, channels and their video entries, through content URIs. The static
 * UriMatcher turns each URI into a numeric code, and every CRUD method switches on that code;
 * codes a method has no branch for throw IllegalArgumentException. Inserts fill in defaults and
 * check for an existing row first (channels by title plus link, entries by channel plus video id),
 * so a re-sent feed updates rows instead of duplicating them. Writes notify the ContentResolver
 * and query cursors watch their URI, so list screens reload after changes. DatabaseHelper opens
 * the database when the provider is created and trims each channel's backlog at that point.
 */
package com.mivorio.dev650813.app801071;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeFeedProvider extends ContentProvider {
	private DatabaseHelper databaseHelper;
	/**
	 * Codes: 1 is all channels, 2 is one channel by id, 7 is a channel's icon, 3 is all entries, 4
	 * is one entry by id, and 5 is the entries of one channel id. A # segment only matches digits,
	 * so uri.getPathSegments().get(1) in the methods below is always that numeric id.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * These maps pass each requested column name through unchanged. query() installs them only for
	 * the list codes 1, 3 and 5.
	 */
	private static HashMap<String, String> channelProjectionMap;
	private static HashMap<String, String> entryProjectionMap;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(
				YouTubeFeedContract.AUTHORITY,
				"channels",
				1);
		uriMatcher.addURI(
				YouTubeFeedContract.AUTHORITY,
				"channels/#",
				2);
		uriMatcher.addURI(
				YouTubeFeedContract.AUTHORITY,
				"channels/#/icon",
				7);
		uriMatcher.addURI(
				YouTubeFeedContract.AUTHORITY,
				"entries",
				3);
		uriMatcher.addURI(
				YouTubeFeedContract.AUTHORITY,
				"entries/#",
				4);
		uriMatcher.addURI(
				YouTubeFeedContract.AUTHORITY,
				"entrieslist/#",
				5);
		channelProjectionMap = new HashMap<String, String>();
		channelProjectionMap.put("_id", "_id");
		channelProjectionMap.put("title", "title");
		channelProjectionMap.put("last_update", "last_update");
		channelProjectionMap.put("link", "link");
        entryProjectionMap = new HashMap<String, String>();
        entryProjectionMap.put("_id", "_id");
        entryProjectionMap.put("channel_id", "channel_id");
        entryProjectionMap.put("title", "title");
        entryProjectionMap.put("video_id", "video_id");
        entryProjectionMap.put("description", "description");
        entryProjectionMap.put("pubdate", "pubdate");
        entryProjectionMap.put("thumb", "thumb");
        entryProjectionMap.put("has_been_read", "has_been_read");
        entryProjectionMap.put("last_update", "last_update");
	}

	/**
	 * Owns the youtubefeed.db file at schema version 1. The constructor opens the database
	 * straight away, so the trim runs every time a helper is built.
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		Context context;
		DatabaseHelper(Context context) {
			super(context, "youtubefeed.db", null, 1);
            // The getWritableDatabase call inside trimOldEntries creates both tables through
            // onCreate on a fresh install, so the trim queries find them.
            trimOldEntries(context);
			this.context = context;
		}

        // For every channel with more than 200 entries, keeps only the newest 100
        // and drops the cached thumbnails of the removed ones.
        private void trimOldEntries(Context context) {
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM youtubefeed_channel", null);
            Cursor thumbs = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 0 is _id, because the table is created with _id first and the query
                    // selects *.
                    long rowid = cursor.getLong(0);

                    SQLiteStatement sql = db.compileStatement("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=" + rowid);
                    long count = sql.simpleQueryForLong();
                    sql.close();
                    // Example: a channel with 250 entries passes count > 200. OFFSET 100 skips the
                    // 100 newest by pubdate, and LIMIT -1, which SQLite treats as no limit,
                    // selects the other 150; those are invalidated and deleted. A channel with
                    // exactly 200 entries is left alone.
                    int keep = 200;
                    if (count > keep) {
                        String query = "SELECT * FROM youtubefeed_entry WHERE _id in( "
                                + "SELECT _id FROM youtubefeed_entry"
                                + " WHERE channel_id=" + rowid
                                + " ORDER BY pubdate DESC"
                                + " LIMIT -1"
                                + " OFFSET " + (keep - 100)
                                + ")";

                        // One cursor variable is reused across channels, so the previous cursor is
                        // closed before it is replaced. The last one is closed after the loop.
                        if (thumbs != null) {
                            thumbs.close();
                        }
                        thumbs = db.rawQuery(query, null);
                        if (thumbs!= null && thumbs.moveToFirst()) {
                            do {
                                int thumbCol = thumbs.getColumnIndex("thumb");
                                if (thumbCol != -1) {
                                    String thumbUrl = thumbs.getString(thumbCol);
                                    // The thumbnail URL is only known from the row, so Picasso's
                                    // cached image is invalidated here, before the DELETE below
                                    // removes the row.
                                    Picasso.with(context).invalidate(thumbUrl);
                                }
                            } while (thumbs.moveToNext());
                        }

                        // This uses the same subquery as the SELECT above, so it removes the rows
                        // whose thumbnails were just invalidated.
                        String delete = "DELETE FROM youtubefeed_entry WHERE _id in( "
                                + "SELECT _id FROM youtubefeed_entry"
                                + " WHERE channel_id=" + rowid
                                + " ORDER BY pubdate DESC"
                                + " LIMIT -1"
                                + " OFFSET " + (keep - 100)
                                + ")";
                        db.execSQL(delete);
                    }

                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (thumbs != null) {
                thumbs.close();
            }
        }

		@Override
		public final void onCreate(SQLiteDatabase database) {
			database.execSQL("CREATE TABLE youtubefeed_channel"
					+ " ("
					+ "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "title"
					+ " TEXT UNIQUE,"
					+ "link"
					+ " TEXT UNIQUE,"
					+ "last_update"
					+ " TEXT"
                    + ");");
            // The entry table has no uniqueness constraint, so the only guard against duplicate
            // entries is the lookup in insert().
            database.execSQL("CREATE TABLE youtubefeed_entry"
                    + " ("
                    + "_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "channel_id"
                    + " INTEGER,"
                    + "title"
                    + " TEXT,"
                    + "video_id"
                    + " TEXT,"
                    + "description"
                    + " TEXT,"
                    + "pubdate"
                    + " TEXT,"
                    + "thumb"
                    + " TEXT,"
                    + "has_been_read"
                    + " boolean,"
                    + "last_update"
                    + " TEXT"
                    + ");");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase database, int oldVersion,
		                            int newVersion) {
            assert newVersion == 1;

            // With version 1 on both sides, nothing happens. Any other pairing drops both tables,
            // clears Picasso's cache so no thumbnails outlive their rows, and rebuilds the schema
            // through onCreate, losing all stored rows.
            if (!(newVersion == 1 && oldVersion > 0 && oldVersion <= 1)) {
                database.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
                database.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
                PicassoTools.clearCache(Picasso.with(context));
                onCreate(database);
            }
		}
	}
	/**
	 * Deletes rows for codes 1 to 4 and then notifies observers of the given URI, even when no row
	 * was removed.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
			case 1:
				count = db.delete(
						"youtubefeed_channel",
						where,
						whereArgs);
				break;
			case 2:
				// For an id URI, the id from the path is ANDed with the caller's where, and
				// whereArgs bind only the caller's placeholders. Example: entries/7 with where
				// "has_been_read=1" becomes "_id=7 AND (has_been_read=1)".
				count =
						db.delete(
								"youtubefeed_channel",
								"_id="
										+ uri.getPathSegments().get(1)
										+ (!TextUtils.isEmpty(where)
										? " AND (" + where + ')'
										: ""),
								whereArgs);
				break;
            case 3:
                count =
                        db.delete(
                                "youtubefeed_entry",
                                where,
                                whereArgs);
                break;
            case 4:
                count =
                        db.delete(
                                "youtubefeed_entry",
                                "_id="
                                        + uri.getPathSegments().get(1)
                                        + (!TextUtils.isEmpty(where)
                                        ? " AND (" + where + ')'
                                        : ""),
                                whereArgs);
                break;
			default:
				throw new IllegalArgumentException("Unknown URI "
						+ uri);
		}
		getContext()
				.getContentResolver()
				.notifyChange(
						uri,
						null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String toReturn = null;
		// Code 5 reports the same directory type as code 3, since both return lists of entries.
		// Code 7 has no branch here and throws.
		switch(uriMatcher.match(uri)) {
			case 1:
				toReturn = "vnd.android.cursor.dir/vnd.mivorio.youtubefeed.channel";
				break;
			case 2:
				toReturn = "vnd.android.cursor.item/vnd.mivorio.youtubefeed.channel";
				break;
            case 3:
                toReturn = "vnd.android.cursor.dir/vnd.mivorio.youtubefeed.entry";
                break;
            case 4:
                toReturn = "vnd.android.cursor.item/vnd.mivorio.youtubefeed.entry";
                break;
            case 5:
                toReturn = "vnd.android.cursor.dir/vnd.mivorio.youtubefeed.entry";
                break;
			default:
				throw new IllegalArgumentException(
						"Unknown URI "
								+ uri);
		}
		return toReturn;
	}

	/**
	 * Only codes 1 and 3 insert. The caller's values are copied first, so the defaults added below
	 * never show up in the caller's object.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues source = null;
		if (values != null) {
			source = new ContentValues(values);
		} else {
			source = new ContentValues();
		}

		Uri toReturn = null;
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		switch (match) {
			case 1:
				// A missing title falls back to the system's localized "untitled" string. A
				// missing link or last_update falls back to empty text.
				if (source.containsKey("title") == false) {
					Resources rs = Resources.getSystem();
					String strTitle = rs.getString(android.R.string.untitled);
					source.put(
							"title",
							strTitle);
				}

                if (source.containsKey("link") == false) {
                    source.put(
                            "link",
                            "");
                }
                if (source.containsKey("last_update") == false) {
                    source.put(
                            "last_update",
                            "");
                }

				String title = (String)source.get("title");
                String link = (String)source.get("link");
                // If a channel with the same title and link already exists, its URI is returned,
                // and nothing is written or notified.
                Long id = queryChannelId(db, title, link);

                if (id == null) {
                    // "title" is the null-column hack, which SQLite uses only for an empty row;
                    // that cannot happen here because title is always set above.
                    long rowId = db.insert(
                            "youtubefeed_channel",
                            "title",
                            source);
                    if (rowId >= 0L) {
                        toReturn =
                                ContentUris
                                        .withAppendedId(
                                                YouTubeFeedContract.Channels.CONTENT_URI,
                                                rowId);

                        assert toReturn != null;

                        getContext().getContentResolver().notifyChange(
                                toReturn,
                                null);
                    } else {
                        // db.insert reports failure by returning -1 rather than throwing, so the
                        // error is raised here. This also covers a UNIQUE clash on title or link
                        // alone.
                        throw new IllegalStateException(
                                "could not insert content values: " + source);
                    }
                } else {
                    toReturn =
                            ContentUris.withAppendedId(YouTubeFeedContract.Channels.CONTENT_URI, id);
                }
				break;
            case 3:
                // The defaults make every entry column present, so the lookup and the comparisons
                // below find a value for each key. A missing channel_id becomes 0.
                if (source.containsKey("channel_id") == false) {
                    source.put(
                            "channel_id",
                            0L);
                }
                if (source.containsKey("title") == false) {
                    Resources rs = Resources.getSystem();
                    String strTitle = rs.getString(android.R.string.untitled);
                    source.put(
                            "title",
                            strTitle);
                }
                if (source.containsKey("video_id") == false) {
                    source.put(
                            "video_id",
                            "");
                }
                if (source.containsKey("description") == false) {
                    source.put(
                            "description",
                            "");
                }
                if (source.containsKey("pubdate") == false) {
                    source.put(
                            "pubdate",
                            DateHelper.formatNow());
                }
                if (source.containsKey("thumb") == false) {
                    source.put(
                            "thumb",
                            "");
                }
                if (source.containsKey("has_been_read") == false) {
                    source.put(
                            "has_been_read",
                            false);
                }
                // last_update is also replaced when it is empty. An entry written during a refresh
                // without its own last_update therefore gets a time no earlier than the refresh
                // start that YouTubeService stores, and that stored time is what its
                // REMOVE_ITEMS_NOT_IN_FEED delete compares against.
                if (source.containsKey("last_update") == false || source.get("last_update").equals("")) {
                    source.put(
                            "last_update",
                            DateHelper.formatNow());
                }

                // The cast requires channel_id to be held as a Long; the default set above is one.
                Long channelId = (Long)source.get("channel_id");
                String videoId = (String)source.get("video_id");
                // queryEntry returns null for a null or empty video_id, so such entries are always
                // inserted as new rows.
                Map<String, String> entry = queryEntry(db, channelId, videoId);

                Long rowId = null;
                if (entry == null) {
                    long insertedId = db.insert(
                            "youtubefeed_entry",
                            "title",
                            source);
                    if (insertedId >= 0L) {
                        toReturn =
                                ContentUris
                                        .withAppendedId(
                                                YouTubeFeedContract.Entries.CONTENT_URI,
                                                insertedId);
                        db.update(
                                "youtubefeed_entry",
                                source,
                                "_id"
                                        + "=?",
                                new String[] { String.valueOf(insertedId) });

                        assert toReturn != null;

                        getContext().getContentResolver().notifyChange(
                                toReturn,
                                null);
                    } else {
                        throw new IllegalStateException(
                                "could not insert content values: " + source);
                    }
                } else {
                    // Existing row: values read back from the database are strings, so the checks
                    // below compare that text against whatever objects are held in source.
                    String idStr = entry.get("_id");
                    if (idStr != null) {
                        rowId = Long.parseLong(idStr);
                    }
                    // The fields form two groups. A difference in either group rewrites the row,
                    // but only the first group notifies observers. Because a missing last_update
                    // was replaced with the current time, a re-sent entry usually differs in
                    // last_update and is rewritten quietly, which refreshes its timestamp.
                    boolean changed = hasChangedValues(entry,
                            source,
                            Arrays
                                    .asList(
                                            new String[] {
                                                    "title",
                                                    "video_id",
                                                    "pubdate",
                                                    "thumb" }));

                    boolean detailsChanged = hasChangedValues(entry,
                            source,
                            Arrays
                                    .asList(
                                            new String[] {
                                                    "description",
                                                    "last_update" }));

                    if (changed || detailsChanged) {
                        toReturn =
                                ContentUris
                                        .withAppendedId(
                                                YouTubeFeedContract.Entries.CONTENT_URI,
                                                rowId);

                        // The update writes all of source, including the filled-in defaults, not
                        // just the keys that changed.
                        db.update(
                                "youtubefeed_entry",
                                source,
                                "_id"
                                        + "=?",
                                new String[] { String.valueOf(rowId) });

                        assert toReturn != null;

                        // Only changes to the visible fields notify observers
                        if (changed) {
                            getContext().getContentResolver().notifyChange(
                                    toReturn,
                                    null);
                        }
                    }

                    // The existing row's URI is returned whether or not anything changed.
                    toReturn =
                            ContentUris
                                    .withAppendedId(
                                            YouTubeFeedContract.Entries.CONTENT_URI,
                                            rowId);
                }
                break;
			default:
				throw new IllegalArgumentException("Unknown URI "
						+ uri);
		}
		return toReturn;
	}

    /**
     * Returns true if any listed key differs. Two nulls count as equal; one null against a value
     * counts as a change. Example: a stored thumb "" and a new thumb "" are equal, while a stored
     * description null and a new "" differ. Values are compared with equals, so a stored string
     * never equals a non-String value in newValues.
     */
    private static boolean hasChangedValues(Map<String, String> originalValues, ContentValues newValues, List<String> keys) {
        boolean changed = false;
        for (String key : keys) {
            Object a = originalValues.get(key);
            Object b = newValues.get(key);

            if (a != null && b != null) {
                if (!a.equals(b)) {
                    changed = true;
                }
            } else if (a != b) {
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Building the helper opens the database and runs the trim synchronously at provider start.
     * Returning true reports that the provider loaded.
     */
    @Override
	public boolean onCreate() {
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Accepts only single-entry URIs (code 4) and hands them to ContentProvider.openFileHelper,
	 * which opens the file named in the row's _data column. Any FileNotFoundException from it is
	 * replaced by one with no message.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		int match = uriMatcher.match(uri);
        if (match != 4) {
			throw new IllegalArgumentException("openFile only supported for entry id");
		}


        try {
            return openFileHelper(uri,mode);
        } catch(FileNotFoundException ex) {

        }

        throw new FileNotFoundException();
	}

	/**
	 * Builds the query for each code. List codes install a projection map, and the entry lists
	 * default to pubdate DESC. Id codes instead add a WHERE on the id from the path, and
	 * SQLiteQueryBuilder ANDs the caller's selection onto that.
	 */
	@Override
	public Cursor query(Uri uri,
	                    String[] projection,
	                    String selection,
	                    String[] selectionArgs,
	                    String sortOrder) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String defaultSortOrder = null;

		switch (uriMatcher.match(uri)) {
			case 1:
				builder.setTables("youtubefeed_channel");
				builder.setProjectionMap(channelProjectionMap);
				break;
			case 2:
				builder.setTables("youtubefeed_channel");
				builder.appendWhere("_id"
						+ "="
						+ uri.getPathSegments().get(1));
				break;
            case 3:
                builder.setTables("youtubefeed_entry");
                builder.setProjectionMap(entryProjectionMap);
                // pubdate is stored as TEXT, so newest-first order depends on the stored date
                // format sorting as text.
                defaultSortOrder = "pubdate DESC";
                break;
            case 4:
                builder.setTables("youtubefeed_entry");
                builder.appendWhere("_id"
                        + "="
                        + uri.getPathSegments().get(1));
                break;
            case 5:
                builder.setTables("youtubefeed_entry");
                builder.appendWhere("channel_id"
                        + "="
                        + uri.getPathSegments().get(1));
                builder.setProjectionMap(entryProjectionMap);
                defaultSortOrder = "pubdate DESC";
                break;
			default:
				throw new IllegalArgumentException("Unknown URI "
						+ uri);
		}
		String orderBy;
		// A non-empty sortOrder from the caller replaces the default. For channels and single rows
		// the default is null, which leaves the order to SQLite.
		if (TextUtils.isEmpty(sortOrder)) {
            orderBy = defaultSortOrder;
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor =
				builder.query(
						db,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						orderBy);
		// Registering the request URI lets the cursor reload when a write notifies this URI or one
		// below it, such as an insert notifying entries/12 for a cursor on entries.
		cursor.setNotificationUri(
				getContext().getContentResolver(),
				uri);
		return cursor;
	}

	/**
	 * Works like delete(): it handles codes 1 to 4, combines the path id with the caller's where
	 * for id URIs, and notifies even when no row changed. Values are written as given, without the
	 * defaults that insert() applies.
	 */
	@Override
	public int update(Uri uri,
	                  ContentValues values,
	                  String where,
	                  String[] whereArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
			case 1:
				count =
						db.update(
								"youtubefeed_channel",
								values,
								where,
								whereArgs);
				break;
			case 2:
				count =
						db.update(
								"youtubefeed_channel",
								values,
								"_id="
										+ uri.getPathSegments().get(1)
										+ (!TextUtils.isEmpty(where)
										? " AND ("
										+ where
										+ ')'
										: ""),
								whereArgs);
				break;
            case 3:
                count =
                        db.update(
                                "youtubefeed_entry",
                                values,
                                where,
                                whereArgs);
                break;
            case 4:
                count =
                        db.update(
                                "youtubefeed_entry",
                                values,
                                "_id="
                                        + uri.getPathSegments().get(1)
                                        + (!TextUtils.isEmpty(where)
                                        ? " AND ("
                                        + where
                                        + ')'
                                        : ""),
                                whereArgs);
                break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

    /**
     * Looks up a channel by exact title and link and returns its _id (column 0), or null if none
     * matches. Since title and link are each UNIQUE, a row that shares only one of them is not
     * found here, yet it still makes the following insert fail.
     */
    private static Long queryChannelId(SQLiteDatabase db, String title, String link) {
        Cursor channelCursor = null;

        Long toReturn = null;
        try {
            String sql = "SELECT * FROM "
                    + "youtubefeed_channel"
                    + " WHERE "
                    + "title" + "=?"
                    + " AND "
                    + "link" + "=?";

            String[] params = {title, link};
            channelCursor = db.rawQuery(sql, params);
            if (channelCursor.moveToFirst()) {
                toReturn = channelCursor.getLong(0);
            }
        } finally {
            if (channelCursor != null) {
                channelCursor.close();
            }
        }

        return toReturn;
    }

    /**
     * Finds an entry by video id and channel id and returns its columns as strings keyed by column
     * name, with _id taken from column 0. Returns null when nothing matches or videoId is null or
     * empty. Only the first matching row is read.
     */
    private static Map<String, String> queryEntry(SQLiteDatabase db, long channelId, String videoId) {
        Cursor entryCursor = null;
        Map<String, String> result = null;

        if (videoId != null && videoId.length() > 0) {
            try {
                String sql = "SELECT * FROM "
                        + "youtubefeed_entry"
                        + " WHERE "
                        + "video_id" + "=?"
                        + " AND "
                        + "channel_id" + "=?";

                List<String> parameters = new ArrayList<String>();
                parameters.add(videoId);
                parameters.add(Long.toString(channelId));
                entryCursor = db.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
                Map<String, String> toRet = null;
                if (entryCursor.moveToFirst()) {
                    Long entryId = entryCursor.getLong(0);

                    toRet = new HashMap<String, String>();
                    toRet.put("_id", Long.toString(entryId));
                    for (int i = 1; i < entryCursor.getColumnCount(); ++i) {
                        String colName = entryCursor.getColumnName(i);
                        toRet.put(colName, entryCursor.getString(i));
                    }
                }
                result = toRet;
            } finally {
                if (entryCursor != null) {
                    entryCursor.close();
                }
            }
        }

        return result;
    }
}
