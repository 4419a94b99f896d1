/* Stand-in for MIT's content-provider library (not served by any registry): a small working
 * replacement written from its callers in this project. */
package edu.mit.mobile.android.content;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and names the table behind one content URI.
 */
public abstract class DBHelper {
	public abstract String getTable();

	public abstract void createTables(SQLiteDatabase db);
}
