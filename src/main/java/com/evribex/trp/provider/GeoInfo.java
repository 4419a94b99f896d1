/*
 * Describes a table of IP geolocation rows for the content provider in this package. Each
 * @DBColumn constant gives a column name and its storage type. GeoInfoProvider hands this class to
 * GenericDBHelper and registers PATH, so CONTENT_URI and the two MIME strings name the whole table
 * and a single row.
 */
package com.evribex.trp.provider;

import android.net.Uri;

import edu.mit.mobile.android.content.ContentItem;
import edu.mit.mobile.android.content.ProviderUtils;
import edu.mit.mobile.android.content.column.DBColumn;
import edu.mit.mobile.android.content.column.DatetimeColumn;
import edu.mit.mobile.android.content.column.DoubleColumn;
import edu.mit.mobile.android.content.column.TextColumn;

public class GeoInfo implements ContentItem {
  
  public static final String PATH = "geoinfo";
  public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.com.evribex.trp.provider."
      + PATH;
  public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.com.evribex.trp.provider."
      + PATH;

  /**
   * Built from the provider's AUTHORITY and PATH, so changing either one changes the URI that
   * every client uses.
   */
  public static final Uri CONTENT_URI = ProviderUtils.toContentUri(
      GeoInfoProvider.AUTHORITY, PATH);

  /**
   * The default is an SQL expression over julianday('now'), so a row inserted without this column
   * gets its time from SQLite rather than from Java.
   */
  @DBColumn(defaultValue = "\\((julianday('now') - 2440587.5)*86400000)", type = DatetimeColumn.class)
  public static final String TIMESTAMP = "last_modified";

  @DBColumn(type = TextColumn.class)
  public static final String IP = "ip";

  @DBColumn(defaultValue = "", type = TextColumn.class)
  public static final String ASN = "asn";

  @DBColumn(type = TextColumn.class)
  public static final String COUNTRY_CODE = "country_code";

  @DBColumn(type = TextColumn.class)
  public static final String COUNTRY_NAME = "country_name";

  @DBColumn(type = TextColumn.class)
  public static final String REGION_NAME = "region_name";

  @DBColumn(type = TextColumn.class)
  public static final String CITY = "city";

  @DBColumn(type = DoubleColumn.class)
  public static final String LAT = "latitude";

  @DBColumn(type = DoubleColumn.class)
  public static final String LONG = "longitude";
  
  
}
