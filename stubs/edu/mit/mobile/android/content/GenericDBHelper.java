/* Stand-in for MIT's content-provider library (not served by any registry): a small working
 * replacement written from its callers in this project. */
package edu.mit.mobile.android.content;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import edu.mit.mobile.android.content.column.DBColumn;

/**
 * A table named after a ContentItem class, with an _id key and a column for each @DBColumn field:
 * the field's value is the name, its type class gives the SQL type (TextColumn: TEXT).
 */
public class GenericDBHelper extends DBHelper {
	private final Class<? extends ContentItem> item;

	public GenericDBHelper(Class<? extends ContentItem> item) {
		this.item = item;
	}

	@Override
	public String getTable() {
		return item.getSimpleName().toLowerCase();
	}

	@Override
	public void createTables(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(getTable()).append(
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		try {
			for (Field field : item.getFields()) {
				DBColumn column = field.getAnnotation(DBColumn.class);
				if (column == null)
					continue;
				sql.append(", ").append(field.get(null)).append(' ').append(
						column.type().getSimpleName().replace("Column", "").toUpperCase());
				String value = column.defaultValue();
				if (value.startsWith("\\"))
					sql.append(" DEFAULT ").append(value.substring(1));
				else if (!DBColumn.NULL.equals(value))
					sql.append(" DEFAULT '").append(value.replace("'", "''")).append('\'');
			}
		} catch (IllegalAccessException e) {
			throw new SQLGenerationException(e.toString());
		}
		db.execSQL(sql.append(')').toString());
	}
}
