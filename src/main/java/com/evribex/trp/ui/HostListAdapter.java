/*
 * Backs a list view of recently used host names, newest first, and keeps the list saved across
 * runs. The list is read once from the default SharedPreferences in the constructor. Every change
 * made through addToList, removeHost, moveToTop or clearList rewrites the stored copy and notifies
 * the view.
 */
package com.evribex.trp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evribex.trp.R;
import com.evribex.trp.utils.ObjectSerializer;

import java.io.IOException;
import java.util.LinkedList;

public class HostListAdapter extends BaseAdapter {
  private Context context = null;
  private LinkedList<String> list = new LinkedList<String>();
  private SharedPreferences prefs = null;
  private String serializedList = null;
  public static final String HOSTLIST_PREFS_PARAM = "HostList";
  
  public HostListAdapter(Context context) {
    this.context = context;
    
    this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    // An empty stored string means there are no saved hosts. If deserializing fails, the error is
    // logged and the adapter starts with an empty list.
    this.serializedList = prefs.getString(HOSTLIST_PREFS_PARAM, "");
    if (this.serializedList.length() == 0) {
      // do nothing
    } else {
      try {
        list = (LinkedList<String>) ObjectSerializer.deserialize(this.serializedList);
      } catch (Exception ex) {
        Log.e(this.toString(), "HostListAdapter ex: " + ex.getMessage());
      }
    }
  }
  
  /**
   * Keeps entries unique, with the most recent first. For example, adding c to [a, b, c] finds
   * index 2, so moveToTop removes c and adds it again, giving [c, a, b]. A new host d then gives
   * [d, c, a, b]. Adding the head entry again leaves the order as it is but still saves.
   */
  public void addToList(String s) {
    int i = list.indexOf(s);
    if (i == -1) {
      list.addFirst(s);
    } else if (i > 0) {
      this.moveToTop(i);
    }
    updateSerializedPreference();
    this.notifyDataSetChanged();
  }

  public void removeHost(String hostname) {
    list.remove(hostname);
    updateSerializedPreference();
    this.notifyDataSetChanged();
  }

  public void moveToTop(int i) {
    String hostname = list.get(i);
    removeHost(hostname);
    addToList(hostname);
  }
  
  public void clearList() {
    list.clear();
    updateSerializedPreference();
    this.notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    // Out-of-range positions return null instead of throwing.
    if (position < 0 || position >= list.size()) return null;
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reuses a recycled row when the list view offers one, and inflates a new row otherwise.
    View view = (convertView != null) ? convertView : newView(context, parent);
    bindView(position, view);
    return view;
  }

  private void updateSerializedPreference() {
    
    // An empty list is stored as an empty string, which matches the check in the constructor.
    // commit writes synchronously, and on a serialization error the previously stored value stays.
    if (list.isEmpty()) {
      prefs.edit().putString(HOSTLIST_PREFS_PARAM, "").commit();
    } else {
      try {
        this.serializedList = ObjectSerializer.serialize(list);
        prefs.edit().putString(HOSTLIST_PREFS_PARAM, this.serializedList).commit();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  private View newView(Context context, ViewGroup parent) {
    return LayoutInflater.from(context).inflate(R.layout.hostlist_item, parent, false);
  }

  private void bindView(int position, View view) {
    TextView tv = (TextView) view.findViewById(R.id.hostList_hostName);
    String s = list.get(position);
    tv.setText(s);
  }

}
