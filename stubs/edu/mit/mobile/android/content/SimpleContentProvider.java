/* Stand-in for MIT's content-provider library (not served by any registry): a small working
 * replacement written from its callers in this project. */
package edu.mit.mobile.android.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider over one SQLite database that serves, for each path added, the table (dir URI) and
 * its rows by _id (item URI).
 */
public abstract class SimpleContentProvider extends ContentProvider {
	private final String authority;
	private final String dbName;
	private final int version;
	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private final List<DBHelper> helpers = new ArrayList<DBHelper>();
	private SQLiteOpenHelper db;

	public SimpleContentProvider(String authority, String dbName, int version) {
		this.authority = authority;
		this.dbName = dbName;
		this.version = version;
	}

	public void addDirAndItemUri(DBHelper helper, String path) {
		helpers.add(helper);
		matcher.addURI(authority, path, helpers.size() * 2 - 2);
		matcher.addURI(authority, path + "/#", helpers.size() * 2 - 1);
	}

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				for (DBHelper helper : helpers)
					helper.createTables(database);
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
				for (DBHelper helper : helpers)
					database.execSQL("DROP TABLE IF EXISTS " + helper.getTable());
				onCreate(database);
			}
		};
		return true;
	}

	/** the table of a URI */
	private String table(Uri uri) {
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return helpers.get(match / 2).getTable();
	}

	/** the selection, narrowed to the row's _id on an item URI */
	private String where(Uri uri, String selection) {
		if (matcher.match(uri) % 2 == 0)
			return selection;
		return DatabaseUtils.concatenateWhere(selection, "_id=" + ContentUris.parseId(uri));
	}

	@Override
	public String getType(Uri uri) {
		return (matcher.match(uri) % 2 == 0 ? "vnd.android.cursor.dir/vnd." : "vnd.android.cursor.item/vnd.")
				+ authority + "." + table(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.getWritableDatabase().insert(table(uri), null, values);
		// This stub's insert, update and delete notify no content observers of the change, unlike
		// the library's SimpleContentProvider, which calls notifyChange on the content resolver
		// after a write.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.getWritableDatabase().update(table(uri), values, where(uri, selection),
				selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
	}
}
