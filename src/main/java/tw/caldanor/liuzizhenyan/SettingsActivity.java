/*
 * Shows the preference screen inflated from R.xml.preferences, whose values PreferenceActivity
 * stores in the default shared preferences.
 */
package tw.caldanor.liuzizhenyan;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets the preferences that the other screens read: mylang, mythemes, myfontsize and myalwayson.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
