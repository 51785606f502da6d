/*
 * Robolectric tests that drive the app as a user would and check the results. Each test sets
 * values in the default shared preferences, then starts an activity. It then checks what the sutra
 * WebView loads or runs, the window flags, or the about screen's text, font, size and colors. The
 * launch, start and openFromMenu helpers chain together. launch finds the launcher activity, start
 * builds any activity named by an explicit intent, and openFromMenu clicks a toolbar item and
 * passes the intent that click recorded to start.
 */
package tw.caldanor.liuzizhenyan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same store the settings screen writes and the activities read, so values committed here
     * are what a launched screen sees.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Starts the activity that the launcher intent names, as Android does. */
    private ActivityController<? extends Activity> launch() throws Exception {
        // The package filter keeps resolution to this app's own launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If the manifest declares no launcher activity, resolveActivity gives null and the test
        // fails here.
        return start(intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
    }

    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // Needs an intent with an explicit component; the class is loaded by that name.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so it is visible as after a
        // real launch.
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
    }

    /** Picks an item of the activity's options menu as AppCompat built it, and starts what it asks for. */
    private Activity openFromMenu(Activity activity, int item) throws Exception {
        // Runs pending main-looper work first, so that the options menu exists when the toolbar is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuBuilder menu = (MenuBuilder) ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        // Items are picked by position: the tests use 0 for settings and 1 for about.
        menu.performItemAction(menu.getItem(item), 0);
        // Robolectric only records the started intent, so the new activity is built here from it.
        return start(shadowOf(activity).getNextStartedActivity()).get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.sutraWebView);
    }

    private String asset(String name) throws IOException {
        return new String(app.getAssets().open(name).readAllBytes(), UTF_8);
    }

    /** The start command: prints what the mantra screen shows. */
    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        // Cuts the URL scheme and folder prefix to get the asset name, e.g. "en.html".
        String page = asset(url.substring("file:///android_asset/".length()));
        // Tags become spaces, then runs of whitespace collapse, so "<p>Om <b>Mani</b></p>" prints
        // as "Om Mani".
        System.out.println(activity.getTitle() + " | " + url + " | " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        assertTrue(activity instanceof SutraActivity);
        assertEquals("file:///android_asset/en.html", url);
    }

    @Test
    public void savedLanguageIsNormalizedAndPicksItsPage() throws Exception {
        // null: nothing saved, so the device locale, reported with its script tag, is used.
        String[][] cases = {{"ja_JP", "ja"}, {null, "zh_TW"}, {"zh_CN", "zh_CN"}, {"en_GB", "en"}, {"fr", "en"}};
        for (String[] c : cases) {
            // Reset every round, so each case starts from the same device locale whatever earlier
            // launches did.
            Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
            prefs.edit().putString("mylang", c[0]).commit();
            WebView page = webView(launch().get());
            assertEquals(c[1], prefs.getString("mylang", null));
            // The page name is the stored value lowercased, e.g. "zh_TW" loads zh_tw.html.
            assertEquals("file:///android_asset/" + c[1].toLowerCase() + ".html", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void keepScreenOnIsSetAndCleared() throws Exception {
        prefs.edit().putBoolean("myalwayson", true).commit();
        ActivityController<? extends Activity> sutra = launch();
        assertTrue((sutra.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        prefs.edit().putBoolean("myalwayson", false).commit();
        // Cycles the screen as when returning from another activity without recreating it. The
        // flag must therefore be re-read during restart or resume, not only in onCreate.
        sutra.pause().stop().restart().resume();
        assertEquals(0, sutra.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void pageAlertIsConfirmed() throws Exception {
        JsResult result = new JsResult(r -> { });
        // onJsAlert has to report the alert as handled and confirm it; otherwise the page would
        // wait on the dialog.
        assertTrue(shadowOf(webView(launch().get())).getWebChromeClient().onJsAlert(null, "", "alert", result));
        assertTrue(result.getResult());
    }

    @Test
    public void themeAndSizeChosenInSettingsReachThePage() throws Exception {
        ActivityController<? extends Activity> sutra = launch();
        SettingsActivity settings = (SettingsActivity) openFromMenu(sutra.get(), 0);
        ((ListPreference) settings.findPreference("mythemes")).setValue("black");
        ((EditTextPreference) settings.findPreference("myfontsize")).setText("40");
        // Coming back to the sutra screen is when the new theme and size must be picked up.
        sutra.pause().stop().restart().resume();

        List<String> calls = new ArrayList<>();
        // A WebView that records each loadUrl call instead of loading, so the scripts the client
        // injects can be compared.
        WebView page = new WebView(sutra.get()) {
            @Override
            public void loadUrl(String url) {
                calls.add(url);
            }
        };
        // Calls the client's page-finished hook directly. The theme must be set before the font
        // size, and both values are passed as quoted strings.
        shadowOf(webView(sutra.get())).getWebViewClient().onPageFinished(page, "file:///android_asset/en.html");
        assertEquals(List.of("javascript:setThemeColor('black')", "javascript:setFontSize('40')"), calls);
    }

    @Test
    public void aboutShowsItsLanguageFontSizeAndTheme() throws Exception {
        // Each row holds the saved language, the theme, a snippet the text must contain, and the
        // expected font asset. With null, the zh-Hans-CN device locale picks the Chinese text and
        // font.
        String[][] cases = {
            {"en", "white", "Om Mani Padme Hum", "slabo-regular.ttf"},
            {"ja", "black", "オン・マニ・パドメー・フーム", "kaitistd-regular.otf"},
            {null, "grey", "本程序", "kaitistd-regular.otf"}};
        // Background and text color per theme: white gives a white background with grey text, and
        // grey gives a grey background with light grey text.
        int[][] colors = {
            {R.color.colorWhite, R.color.colorGrey},
            {R.color.colorBlack, R.color.colorGrey},
            {R.color.colorGrey, R.color.colorLightGrey}};
        for (int i = 0; i < cases.length; i++) {
            Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
            prefs.edit().putString("mylang", cases[i][0]).putString("mythemes", cases[i][1]).putString("myfontsize", "30").commit();
            Activity about = openFromMenu(launch().get(), 1);
            TextView text = about.findViewById(R.id.aboutDescription);
            assertTrue(about instanceof AboutActivity);
            assertTrue(text.getText().toString().contains(cases[i][2]));
            assertEquals(Typeface.createFromAsset(app.getAssets(), cases[i][3]), text.getTypeface());
            // myfontsize is in sp, so "30" should give 30 × scaledDensity pixels, e.g. 30 px at a
            // scaled density of 1.
            assertEquals(30 * app.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
            assertEquals(app.getColor(colors[i][0]), ((ColorDrawable) about.findViewById(R.id.activity_about).getBackground()).getColor());
            assertEquals(app.getColor(colors[i][1]), text.getCurrentTextColor());
        }
    }

    @Test
    public void newFontSizeResizesOpenAbout() throws Exception {
        TextView text = Robolectric.setupActivity(AboutActivity.class).findViewById(R.id.aboutDescription);
        // No lifecycle call follows, so the open about screen must react to the preference change
        // as it happens.
        prefs.edit().putString("myfontsize", "40").commit();
        assertEquals(40 * app.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
    }

    @Test
    public void everyLanguageInSettingsHasAPageWithBothFunctions() throws Exception {
        String script = asset("sutra.js");
        assertTrue(script.contains("function setThemeColor(name)") && script.contains("function setFontSize(size)"));
        for (String lang : app.getResources().getStringArray(R.array.language_values)) {
            // Every language value offered in settings needs a lowercased page that includes the
            // script, e.g. "zh_TW" needs zh_tw.html.
            assertTrue(asset(lang.toLowerCase() + ".html").contains("<script src=\"sutra.js\"></script>"));
        }
        for (int color : new int[] {R.color.colorGrey, R.color.colorLightGrey, R.color.colorBlack, R.color.colorWhite}) {
            // Masking drops the alpha byte and %06X pads the rest, so 0xFF336699 must appear as
            // '#336699'.
            assertTrue(script.contains(String.format("'#%06X'", app.getColor(color) & 0xFFFFFF)));
        }
    }
}
