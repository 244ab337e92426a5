/*
 * Resolves a data-binding object for an inflated layout: the static block fills a table from
 * layout resource id to an index from 1 to 27, and getDataBinder turns that index into one
 * concrete binding class. A binding is built only when two things agree: the layout id is in the
 * table and the root view's tag equals the exact string expected for that index. A mismatch throws
 * an exception. The array overload never builds a binding, and collectDependencies supplies one
 * further mapper from the androidx base adapters package.
 */
package uk.hd.video.player;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.binding.WebViewBindingImpl;
import uk.hd.video.player.binding.MainDrawerBindingImpl;
import uk.hd.video.player.binding.PlayerSurfaceBindingImpl;
import uk.hd.video.player.binding.SplashBinding;
import uk.hd.video.player.binding.AppBarMainBindingImpl;
import uk.hd.video.player.binding.AdBindingImpl;
import uk.hd.video.player.binding.DialogAlertBindingImpl;
import uk.hd.video.player.binding.DialogDetailsBindingImpl;
import uk.hd.video.player.binding.DialogEditFieldBindingImpl;
import uk.hd.video.player.binding.DialogMediaQueueBinding;
import uk.hd.video.player.binding.RateDialogBindingImpl;
import uk.hd.video.player.binding.TimerDialogBindingImpl;
import uk.hd.video.player.binding.AboutContainerBindingImpl;
import uk.hd.video.player.binding.RecyclerSwipeBindingImpl;
import uk.hd.video.player.binding.PermissionInfoBindingImpl;
import uk.hd.video.player.binding.RootLayoutBindingImpl;
import uk.hd.video.player.binding.EmptyResultsBindingImpl;
import uk.hd.video.player.binding.ContainerBindingImpl;
import uk.hd.video.player.binding.ItemDirectoryBinding;
import uk.hd.video.player.binding.ItemListInfoBindingImpl;
import uk.hd.video.player.binding.ItemMediaGridBindingImpl;
import uk.hd.video.player.binding.ItemMediaListBindingImpl;
import uk.hd.video.player.binding.ItemMediaQueueBinding;
import uk.hd.video.player.binding.OptionItemBindingImpl;
import uk.hd.video.player.binding.VideoPlayerBindingImpl;
import uk.hd.video.player.binding.ControllerBindingImpl;
import databinding.ActivityEqualizerBinding;

/**
 * Extends the androidx abstract mapper, so its three overridden methods are the whole contract; no
 * per-instance state is kept, because the table is static and filled once at class load.
 */
public class DataBinderMapper extends androidx.databinding.DataBinderMapper {
    // Maps layout resource ids to the index used to pick a binding class.
    private static final SparseIntArray layoutIds = new SparseIntArray(27);

    static {
        // Indexes start at 1 because SparseIntArray.get returns 0 for a missing key, and
        // getDataBinder treats 0 as not registered; each index from 1 to 27 is used once, and each
        // must match a case in the switch below.
        layoutIds.put(R.layout.activity_about, 1);
        layoutIds.put(R.layout.activity_main, 2);
        layoutIds.put(R.layout.activity_player, 3);
        layoutIds.put(R.layout.activity_splash, 4);
        layoutIds.put(R.layout.app_bar_main, 5);
        layoutIds.put(R.layout.content_main, 6);
        layoutIds.put(R.layout.dialog_alert, 7);
        layoutIds.put(R.layout.dialog_details, 8);
        layoutIds.put(R.layout.dialog_edit_field, 9);
        layoutIds.put(R.layout.dialog_media_queue, 10);
        layoutIds.put(R.layout.dialog_rate_us, 11);
        layoutIds.put(R.layout.dialog_sleep_timer, 12);
        layoutIds.put(R.layout.fragment_about, 13);
        layoutIds.put(R.layout.fragment_directories, 14);
        layoutIds.put(R.layout.fragment_info, 15);
        layoutIds.put(R.layout.fragment_locker, 16);
        layoutIds.put(R.layout.fragment_media_items, 17);
        layoutIds.put(R.layout.fragment_privacy_policy, 18);
        layoutIds.put(R.layout.item_directory, 19);
        layoutIds.put(R.layout.item_list_info, 20);
        layoutIds.put(R.layout.item_media_grid, 21);
        layoutIds.put(R.layout.item_media_list, 22);
        layoutIds.put(R.layout.item_media_queue, 23);
        layoutIds.put(R.layout.item_more_options, 24);
        layoutIds.put(R.layout.view_popup_window, 25);
        layoutIds.put(R.layout.view_video_controller, 26);
        // The initial capacity of 27 equals the number of entries; adding a layout means a new put
        // with index 28 plus a new switch case, and the table grows past its capacity on its own.
        layoutIds.put(R.layout.activity_equalizer, 27);
    }

