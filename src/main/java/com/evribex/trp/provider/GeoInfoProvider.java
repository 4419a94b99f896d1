/*
 * Content provider that serves the GeoInfo table under AUTHORITY.
 */
package com.evribex.trp.provider;

import edu.mit.mobile.android.content.DBHelper;
import edu.mit.mobile.android.content.GenericDBHelper;
import edu.mit.mobile.android.content.SimpleContentProvider;

public class GeoInfoProvider extends SimpleContentProvider {

  public static final String AUTHORITY = "com.evribex.trp.provider.geoinfoprovider";
  
  public GeoInfoProvider() {
    super(AUTHORITY,"GeoInfoProvider",1);
    
    // The helper takes its table from GeoInfo's annotated columns, and addDirAndItemUri maps
    // GeoInfo.PATH to both the list URI and the single-row URI.
    final DBHelper geoInfoHelper = new GenericDBHelper(GeoInfo.class);
    addDirAndItemUri(geoInfoHelper, GeoInfo.PATH);
    
  }
  
}
