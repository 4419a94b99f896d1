package edu.mit.mobile.android.content;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation giving the URI path of a {@link ContentItem}, with a helper to read it.
 * 
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UriPath {
	/**
	 * <p>
	 * The path that this item may be accessed on.
	 * </p>
	 * 
	 * <p>
	 * For example, to allow access to locations, this could be "/location". With that defined, one could
	 * access a URI like "content://com.example.bad_provider/location".
	 * </p>
	 * 
	 */
	String value();
	
	/**
	 * Works only because the annotation has RUNTIME retention.
	 */
	static class Extractor {
		/**
		 * Uses reflection to extract the URI path from the given {@link ContentItem} subclass.
		 * 
		 * @param contentItem the class to read the annotation from
		 * @param required if true, a missing annotation throws an exception
		 * @return the path, or null if there is none and it is not required
		 */
		public static String extractUriPath(Class<? extends ContentItem> contentItem, boolean required){
			// UriPath is not @Inherited, so a subclass must carry its own annotation to be found
			// here.
			final UriPath path = contentItem.getAnnotation(UriPath.class);
			final String pathString;
			if (path != null) {
				pathString = path.value();
			} else {
				pathString = null;
			}
			
			// When not required, a missing annotation returns null and callers must handle it.
			if (required && pathString == null) {
				throw new SQLGenerationException("ForeignKeyManager: missing @UriPath on " + contentItem);
			}
			return pathString;
		}
	}
}
