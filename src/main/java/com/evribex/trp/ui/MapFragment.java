/*
 * Map tab that plots each traced hop with a known geolocation as a numbered marker joined by a red
 * line, starting from the device's own location when the map knows it. The GeoIP preference, read
 * once at creation, decides whether anything is drawn. Drawing happens once per visible period:
 * onResume draws if nothing is drawn yet, and onStop clears that flag. Each successful
 * GeoQueryFinishedEvent from the bus redraws from the current Hops list.
 */
package com.evribex.trp.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evribex.trp.R;
import com.evribex.trp.eventbus.BusProvider;
import com.evribex.trp.eventbus.GeoQueryFinishedEvent;
import com.evribex.trp.main.Hop;
import com.evribex.trp.main.HopGeoInfo;
import com.evribex.trp.main.Hops;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MapFragment extends SupportMapFragment implements ActionBar.TabListener {
  GoogleMap googleMap;
  private static final String LOG_TAG = "TracePing";
  Location myLoc;
  /**
   * Longitude step applied to hops whose location repeats the previous one, so that their markers
   * do not stack.
   */
  private static final Double OFFSET = -0.08;
  /**
   * True after a full drawTrace. It is reset in onStop so that the next onResume draws again.
   */
  private boolean isDrawn;
  private Double offset;
  private boolean enable_geoip;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Defaults to enabled when the preference has never been set.
    this.enable_geoip = prefs.getBoolean("prefs_enable_geoip", true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
    super.onInflate(activity, attrs, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (enable_geoip) {
      // Do some initialization
      googleMap = this.getMap();
      
      // When getMap gives no map, googleMap stays null and drawTrace later throws, which its
      // callers turn into a toast.
      if (googleMap != null) {
        googleMap.setMyLocationEnabled(true);
        myLoc = googleMap.getMyLocation();
      }
      
    }
  }

  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    // Selecting the tab adds this fragment over the activity content with the tag map and attaches
    // it. Unselecting only detaches it, so the fragment instance is kept.
    ft.add(android.R.id.content, this, "map");
    ft.attach(this);
  }

  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    ft.detach(this);
  }

  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
  }

  @Override
  public void onResume() {
    super.onResume();
    BusProvider.getInstance().register(this);

    try {
      // Any exception from drawing, such as a missing map, is shown as a toast instead of escaping
      // onResume.
      if (enable_geoip && !isDrawn) {
        drawTrace();
      } else if (!enable_geoip) {
        ((TraceActivity)getActivity()).showToast(getString(R.string.geoip_disabled));
      }
    } catch (Exception e) {
      ((TraceActivity)getActivity()).showToast(e.getMessage());
    }
  }

  @Override
  public void onStop() {
    BusProvider.getInstance().unregister(this);
    this.isDrawn = false;
    super.onStop();
  }

  @Subscribe
  public void onQueryFinishedEvent(GeoQueryFinishedEvent e) {
    try {
      if (e.isSuccessful()) {
        drawTrace();
      } else {
        ((TraceActivity)getActivity()).showToast(getString(R.string.geoip_failed));
      }
    } catch (Exception ex) {
      ((TraceActivity)getActivity()).showToast(ex.getMessage());
    }
  }

  /**
   * Rebuilds the map from scratch: it clears the map, adds the home marker, then adds one marker
   * per hop that has geo info, in Hops order. Hops without geo info are skipped and add no point
   * to the line.
   */
  private void drawTrace() throws Exception {
    if (googleMap == null) {
      throw new  Exception("Map is not available");
    }

    googleMap.clear();
    myLoc = this.googleMap.getMyLocation();

    ArrayList<LatLng> tracePoints = new ArrayList<LatLng>();

    if (myLoc != null) {
      LatLng latLng = new LatLng(myLoc.getLatitude(), myLoc.getLongitude());
      MarkerOptions homeMarker = new MarkerOptions()
          .position(latLng)
          .icon(BitmapDescriptorFactory.fromAsset("home.png"));
      googleMap.addMarker(homeMarker);
      tracePoints.add(latLng);
    }

    Double previousLat = 0.0;
    Double previousLong = 0.0;
    offset = OFFSET;
    for (Hop hop : Hops.getHops()) {
      int hopnum = hop.getHop();
      HopGeoInfo hopgeo = hop.getHopGeoInfo();
      if (hopgeo != null) {
        LatLng latLng;
        // Repeated locations are spread westward. If hops 3, 4 and 5 all sit at (10, 20), hop 3 is
        // drawn at longitude 20, hop 4 at 19.92 and hop 5 at 19.84. The offset is reset only at
        // the start of each draw, not when a new location appears.
        if (previousLat.equals(hopgeo.getLatitude()) && previousLong.equals(hopgeo.getLongitude())) {
          latLng = new LatLng(hopgeo.getLatitude(), hopgeo.getLongitude() + offset);
          offset = offset + OFFSET;
        } else {
          previousLat = hopgeo.getLatitude();
          previousLong = hopgeo.getLongitude();
          latLng = new LatLng(previousLat, previousLong);
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);

        String title = hop.getHopInfoString();
        markerOptions.title(title);
        String snippet = hop.getCanonical();
        if (snippet != null) markerOptions.snippet(snippet);

        // Icons come from assets named by hop number, so hop 7 uses number_7.png. The icon is set
        // only when a descriptor comes back.
        String iconfilename = "number_" + Integer.toString(hopnum)
            + ".png";
        BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromAsset(iconfilename);
        if (iconDescriptor != null) {
          markerOptions.icon(iconDescriptor);
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.RED);
        polylineOptions.width(3.0f);

        /* keep adding points to the trace polyline */
        tracePoints.add(latLng);
        // Each hop adds a new polyline through every point collected so far, so the last one
        // covers the whole route and the earlier ones lie under it.
        polylineOptions.addAll(tracePoints);
        googleMap.addPolyline(polylineOptions);

        googleMap.addMarker(markerOptions);

      }
    }

    // The camera centers on the first point at zoom level 3. That point is the home location if
    // known, and otherwise the first located hop.
    if (!tracePoints.isEmpty())
      googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tracePoints.get(0), 3f));

    isDrawn = true;

  }

}
