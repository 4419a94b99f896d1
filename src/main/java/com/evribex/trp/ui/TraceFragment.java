/*
 * Shows the hop list as the Trace tab and refreshes it whenever the event bus reports a finished
 * trace or a changed hop list. It registers on the bus only between onStart and onStop, and each
 * refresh merges the hops into the adapter on the UI thread. A click passes the chosen hop to the
 * host activity, which must implement OnHopClickedListener.
 */
package com.evribex.trp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.evribex.trp.R;
import com.evribex.trp.eventbus.BusProvider;
import com.evribex.trp.eventbus.HopListChangedEvent;
import com.evribex.trp.eventbus.TraceFinishedEvent;
import com.evribex.trp.main.Hop;
import com.squareup.otto.Subscribe;

public class TraceFragment extends SherlockListFragment implements ActionBar.TabListener {
	private TraceListAdapter adapter = null;
	private OnHopClickedListener mListener;
	
	public interface OnHopClickedListener {
		public void hopClicked(Hop hop);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is kept when the view is recreated, since tab switches detach and reattach
		// this same fragment.
		if (adapter == null)
			adapter = new TraceListAdapter(getActivity().getApplicationContext());
		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trace_fragment, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // Fails on attach, not on the first click, when the activity lacks the callback.
            mListener = (OnHopClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHopClickedListener");
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		BusProvider.getInstance().register(this);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStop() {
		BusProvider.getInstance().unregister(this);
		super.onStop();
	}

	@Subscribe 
	public void onTraceFinishedEvent(TraceFinishedEvent event) {
		updateList();
	}
	
	@Subscribe 
	public void onHopListChangedEvent(HopListChangedEvent event) {
		updateList();
	}
	
	private void updateList() {
		// Bus events may arrive off the UI thread, so merging and notifying are posted to it.
		getActivity().runOnUiThread(new Runnable () {
			public void run() {
				adapter.mergeHops();
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		mListener.hopClicked((Hop) l.getItemAtPosition(position));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Selecting adds the fragment to the content area and attaches it; unselecting only
		// detaches it, which tears down the view but keeps the fragment and its adapter.
		ft.add(android.R.id.content, this, "trace");
		ft.attach(this);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.detach(this);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	public void setShowHostname(boolean toShow) {
		adapter.setShowHostname(toShow);
	}
}
