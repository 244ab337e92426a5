/*
 * Shows one of three documents in a WebView, with the action bar up arrow working as back. The
 * page and title come from an int extra mapped through LaunchMode. The theme is picked from the
 * settings before the layout is inflated.
 */
package uk.hd.video.player.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.WebViewBinding;
import uk.hd.video.player.settings.AppSettings;
import uk.hd.video.player.util.TimeFormatter;

public class AboutActivity extends AppCompatActivity {

    private WebViewBinding binding;
    private AppSettings themePreferences;

    /**
     * Option 0 picks light and option 1 picks dark. Any other stored value follows the time of day
     * through TimeFormatter.isDaytime.
     */
    private void applyTheme() {
        String[] themeOptions = getResources().getStringArray(R.array.pref_theme_options);
        String theme = themePreferences.getTheme();

        if (theme.equals(themeOptions[0])) {
            setTheme(R.style.AppTheme_Light_ActionBar);
        } else if (theme.equals(themeOptions[1])) {
            setTheme(R.style.AppTheme_Dark_ActionBar);
        } else {
            if (TimeFormatter.isDaytime()) {
                setTheme(R.style.AppTheme_Light_ActionBar);
            } else {
                setTheme(R.style.AppTheme_Dark_ActionBar);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it is in place before the window and
        // layout are created.
        themePreferences = new AppSettings(this);
        applyTheme();

        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_about);

        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setSaveFormData(false);
        binding.webView.getSettings().setAllowFileAccessFromFileURLs(true);
        binding.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        binding.webView.setWebChromeClient(new WebChromeClient());

        Intent launchIntent = getIntent();

        // The page loads only inside this check, so without a support action bar the WebView stays
        // empty.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // A missing extra defaults to About, value 3.
            int value = launchIntent.getIntExtra("launch_mode", LaunchMode.About.value);
            LaunchMode launchMode = LaunchMode.fromValue(value);

            switch (launchMode) {
                case About: {
                    getSupportActionBar().setTitle(R.string.action_about);
                    binding.webView.loadUrl("file:///android_asset/about.html");
                    break;
                }
                case LegalStatement: {
                    getSupportActionBar().setTitle(R.string.action_legal);
                    binding.webView.loadUrl("file:///android_asset/legal.html");
                    break;
                }
                case PrivacyPolicy: {
                    getSupportActionBar().setTitle(R.string.action_privacy_policy);
                    binding.webView.loadUrl("https://privacy.example/player.html");
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The int values are what callers put in the launch_mode extra.
     */
    public enum LaunchMode {

        PrivacyPolicy(1),
        LegalStatement(2),
        About(3);

        private final int value;
        /**
         * Filled by the static block once the constants exist, keyed by each constant's value.
         */
        private static SparseArray<LaunchMode> byValue = new SparseArray<>();

        static {
            for (LaunchMode mode : LaunchMode.values()) {
                byValue.put(mode.value, mode);
            }
        }

        LaunchMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks the value up in the table: fromValue(2) gives LegalStatement, and any number
         * outside 1 to 3 gives null.
         */
        public static LaunchMode fromValue(int value) {
            return byValue.get(value);
        }
    }
}
