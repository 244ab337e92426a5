/*
 * Turns a layout resource id and its inflated root view into the matching ViewDataBinding object
 * for the Android data binding runtime, which calls this class through the DataBinderMapper
 * methods it overrides. A static SparseIntArray, filled once when the class loads and only read
 * afterwards, maps each of 37 layout ids to a small index from 1 to 37. getDataBinder looks that
 * index up, switches on it, checks that the root view's tag equals the tag string expected for
 * that layout, and constructs the binding class. A layout missing from the table yields null,
 * while a known layout whose view has no tag or a different tag throws. collectDependencies hands
 * back one further mapper from the baseAdapters library.
 */
package uk.hd.video.player;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.ActivityAboutBinding;
import databinding.ActivityEqualizerBinding2;
import databinding.ActivityMainBinding;
import databinding.ActivityPlayerBinding;
import databinding.ActivitySettingsBinding;
import databinding.ActivitySplashBinding;
import databinding.AppBarMainBinding;
import databinding.ContentMainBinding;
import databinding.DialogAlertBinding;
import databinding.DialogChooseSubtitleBinding;
import databinding.DialogDetailsBinding;
import databinding.DialogDownloadSubtitleBinding;
import databinding.DialogEditFieldBinding;
import databinding.DialogFilePickerBinding;
import databinding.DialogListPreferenceBinding;
import databinding.DialogMediaQueueBinding;
import databinding.DialogPlaybackSpeedBinding;
import databinding.DialogRateUsBinding;
import databinding.DialogSleepTimerBinding;
import databinding.FragmentAboutBinding;
import databinding.FragmentDirectoriesBinding;
import databinding.FragmentInfoBinding;
import databinding.FragmentLockerBinding;
import databinding.FragmentMediaItemsBinding;
import databinding.FragmentPrivacyPolicyBinding;
import databinding.ItemDirectoryBinding;
import databinding.ItemFilePickerBinding;
import databinding.ItemLanguageBinding;
import databinding.ItemListInfoBinding;
import databinding.ItemListPreferenceBinding;
import databinding.ItemMediaGridBinding;
import databinding.ItemMediaListBinding;
import databinding.ItemMediaQueueBinding;
import databinding.ItemMoreOptionsBinding;
import databinding.ItemSimpleTextBinding;
import databinding.ViewPopupWindowBinding;
import databinding.ViewVideoControllerBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; both getDataBinder overloads and collectDependencies depend only on the
 * static layoutIds table and their arguments.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  // Maps layout resource ids to the internal binding index used in getDataBinder.
  private static final SparseIntArray layoutIds = new SparseIntArray(37);

  static {
    // Indices start at 1 because SparseIntArray.get returns 0 for a key that was never put, and
    // getDataBinder treats 0 as not handled here. Each index must equal a case label in the
    // single-view getDataBinder switch. For example, R.layout.activity_about maps to 1, and case 1
    // builds ActivityAboutBinding. Renumbering an entry without changing its case would pair a
    // layout with the wrong tag check and binding class.
    layoutIds.put(R.layout.activity_about, 1);
    // The equalizer layout's case constructs ActivityEqualizerBinding2, so the layout name and the
    // binding class name differ here.
    layoutIds.put(R.layout.activity_equalizer, 2);
    layoutIds.put(R.layout.activity_main, 3);
    layoutIds.put(R.layout.activity_player, 4);
    layoutIds.put(R.layout.activity_settings, 5);
    layoutIds.put(R.layout.activity_splash, 6);
    layoutIds.put(R.layout.app_bar_main, 7);
    layoutIds.put(R.layout.content_main, 8);
    layoutIds.put(R.layout.dialog_alert, 9);
    layoutIds.put(R.layout.dialog_choose_subtitle, 10);
    layoutIds.put(R.layout.dialog_details, 11);
    layoutIds.put(R.layout.dialog_download_subtitle, 12);
    layoutIds.put(R.layout.dialog_edit_field, 13);
    layoutIds.put(R.layout.dialog_file_picker, 14);
    layoutIds.put(R.layout.dialog_list_preference, 15);
    layoutIds.put(R.layout.dialog_media_queue, 16);
    layoutIds.put(R.layout.dialog_playback_speed, 17);
    layoutIds.put(R.layout.dialog_rate_us, 18);
    layoutIds.put(R.layout.dialog_sleep_timer, 19);
    layoutIds.put(R.layout.fragment_about, 20);
    layoutIds.put(R.layout.fragment_directories, 21);
    layoutIds.put(R.layout.fragment_info, 22);
    layoutIds.put(R.layout.fragment_locker, 23);
    layoutIds.put(R.layout.fragment_media_items, 24);
    layoutIds.put(R.layout.fragment_privacy_policy, 25);
    layoutIds.put(R.layout.item_directory, 26);
    layoutIds.put(R.layout.item_file_picker, 27);
    layoutIds.put(R.layout.item_language, 28);
    layoutIds.put(R.layout.item_list_info, 29);
    layoutIds.put(R.layout.item_list_preference, 30);
    layoutIds.put(R.layout.item_media_grid, 31);
    layoutIds.put(R.layout.item_media_list, 32);
    layoutIds.put(R.layout.item_media_queue, 33);
    layoutIds.put(R.layout.item_more_options, 34);
    layoutIds.put(R.layout.item_simple_text, 35);
    // Index 36 is the one layout whose case expects a tag with the layout-v16 folder prefix rather
    // than plain layout.
    layoutIds.put(R.layout.view_popup_window, 36);
    layoutIds.put(R.layout.view_video_controller, 37);
  }

  /**
   * Returns a fresh list on each call with exactly one entry, the mapper from
   * androidx.databinding.library.baseAdapters. The runtime can consult it alongside this class, so
   * layouts that are not in layoutIds may still be resolved by that mapper.
   */
  @Override
  public List collectDependencies() {
    // Initial capacity 1 matches the single mapper added below.
    ArrayList list = new ArrayList<>(1);
    list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return list;
  }

  /**
   * Resolves one root view. The result is a new binding object on every successful call, built
   * from the component and view passed in. Any layout id that is missing from layoutIds gives
   * null, which lets the caller move on to another mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unmapped layoutId comes back as 0, so the test on the next line is what separates layouts
    // handled here from all others. For instance, an id that was never put returns 0, skips the
    // whole block and reaches return null.
    int localId = layoutIds.get(layoutId);
    if (localId > 0) {
      // The null check runs before the switch, so every mapped layout needs a tag on its root
      // view. A null tag throws RuntimeException regardless of the layout, rather than the
      // IllegalArgumentException used for a wrong tag.
      Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No default branch is needed because the table only holds values 1 to 37, each with a case.
      // Every case either returns a binding or throws, so none falls through into the next.
      // Writing the literal first in equals means a tag that is not a String simply fails the
      // comparison and reaches the throw instead of causing a ClassCastException.
      switch (localId) {
        case 1:
        {
          // Worked case: layoutId R.layout.activity_about gives localId 1. A tag of
          // "layout/activity_about_0" returns ActivityAboutBinding. A tag naming any other layout,
          // such as "layout/activity_main_0", throws with that received tag in the message.
          if ("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case 2:
        {
          if ("layout/activity_equalizer_0".equals(tag)) {
            // The view must carry the activity_equalizer tag, but the object built is
            // ActivityEqualizerBinding2.
            return new ActivityEqualizerBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_equalizer is invalid. Received: " + tag);
        }
        case 3:
        {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case 4:
        {
          if ("layout/activity_player_0".equals(tag)) {
            return new ActivityPlayerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_player is invalid. Received: " + tag);
        }
        case 5:
        {
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case 6:
        {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case 7:
        {
          if ("layout/app_bar_main_0".equals(tag)) {
            return new AppBarMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for app_bar_main is invalid. Received: " + tag);
        }
        case 8:
        {
          if ("layout/content_main_0".equals(tag)) {
            return new ContentMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for content_main is invalid. Received: " + tag);
        }
        case 9:
        {
          if ("layout/dialog_alert_0".equals(tag)) {
            return new DialogAlertBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_alert is invalid. Received: " + tag);
        }
        case 10:
        {
          if ("layout/dialog_choose_subtitle_0".equals(tag)) {
            return new DialogChooseSubtitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_choose_subtitle is invalid. Received: " + tag);
        }
        case 11:
        {
          if ("layout/dialog_details_0".equals(tag)) {
            return new DialogDetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_details is invalid. Received: " + tag);
        }
        case 12:
        {
          if ("layout/dialog_download_subtitle_0".equals(tag)) {
            return new DialogDownloadSubtitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_download_subtitle is invalid. Received: " + tag);
        }
        case 13:
        {
          if ("layout/dialog_edit_field_0".equals(tag)) {
            return new DialogEditFieldBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_edit_field is invalid. Received: " + tag);
        }
        case 14:
        {
          if ("layout/dialog_file_picker_0".equals(tag)) {
            return new DialogFilePickerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_file_picker is invalid. Received: " + tag);
        }
        case 15:
        {
          if ("layout/dialog_list_preference_0".equals(tag)) {
            return new DialogListPreferenceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_list_preference is invalid. Received: " + tag);
        }
        case 16:
        {
          if ("layout/dialog_media_queue_0".equals(tag)) {
            return new DialogMediaQueueBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_media_queue is invalid. Received: " + tag);
        }
        case 17:
        {
          if ("layout/dialog_playback_speed_0".equals(tag)) {
            return new DialogPlaybackSpeedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_playback_speed is invalid. Received: " + tag);
        }
        case 18:
        {
          if ("layout/dialog_rate_us_0".equals(tag)) {
            return new DialogRateUsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_rate_us is invalid. Received: " + tag);
        }
        case 19:
        {
          if ("layout/dialog_sleep_timer_0".equals(tag)) {
            return new DialogSleepTimerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_sleep_timer is invalid. Received: " + tag);
        }
        case 20:
        {
          if ("layout/fragment_about_0".equals(tag)) {
            return new FragmentAboutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about is invalid. Received: " + tag);
        }
        case 21:
        {
          if ("layout/fragment_directories_0".equals(tag)) {
            return new FragmentDirectoriesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_directories is invalid. Received: " + tag);
        }
        case 22:
        {
          if ("layout/fragment_info_0".equals(tag)) {
            return new FragmentInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_info is invalid. Received: " + tag);
        }
        case 23:
        {
          if ("layout/fragment_locker_0".equals(tag)) {
            return new FragmentLockerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_locker is invalid. Received: " + tag);
        }
        case 24:
        {
          if ("layout/fragment_media_items_0".equals(tag)) {
            return new FragmentMediaItemsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_media_items is invalid. Received: " + tag);
        }
        case 25:
        {
          if ("layout/fragment_privacy_policy_0".equals(tag)) {
            return new FragmentPrivacyPolicyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_privacy_policy is invalid. Received: " + tag);
        }
        case 26:
        {
          if ("layout/item_directory_0".equals(tag)) {
            return new ItemDirectoryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_directory is invalid. Received: " + tag);
        }
        case 27:
        {
          if ("layout/item_file_picker_0".equals(tag)) {
            return new ItemFilePickerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_file_picker is invalid. Received: " + tag);
        }
        case 28:
        {
          if ("layout/item_language_0".equals(tag)) {
            return new ItemLanguageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_language is invalid. Received: " + tag);
        }
        case 29:
        {
          if ("layout/item_list_info_0".equals(tag)) {
            return new ItemListInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_list_info is invalid. Received: " + tag);
        }
        case 30:
        {
          if ("layout/item_list_preference_0".equals(tag)) {
            return new ItemListPreferenceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_list_preference is invalid. Received: " + tag);
        }
        case 31:
        {
          if ("layout/item_media_grid_0".equals(tag)) {
            return new ItemMediaGridBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_media_grid is invalid. Received: " + tag);
        }
        case 32:
        {
          if ("layout/item_media_list_0".equals(tag)) {
            return new ItemMediaListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_media_list is invalid. Received: " + tag);
        }
        case 33:
        {
          if ("layout/item_media_queue_0".equals(tag)) {
            return new ItemMediaQueueBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_media_queue is invalid. Received: " + tag);
        }
        case 34:
        {
          if ("layout/item_more_options_0".equals(tag)) {
            return new ItemMoreOptionsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_more_options is invalid. Received: " + tag);
        }
        case 35:
        {
          if ("layout/item_simple_text_0".equals(tag)) {
            return new ItemSimpleTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_simple_text is invalid. Received: " + tag);
        }
        case 36:
        {
          // Unlike every other case, the expected tag here begins with layout-v16. A view tagged
          // "layout/view_popup_window_0" therefore does not match and throws
          // IllegalArgumentException.
          if ("layout-v16/view_popup_window_0".equals(tag)) {
            return new ViewPopupWindowBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_popup_window is invalid. Received: " + tag);
        }
        case 37:
        {
          // Last mapped index; the switch has no case beyond 37, matching the highest value put
          // into layoutIds.
          if ("layout/view_video_controller_0".equals(tag)) {
            return new ViewVideoControllerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_video_controller is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when localId is 0, that is, when layoutId was never put into layoutIds, since
    // every mapped index returns or throws inside the switch.
    return null;
  }

  /**
   * Overload for a layout whose root is given as an array of views. It returns null whenever views
   * is null or empty. For a mapped layout it reads only the first view's tag and throws if that
   * tag is null; it never constructs a binding object.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup as the single-view overload: 0 means the layout is not in the table and
    // the tag is not examined.
    int localId = layoutIds.get(layoutId);
    if (localId > 0) {
      // Only element 0 is checked; later elements of the array are never read.
      Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Reached for unmapped layouts and also for mapped layouts whose first view has a tag, so this
    // overload returns null on every path that does not throw.
    return null;
  }
}
