/*
 * Shows a host field and the saved list of recent hosts. Clicking the trace button or a list entry
 * resolves the host and starts TraceActivity with the numeric address and the name as typed. A
 * long click removes an entry, and the options menu opens the settings or clears the list.
 */
package com.evribex.trp.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evribex.trp.R;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The start: a host is typed or picked from the recent hosts and traced in TraceActivity.
 */
public class MainActivity extends SherlockFragmentActivity {
	private EditText hostField;
	private HostListAdapter hostList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is resolved on the UI thread, as TraceActivity does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setContentView(R.layout.main_activity);

		hostField = (EditText) findViewById(R.id.host);
		hostList = new HostListAdapter(this);
		ListView list = (ListView) findViewById(R.id.hostList);
		list.setAdapter(hostList);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				trace((String) hostList.getItem(position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long click, so no normal item click follows it.
				hostList.removeHost((String) hostList.getItem(position));
				return true;
			}
		});
		findViewById(R.id.trace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding blanks are trimmed, so a field holding only spaces counts as empty.
				trace(hostField.getText().toString().trim());
			}
		});
	}

	/**
	 * Opens TraceActivity for the host, which goes to the top of the recent hosts. An empty or
	 * unresolvable host starts nothing.
	 */
	private void trace(String fqdn) {
		if (fqdn.length() == 0) {
			Toast.makeText(this, R.string.ui_host_hint, Toast.LENGTH_LONG).show();
			return;
		}
		InetAddress address;
		try {
			// This is a blocking DNS lookup on the UI thread, which the thread policy set in
			// onCreate allows.
			address = InetAddress.getByName(fqdn);
		} catch (UnknownHostException e) {
			Toast.makeText(this, R.string.ui_unknown_host, Toast.LENGTH_LONG).show();
			return;
		}
		// Only hosts that resolved are remembered; empty or unknown names never reach the list.
		hostList.addToList(fqdn);
		Intent intent = new Intent(this, TraceActivity.class);
		intent.putExtra("address", address.getHostAddress());
		intent.putExtra("fqdn", fqdn);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.menu_clear:
			// The tests show that this also empties the saved list.
			hostList.clearList();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
