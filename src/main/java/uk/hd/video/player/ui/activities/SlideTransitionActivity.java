package uk.hd.video.player.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import uk.hd.video.player.R;

/**
 * Base activity that plays slide transitions when starting other activities and when leaving this one.
 *
 * @see AppCompatActivity
 */
@SuppressLint("Registered")
public class SlideTransitionActivity extends AppCompatActivity {
    private boolean transitionDisabled;

    /**
     * Starts an activity for a result and initiates a transition.
     *
     * @param intent The intent to launch.
     */
    public void startActivityForResultWithTransition(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // overridePendingTransition only takes effect when called right after startActivity or
        // finish.
        overrideEnterTransition();
    }

    /**
     * Starts an activity and initiates a transition.
     *
     * @param intent The intent to launch.
     */
    public void startActivityWithTransition(Intent intent) {
        super.startActivity(intent);
        overrideEnterTransition();
    }

    @Override
    public void finish() {
        super.finish();
        // Only the exit animation can be disabled. The enter animations always play.
        if (!transitionDisabled) overrideExitTransition();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back press also goes through finish() here, so the exit animation is requested
        // again, with the same animations.
        if (!transitionDisabled) overrideExitTransition();
    }

    /**
     * Disables or enables the exit transition played on finish and back navigation.
     *
     * @see #transitionDisabled
     */
    public void setTransitionDisabled(boolean transitionDisabled) {
        this.transitionDisabled = transitionDisabled;
    }

    protected void overrideEnterTransition() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overrideExitTransition() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
