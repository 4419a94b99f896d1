/*
 * Shows a floating panel with detailed figures for one traceroute hop: name, address, packet
 * counts, loss, round-trip times, jitter and location. The caller supplies the hop through setHop
 * and then calls redraw. While the dialog is started, it also listens on the shared event bus and
 * redraws whenever the hop list changes, so the figures follow the ongoing probing.
 */
package com.evribex.trp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.evribex.trp.R;
import com.evribex.trp.eventbus.BusProvider;
import com.evribex.trp.eventbus.HopListChangedEvent;
import com.evribex.trp.main.Hop;
import com.evribex.trp.main.HopGeoInfo;
import com.evribex.trp.utils.Colorer;
import com.squareup.otto.Subscribe;

import java.net.InetAddress;

public class ExtendedInfoDialog extends Dialog {
  /**
   * Placeholder shown for timing values that have no data yet.
   */
  private static final CharSequence DASH_STRING = "-";
  private static final CharSequence NA = "n/a";

  private Activity activity;
  private Hop hop;

  /**
   * Keeps the activity so that bus callbacks can run on its UI thread, and lets a tap outside the
   * panel close the dialog.
   */
  public ExtendedInfoDialog(Activity a) {
    super(a, android.R.style.Theme_Panel);
    this.activity = a;
    setCanceledOnTouchOutside(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.extended_info);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only between onStart and onStop, so a hidden dialog gets no events, and each
    // register here is matched by the unregister in onStop.
    BusProvider.getInstance().register(this);
  }

  @Override
  public void onStop() {
    BusProvider.getInstance().unregister(this);
    super.onStop();
  }

  @Subscribe
  public void onHopListChangedEvent(HopListChangedEvent e) {
    // Bus events may be delivered on a worker thread, and views can only be changed on the UI
    // thread, so the redraw is posted there.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        redraw();
      }
    });
  }

  /**
   * Reads the current figures straight from the Hop on each call and does nothing until setHop has
   * given a non-null hop. Views are looked up on every call, so onCreate must already have set the
   * content view.
   */
  public void redraw() {
    
    if (hop != null) {
      InetAddress ip = hop.getInetAddress();
      TextView tv_hostname = (TextView) findViewById(R.id.xtend_hostname);
      String canonical = hop.getCanonical();

      if (canonical != null) {
        tv_hostname.setText(canonical);
      } else {
        tv_hostname.setText(NA);
      }

      TextView tv_ip = (TextView) findViewById(R.id.xtend_ip);
      tv_ip.setText(ip.getHostAddress());

      TextView tv_sent = (TextView) findViewById(R.id.xtend_pkt_sent);
      tv_sent.setText(Integer.toString(hop.getSentCount()));

      TextView tv_recv = (TextView) findViewById(R.id.xtend_pkt_recv);
      tv_recv.setText(Integer.toString(hop.getRecvCount()));

      TextView tv_loss = (TextView) findViewById(R.id.xtend_pkt_loss);
      double loss = hop.getLossPct();
      String loss_str = (Hop.round(loss) + "%");
      int color = Colorer.getLossColor(loss);
      tv_loss.setTextColor(color);
      tv_loss.setText(loss_str);

      double min = hop.getMinTime();
      double avg = hop.getAvgTime();
      double max = hop.getMaxTime();
      double last = hop.getCurrentTime();
      double stdev = hop.getStdev();

      TextView tv_rtt_last = (TextView) findViewById(R.id.xtend_rtt_last);
      // For these timing fields, a value of 0 means no measurement and is shown as a dash.
      tv_rtt_last.setText((last == 0) ? DASH_STRING : Hop.round(last));

      TextView tv_rtt_stdev = (TextView) findViewById(R.id.xtend_stdev);
      tv_rtt_stdev.setText((stdev == 0) ? DASH_STRING : Hop.round(stdev));

      TextView tv_rtt_min = (TextView) findViewById(R.id.xtend_rtt_min);
      // The minimum is different: it shows a dash when it still equals 200000.0, not when it is 0.
      tv_rtt_min.setText((min == 200000.0) ? DASH_STRING : Hop.round(min));

      TextView tv_rtt_avg = (TextView) findViewById(R.id.xtend_rtt_avg);
      tv_rtt_avg.setText((avg == 0) ? DASH_STRING : Hop.round(avg));

      TextView tv_rtt_max = (TextView) findViewById(R.id.xtend_rtt_max);
      tv_rtt_max.setText((max == 0) ? DASH_STRING : Hop.round(max));

      double jlast = hop.getJitter();
      double javg = hop.getAvgJitter();
      double jmax = hop.getMaxJitter();

      TextView tv_jttr_last = (TextView) findViewById(R.id.xtend_jttr_last);
      // Last jitter shows a literal 0 instead of a dash, unlike the other two jitter fields.
      tv_jttr_last.setText((jlast == 0) ? Integer.toString(0) : Hop.round(jlast));

      TextView tv_jttr_avg = (TextView) findViewById(R.id.xtend_jttr_avg);
      tv_jttr_avg.setText((javg == 0) ? DASH_STRING : Hop.round(javg));

      TextView tv_jttr_max = (TextView) findViewById(R.id.xtend_jttr_max);
      tv_jttr_max.setText((jmax == 0) ? DASH_STRING : Hop.round(jmax));

      HopGeoInfo hopgeoinfo = hop.getHopGeoInfo();
      TextView tv_geoloc = (TextView) findViewById(R.id.xtend_geoloc);
      TextView tv_lat = ((TextView) findViewById(R.id.xtend_lat));
      TextView tv_long = ((TextView) findViewById(R.id.xtend_long));
      // The location is one line of city, region and country code separated by commas. Without geo
      // info, all three fields read n/a.
      if (hopgeoinfo != null) {
        String temp = hopgeoinfo.getCity() + ", " +
            hopgeoinfo.getRegion_name() + ", " +
            hopgeoinfo.getCountry_code();
        tv_geoloc.setText(temp);
        tv_lat.setText(Double.toString(hopgeoinfo.getLatitude()));
        tv_long.setText(Double.toString(hopgeoinfo.getLongitude()));
      } else {
        tv_geoloc.setText("n/a");
        tv_lat.setText("n/a");
        tv_long.setText("n/a");
      }
    }

  }

  /**
   * Only stores the hop. Nothing on screen changes until redraw runs, either when called directly
   * or when the next hop list event arrives.
   */
  public void setHop(Hop hop) {
    this.hop = hop;
  }

}
