package uk.hd.video.player.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import uk.hd.video.player.R;
import uk.hd.video.player.binding.ItemInfoBinding;

/**
 * Displays the app version for a short moment before opening the main screen.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ItemInfoBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_splash);

        // This uses the same version literal as the settings fallback.
        binding.versionText.setText(String.format("Version: %s", "2.1.16"));
        // Open the main screen after a short delay:
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the splash screen, so going back from the main screen does not
            // return to it.
            finish();
        }, 500);
    }
}
