/*
 * Shows the About screen: a banner ad, then an HTML description in a scrollable TextView whose
 * font, colors and text size come from the default shared preferences. onCreate loads the ad, then
 * calls setLocale, which normalizes the stored "mylang" value, writes it back, and switches the
 * process default locale and the resource configuration before the description string is read. The
 * activity listens for preference changes from onCreate until onDestroy, but while it is open only
 * a "myfontsize" change updates the view.
 */
package tw.caldanor.liuzizhenyan;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class AboutActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    private static final String TAG = "about_activity";
    /**
     * Assigned in onCreate, so setLocale and the change listener rely on onCreate having run
     * first.
     */
    SharedPreferences prefs;

    /**
     * Maps the stored language, or the device default when none is stored, to a code. Any value
     * holding "ja" gives "ja", then any holding "en" gives "en". A "zh" value with a "#Hant" or
     * "#Hans" tag gives "zh_TW" or "zh_CN", other "zh" values are kept as they are, and everything
     * else falls back to "en". For example, "zh_TW_#Hant" becomes "zh_TW" and then
     * Locale.TRADITIONAL_CHINESE, while "fr_FR" becomes "en".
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

        // commit writes synchronously, so the later read of "mylang" in onCreate sees the
        // normalized code.
        prefs.edit().putString("mylang", mylang).commit();

        String mylocale = mylang;
        Log.d(TAG, mylang);
        // For a kept "zh" value that holds a hyphen, only the text before the first hyphen builds
        // the locale; the stored preference keeps the full string.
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

    /**
     * Changes the given configuration object in place and pushes it into the base context's
     * resources, so later getString calls resolve against this locale.
     */
    private void overwriteConfigurationLocale(Configuration config, Locale locale) {
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Banner AD init
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        AdView mAdView = findViewById(R.id.adView);

        // The two listed test devices receive test ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("EB8C0F2897D770FFE9741D5D35B55A68")
                .build();
        mAdView.loadAd(adRequest);


        // Must run before about_description is read so the text comes from the chosen locale's
        // resources.
        setLocale();
        String about_description = getResources().getString(R.string.about_description);
        RelativeLayout activity_about = findViewById(R.id.activity_about);
        TextView textViewAboutDescription = findViewById(R.id.aboutDescription);
        textViewAboutDescription.setText(Html.fromHtml(about_description));
        textViewAboutDescription.setMovementMethod(new ScrollingMovementMethod());
        String mylang = prefs.getString("mylang", Locale.getDefault().toString());
        //Font setting
        String fontName;
        // Only the exact code "en" gets the Latin font; "ja" and every Chinese code use the other
        // asset font.
        if(mylang.equalsIgnoreCase("en")){
            fontName = "slabo-regular.ttf";
        }
        else {
            fontName = "kaitistd-regular.otf";
        }
        Typeface font = Typeface.createFromAsset(getAssets(), fontName);
        textViewAboutDescription.setTypeface(font);



        // Set the preference change listener
        prefs.registerOnSharedPreferenceChangeListener(this);
        String mythemes = prefs.getString("mythemes", "grey");

        // The size is stored as a string; a value that is not an integer makes parseInt throw.
        // TextView.setTextSize(float) reads it in sp.
        int textSize = Integer.parseInt(prefs.getString("myfontsize", "28"));
        textViewAboutDescription.setTextSize(textSize);

        // A theme other than grey, black or white leaves the colors set by the layout.
        if (mythemes.equalsIgnoreCase("grey")) {
            activity_about.setBackgroundColor(getResources().getColor(R.color.colorGrey));
            textViewAboutDescription.setBackgroundColor(getResources().getColor(R.color.colorGrey));
            textViewAboutDescription.setTextColor(getResources().getColor(R.color.colorLightGrey));
        }
        else if (mythemes.equalsIgnoreCase("black")) {
            activity_about.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            textViewAboutDescription.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            textViewAboutDescription.setTextColor(getResources().getColor(R.color.colorGrey));
        }
        else if (mythemes.equalsIgnoreCase("white")) {
            activity_about.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textViewAboutDescription.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            textViewAboutDescription.setTextColor(getResources().getColor(R.color.colorGrey));
        }
    }



    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy means the preference store no longer calls back
        // into a destroyed activity.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the font size is applied live; theme or language changes take effect the next time
        // the activity is created.
        if (key.equals("myfontsize")) {
            TextView textViewAboutDescription = findViewById(R.id.aboutDescription);
            int textSize = Integer.parseInt(sharedPreferences.getString(key, "28"));
            textViewAboutDescription.setTextSize(textSize);
        }
    }
}
