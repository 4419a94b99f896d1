/* Stand-in for MIT's content-provider library (not served by any registry): a small working
 * replacement written from its callers in this project. */
package edu.mit.mobile.android.content;

public class SQLGenerationException extends RuntimeException {
	public SQLGenerationException(String message) {
		super(message);
	}
}
