/* Stand-in for MIT's content-provider library (not served by any registry): a small working
 * replacement written from its callers in this project. */
package edu.mit.mobile.android.content;

import android.net.Uri;

public class ProviderUtils {
	public static Uri toContentUri(String authority, String path) {
		return Uri.parse("content://" + authority + "/" + path);
	}
}
