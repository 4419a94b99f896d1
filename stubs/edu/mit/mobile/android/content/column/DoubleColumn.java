/* Stand-in for MIT's content-provider library (not served by any registry): a small working
 * replacement written from its callers in this project. */
package edu.mit.mobile.android.content.column;

/** The SQL type DOUBLE of a @DBColumn. */
public class DoubleColumn {
}
