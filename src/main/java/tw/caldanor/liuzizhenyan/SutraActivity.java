/*
 * Shows the sutra text as a local HTML page in a JavaScript-enabled WebView, with an options menu
 * that opens the settings and about screens. Each onStart re-reads the preferences, sets or clears
 * keep-screen-on, and runs setLocale to normalize the language. It then reloads the page for that
 * language. After each load finishes, the page's own JavaScript functions receive the theme and
 * font-size preferences.
 */
package tw.caldanor.liuzizhenyan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class SutraActivity extends AppCompatActivity {
    private static final String TAG = "sutra_activity";
    private WebView sutraWebView;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sutra);
        sutraWebView = findViewById(R.id.sutraWebView);
        sutraWebView.getSettings().setJavaScriptEnabled(true);
        // The chrome client absorbs JavaScript alerts so the page's scripts do not stop on a
        // dialog.
        sutraWebView.setWebChromeClient(new myWebChromeClient());
        sutraWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item only carries an Intent. Because onOptionsItemSelected is not overridden, the
        // framework starts that activity when the item is tapped.
        menu.add(R.string.settings).setIntent(new Intent(this, SettingsActivity.class));
        menu.add(R.string.about).setIntent(new Intent(this, AboutActivity.class));
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // Fetched again on every start so changes made in the settings screen apply when the user
        // returns here.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("myalwayson", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // setLocale must run before updateSutraWebViewUI because it rewrites "mylang" to the
        // normalized code that names the asset file.
        setLocale();
        updateSutraWebViewUI();
    }

    /**
     * Uses the same mapping as the about screen: the stored or default language becomes "ja",
     * "en", "zh_TW", "zh_CN" or a kept zh value. The code is saved, then the matching locale is
     * applied to the default and to the resources.
     */
    public void setLocale() {

        String mylang = prefs.getString("mylang", Locale.getDefault().toString());

        if (mylang.contains("ja_") || mylang.contains("ja")) {
            mylang = "ja";
        }
        else if (mylang.contains("en_") || mylang.contains("en")) {
            mylang = "en";
        }
        else if (mylang.contains("zh_") || mylang.contains("zh")) {
            //for tw or cn; a default with a script tag, such as "zh_TW_#Hant", goes by its script
            if (mylang.contains("#Hant")) {
                mylang = "zh_TW";
            }
            else if (mylang.contains("#Hans")) {
                mylang = "zh_CN";
            }
        }
        else {
            mylang = "en";
        }

        // This is a synchronous write, and updateSutraWebViewUI reads the value right after it.
        prefs.edit().putString("mylang", mylang).commit();

        String mylocale = mylang;
        Log.d(TAG, mylang);
        if (mylang.contains("-")) {
            mylocale = mylang.substring(0, mylang.indexOf("-"));
            Log.d(TAG, mylocale);
        }
        Locale locale;
        if (mylocale.equalsIgnoreCase("zh_tw")){
            locale = Locale.TRADITIONAL_CHINESE;
        }
        else if (mylocale.equalsIgnoreCase("zh_cn")){
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        else {
            locale = new Locale(mylocale);
        }
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        overwriteConfigurationLocale(config, locale);

    }

    private void overwriteConfigurationLocale(Configuration config, Locale locale) {
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    }


    private void updateSutraWebViewUI(){

        String mylang = prefs.getString("mylang", Locale.getDefault().toString());

        sutraWebView.loadUrl("file:///android_asset/" + mylang.toLowerCase() + ".html");

        sutraWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                // Preferences are read inside the callback, so each finished load uses the values
                // current at that moment.
                String myfontsize = prefs.getString("myfontsize", "28");

                String mythemes = prefs.getString("mythemes", "grey");

                // Values are placed inside single quotes in the script; these calls have an effect
                // only if the page defines setThemeColor and setFontSize.
                view.loadUrl("javascript:setThemeColor('" + mythemes + "')");
                view.loadUrl("javascript:setFontSize('" + myfontsize + "')");

            }
        });
    }

    final class myWebChromeClient extends WebChromeClient {
        /**
         * Logs the alert text and confirms it; returning true tells the WebView to show no dialog
         * of its own.
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(TAG, message);
            result.confirm();
            return true;
        }
    }
}
