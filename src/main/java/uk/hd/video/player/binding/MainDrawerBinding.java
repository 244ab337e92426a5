/*
 * Exposes the drawer layout, its navigation view and the binding of the included app bar layout as
 * public final fields, set once by the concrete subclass.
 */
package uk.hd.video.player.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class MainDrawerBinding extends ViewDataBinding {

    public final AppBarMainBinding appBarMain;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    protected MainDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount, AppBarMainBinding appBarMain, DrawerLayout drawerLayout, NavigationView navigationView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarMain = appBarMain;
        // Makes this binding the container of the app bar binding. Rebind requests from that
        // binding, and from the content binding it contains in turn, then go through this top
        // binding.
        this.setContainedBinding(this.appBarMain);
        this.drawerLayout = drawerLayout;
        this.navView = navigationView;
    }
}
