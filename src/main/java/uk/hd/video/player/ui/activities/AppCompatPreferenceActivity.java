/*
 * Runs a framework PreferenceActivity through an AppCompatDelegate, so it gets the support action
 * bar, menu inflater and content handling. The delegate is created on first use and kept in one
 * field, so every forwarded call reaches the same instance. In onCreate the delegate is set up
 * before the activity itself. In the other lifecycle callbacks the activity's own handling runs
 * first and the delegate is told afterwards.
 */
package uk.hd.video.player.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * A {@link PreferenceActivity} that forwards its lifecycle and content calls to an {@link AppCompatDelegate}.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate() {
        // The null argument means no callback is passed to the delegate. Lazy creation lets any
        // method run first, even during onCreate, and still get the same delegate.
        if (delegate == null) delegate = AppCompatDelegate.create(this, null);
        return delegate;
    }

    /**
     * Support library version of {@link #getActionBar}.
     * @return The {@link ActionBar} hosted by this activity.
     */
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate steps come before super.onCreate, so the view factory is already in place
        // when the first views are inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Passes the new title on, so the support action bar shows the same text as the framework
        // title.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(final int layoutResID) {
        // None of the setContentView overloads call super, so the delegate alone places the
        // content.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
