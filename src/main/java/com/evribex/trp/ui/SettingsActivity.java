/*
 * Settings screen loaded from the trace_preference XML, with a check on the interval entry that
 * refuses bad values.
 */
package com.evribex.trp.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.evribex.trp.R;

public class SettingsActivity extends SherlockPreferenceActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.trace_preference);
    
    //region validate settings
    EditTextPreference prefs_interval = (EditTextPreference) getPreferenceScreen().findPreference(
        "prefs_interval");
    // Returning false tells the preference not to save the new value, so the old interval stays. A
    // non-number such as abc leaves i at 0 and sets error, and 150 is below 200. Both of these
    // show a centered long toast and are rejected, while any integer of 200 or more is accepted.
    prefs_interval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference pref, Object value) {
        boolean error = false;
        Boolean rtnval = true;
        int i = 0;

        try {
          i = Integer.parseInt(value.toString());
        } catch (NumberFormatException ex) {
          error = true;
        }
        if (i < 200 || error) {
          Context context = getApplicationContext();
          int duration = Toast.LENGTH_LONG;

          Toast toast = Toast.makeText(context, R.string.ui_error_interval_value, duration);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          rtnval = false;
        }

        return rtnval;
      }
    });
    //endregion
  }
}
