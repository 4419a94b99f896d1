/*
 * Shows a copy of the shared Hops list as list rows, one per hop, numbered from 1. mergeHops fills
 * that copy, and getCount, getItem and getView read from it. getView inflates a row only when no
 * recycled row is given, then bindView fills in the host, current time, loss percentage coloured
 * by Colorer, and sent count. The "prefs_lookup" preference is read once at construction (default
 * true) and can be changed later through setShowHostname. getReport writes the same list as
 * tab-separated text.
 */
package com.evribex.trp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evribex.trp.R;
import com.evribex.trp.main.Hop;
import com.evribex.trp.main.Hops;
import com.evribex.trp.utils.Colorer;

import java.util.ArrayList;

/**
 * List adapter that shows the hops of a trace, one row per hop.
 */
public class TraceListAdapter extends BaseAdapter {

	private static final CharSequence DASH_STRING = "-";

	private Context context = null;

	private SharedPreferences prefs = null;
	
	/**
	 * When true and the hop has a canonical name, the row shows that name; otherwise it shows the
	 * numeric address.
	 */
	private boolean useCanonical;

	/**
	 * The list's own copy, changed only by mergeHops (refill) and clear (empty).
	 */
	private ArrayList<Hop> myHops = new ArrayList<Hop>();

	public TraceListAdapter(Context c) {
		context = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(c);
		useCanonical = prefs.getBoolean("prefs_lookup", true);
	}

	@Override
	public int getCount() {
		return myHops.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < myHops.size()) {
			return getHop(position);
		} else {
			return null;
		}
	}

	/**
	 * Replaces the copy with the hops Hops.getHops returns now. Unlike clear, it does not notify
	 * observers.
	 */
	public void mergeHops() {
		myHops.clear();
		for (Hop h : Hops.getHops())
			myHops.add(h);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not a particular hop.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old texts and colours until bindView overwrites them.
		View v = (convertView != null) ? convertView : newView(context, parent);
		bindView(position, v);
		return v;
	}

	public void setShowHostname(boolean toShow) {
		this.useCanonical = toShow;
	}
	
	public boolean getShowHostname() {
		return this.useCanonical;
	}
	
	public void clear() {
		myHops.clear();
		// Uses "invalidated" rather than "changed", telling the list the old data is no longer
		// valid.
		notifyDataSetInvalidated();
	}

	public String getReport() {
		// One header line, then one line per hop: the hop text, padding, and then its total stats.
		StringBuilder sb = new StringBuilder(
				" #: Hop IP address  \u00A0\tsnt/rcv loss%\tStDev\tRTT min/avg/max\tJitter avg/max, ms\n");
		for (Hop h : myHops) {

			sb.append(h.toString());

			// pad short hop names so the columns line up
			if (h.toString().length() < 17)
				sb.append("    \t");
			sb.append("\u00A0\t");
			sb.append(h.getTotalStats()).append("\n");
		}
		return sb.toString();
	}
	
	private Hop getHop(int position) {
		return myHops.get(position);
	}

	private View newView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.tracelist_item, parent, false);
	}

	private void bindView(int position, View row) {
		TextView hopNum = (TextView) row.findViewById(R.id.hopNumber);
		Hop hop = getHop(position);
		// Row numbers start at 1: position 0 shows "1".
		hopNum.setText(Integer.toString(position + 1));

		if (hop != null) {
			TextView hostname = (TextView) row.findViewById(R.id.tiHostname);
			TextView curr = (TextView) row.findViewById(R.id.tiCurrentTime);
			TextView loss = (TextView) row.findViewById(R.id.tiLossPct);
			TextView counts = (TextView) row.findViewById(R.id.tiPacketCount);

			int lossColor = Colorer.getLossColor(hop.getLossPct());
			boolean didTimeout = false;
			// A hop at Hop.NULL_ADDRESS counts as a timeout. It shows "unknown host" in gray, and
			// the loss text and number badge are grayed below.
			if (hop.getInetAddress().equals(Hop.NULL_ADDRESS)) {
				hostname.setText("unknown host");
				hostname.setTextColor(Color.GRAY);
				didTimeout = true;
			} else {
				StringBuilder sb = new StringBuilder();
				String hostIP = hop.getInetAddress().getHostAddress();
				if (useCanonical &&
						hop.getCanonical() != null) {
					sb.append(hop.getCanonical());
				} else {
					sb.append(hostIP);
				}
				hostname.setText(sb.toString());

				hostname.setTextColor(lossColor);
			}

			double d = hop.getCurrentTime();
			// A current time of exactly 0 shows a dash instead of a rounded number.
			if (d != 0)
				curr.setText(Hop.round(d));
			else
				curr.setText(DASH_STRING);

			StringBuilder s = new StringBuilder(String.valueOf(Hop
					.round(hop.getLossPct())));
			s.append("%");
			// Loss colouring applies only if the hop answered at least once. Otherwise everything
			// is grayed, which also overrides the colour already set on the host name.
			if (!didTimeout && hop.getRecvCount() != 0) {
				loss.setTextColor(lossColor);
				hopNum.setBackgroundColor(lossColor);
			} else {
				loss.setTextColor(Color.GRAY);
				hostname.setTextColor(Color.GRAY);
				hopNum.setBackgroundColor(Color.DKGRAY);
			}
			loss.setText(s.toString());
			// This shows packets sent, not packets received.
			counts.setText(Integer.toString(hop.getSentCount()));
		} else {
			System.out
					.println("!!!!!!!!!!!!!!HOP NULL!!!!!!!!!!!!!!!!! Pos: " + position);
		}
	}
}