    /**
     * Builds the binding for one root view: table lookup, then a null-tag check, then an exact tag
     * comparison per index; every registered id ends in either a new binding object or an
     * exception.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An id absent from the table yields 0, so an unknown layout skips straight to the final
        // return of null without reading the tag.
        int layoutIndex = layoutIds.get(layoutId);
        // Only positive indexes enter the switch; since every stored value lies in 1 to 27, this
        // test is just the registered-id check.
        if (layoutIndex > 0) {
            Object tag = view.getTag();
            // A registered layout whose root view has no tag fails here, before the switch, with a
            // RuntimeException rather than an IllegalArgumentException.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case calls equals on the string literal, so a tag that is not a String, or that
            // names another layout, fails the comparison and reaches that case's throw instead of
            // causing a ClassCastException.
            switch (layoutIndex) {
                case 1:
                    // Trace: a view inflated from R.layout.activity_about gives index 1, its tag
                    // must read layout/activity_about_0, and the result is a WebViewBindingImpl;
                    // binding class names here do not follow layout names, so this switch is the
                    // only link between them.
                    if ("layout/activity_about_0".equals(tag)) {
                        return new WebViewBindingImpl(component, view);
                    }
                    // The message carries the received tag; for example, a view tagged
                    // layout/activity_main_0 passed with the activity_about id throws here and
                    // names that tag.
                    throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
                case 2:
                    if ("layout/activity_main_0".equals(tag)) {
                        return new MainDrawerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                case 3:
                    if ("layout/activity_player_0".equals(tag)) {
                        return new PlayerSurfaceBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_player is invalid. Received: " + tag);
                case 4:
                    if ("layout/activity_splash_0".equals(tag)) {
                        return new SplashBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
                case 5:
                    if ("layout/app_bar_main_0".equals(tag)) {
                        return new AppBarMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for app_bar_main is invalid. Received: " + tag);
                case 6:
                    if ("layout/content_main_0".equals(tag)) {
                        // content_main maps to AdBindingImpl; as in every case, the class is
                        // chosen by index alone, so renaming a binding class means editing its
                        // line here.
                        return new AdBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for content_main is invalid. Received: " + tag);
                case 7:
                    if ("layout/dialog_alert_0".equals(tag)) {
                        return new DialogAlertBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_alert is invalid. Received: " + tag);
                case 8:
                    if ("layout/dialog_details_0".equals(tag)) {
                        return new DialogDetailsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_details is invalid. Received: " + tag);
                case 9:
                    if ("layout/dialog_edit_field_0".equals(tag)) {
                        return new DialogEditFieldBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_edit_field is invalid. Received: " + tag);
                case 10:
                    if ("layout/dialog_media_queue_0".equals(tag)) {
                        return new DialogMediaQueueBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_media_queue is invalid. Received: " + tag);
                case 11:
                    if ("layout/dialog_rate_us_0".equals(tag)) {
                        return new RateDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_rate_us is invalid. Received: " + tag);
                case 12:
                    if ("layout/dialog_sleep_timer_0".equals(tag)) {
                        return new TimerDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_sleep_timer is invalid. Received: " + tag);
                case 13:
                    if ("layout/fragment_about_0".equals(tag)) {
                        return new AboutContainerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
                case 14:
                    if ("layout/fragment_directories_0".equals(tag)) {
                        return new RecyclerSwipeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_directories is invalid. Received: " + tag);
                case 15:
                    if ("layout/fragment_info_0".equals(tag)) {
                        return new PermissionInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_info is invalid. Received: " + tag);
                case 16:
                    if ("layout/fragment_locker_0".equals(tag)) {
                        return new RootLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_locker is invalid. Received: " + tag);
                case 17:
                    if ("layout/fragment_media_items_0".equals(tag)) {
                        return new EmptyResultsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_media_items is invalid. Received: " + tag);
                case 18:
                    if ("layout/fragment_privacy_policy_0".equals(tag)) {
                        return new ContainerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_privacy_policy is invalid. Received: " + tag);
                case 19:
                    if ("layout/item_directory_0".equals(tag)) {
                        return new ItemDirectoryBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_directory is invalid. Received: " + tag);
                case 20:
                    if ("layout/item_list_info_0".equals(tag)) {
                        return new ItemListInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_list_info is invalid. Received: " + tag);
                case 21:
                    if ("layout/item_media_grid_0".equals(tag)) {
                        return new ItemMediaGridBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_media_grid is invalid. Received: " + tag);
                case 22:
                    if ("layout/item_media_list_0".equals(tag)) {
                        return new ItemMediaListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_media_list is invalid. Received: " + tag);
                case 23:
                    if ("layout/item_media_queue_0".equals(tag)) {
                        return new ItemMediaQueueBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_media_queue is invalid. Received: " + tag);
                case 24:
                    if ("layout/item_more_options_0".equals(tag)) {
                        return new OptionItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_more_options is invalid. Received: " + tag);
                case 25:
                    // Unlike every other case, this one expects the layout-v16 prefix, so a
                    // view_popup_window root tagged layout/view_popup_window_0 is rejected by the
                    // throw below.
                    if ("layout-v16/view_popup_window_0".equals(tag)) {
                        return new VideoPlayerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_popup_window is invalid. Received: " + tag);
                case 26:
                    if ("layout/view_video_controller_0".equals(tag)) {
                        return new ControllerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_video_controller is invalid. Received: " + tag);
                case 27:
                    if ("layout/activity_equalizer_0".equals(tag)) {
                        // This binding class comes from the databinding package, not
                        // uk.hd.video.player.binding, so moving either class means updating the
                        // import as well as this case.
                        return new ActivityEqualizerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_equalizer is invalid. Received: " + tag);
            }
        }
        // This is reached only for unregistered ids, because every case either returns or throws.
        // There is no default branch; one would be needed only if an index outside 1..27 were ever
        // stored.
        return null;
    }

    /**
     * Handles layouts given as several root views; it never builds a binding and inspects only the
     * first view's tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for a null or empty array, for an unregistered id (get gives 0), or for a
        // first view that has a tag; the check short-circuits, so views[0] is read only when the
        // array has at least one element.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        // Reached only for a registered id whose first view has no tag, matching the null-tag rule
        // of the single-view overload.
        throw new RuntimeException("view must have a tag");
    }

    /**
     * Supplies the dependency mappers; a new list and a new mapper instance are created on each
     * call, so callers never share one object.
     */
    @Override
    public List<androidx.databinding.DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single mapper added below.
        ArrayList<androidx.databinding.DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }
}
