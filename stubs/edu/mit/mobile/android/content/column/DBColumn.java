/* Stand-in for MIT's content-provider library (not served by any registry): a small working
 * replacement written from its callers in this project. */
package edu.mit.mobile.android.content.column;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a String constant of a ContentItem as a column name. A default value that starts with a
 * backslash is a raw SQL expression; without one, the column has no default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBColumn {
	String NULL = "DBColumn.NULL";

	Class<?> type();

	String defaultValue() default NULL;
}
