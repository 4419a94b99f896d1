/* Stand-in for MIT's content-provider library (not served by any registry): a small working
 * replacement written from its callers in this project. */
package edu.mit.mobile.android.content;

/**
 * A class whose @DBColumn fields name the columns of one table.
 */
public interface ContentItem {
}
