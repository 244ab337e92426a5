/*
 * Inflates each layout in the LAYOUTS table through DataBindingUtil, using the application themed
 * with AppTheme_Light. For each one it checks that the binding is non-null, is of exactly the
 * listed class, and is the root view's plain tag. assertFieldsSet then walks the binding's public
 * instance fields by reflection and requires every View or nested binding field to be non-null,
 * recursing into nested bindings with dotted names so that a failure names the full field path.
 */
package uk.hd.video.player.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import uk.hd.video.player.R;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /** The 26 layouts of uk.hd.video.player.DataBinderMapper with the binding each must give. */
    private static final Object[][] LAYOUTS = {
            {R.layout.activity_about, WebViewBindingImpl.class},
            {R.layout.activity_main, MainDrawerBindingImpl.class},
            {R.layout.activity_player, PlayerSurfaceBindingImpl.class},
            {R.layout.activity_splash, SplashBinding.class},
            {R.layout.app_bar_main, AppBarMainBindingImpl.class},
            {R.layout.content_main, AdBindingImpl.class},
            {R.layout.dialog_alert, DialogAlertBindingImpl.class},
            {R.layout.dialog_details, DialogDetailsBindingImpl.class},
            {R.layout.dialog_edit_field, DialogEditFieldBindingImpl.class},
            {R.layout.dialog_media_queue, DialogMediaQueueBinding.class},
            {R.layout.dialog_rate_us, RateDialogBindingImpl.class},
            {R.layout.dialog_sleep_timer, TimerDialogBindingImpl.class},
            {R.layout.fragment_about, AboutContainerBindingImpl.class},
            {R.layout.fragment_directories, RecyclerSwipeBindingImpl.class},
            {R.layout.fragment_info, PermissionInfoBindingImpl.class},
            {R.layout.fragment_locker, RootLayoutBindingImpl.class},
            {R.layout.fragment_media_items, EmptyResultsBindingImpl.class},
            {R.layout.fragment_privacy_policy, ContainerBindingImpl.class},
            {R.layout.item_directory, ItemDirectoryBinding.class},
            {R.layout.item_list_info, ItemListInfoBindingImpl.class},
            {R.layout.item_media_grid, ItemMediaGridBindingImpl.class},
            {R.layout.item_media_list, ItemMediaListBindingImpl.class},
            {R.layout.item_media_queue, ItemMediaQueueBinding.class},
            {R.layout.item_more_options, OptionItemBindingImpl.class},
            {R.layout.view_popup_window, VideoPlayerBindingImpl.class},
            {R.layout.view_video_controller, ControllerBindingImpl.class},
    };

    @Test
    public void everyMappedLayoutInflatesIntoItsBindingWithEveryViewInPlace() throws Exception {
        // The theme wrapper lets theme attributes in the layouts resolve during inflation.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_Light));
        for (Object[] layout : LAYOUTS) {
            int id = (Integer) layout[0];
            // The layout's resource entry name serves as the assertion message, so a failure names
            // the layout.
            String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
            // Inflated with no parent and not attached.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, id, null, false);
            assertNotNull(name, binding);
            // Compares classes by equality, so a subclass of the listed binding would also fail.
            assertEquals(name, layout[1], binding.getClass());
            // assertSame checks identity: the root's plain tag must be this very binding object.
            assertSame(name, binding, binding.getRoot().getTag());
            assertFieldsSet(name, binding);
        }
    }

    /**
     * Every public View or binding field is set; included bindings (activity_main's appBarMain and its
     * contentMain) are checked the same way.
     */
    private static void assertFieldsSet(String name, ViewDataBinding binding) throws Exception {
        // getFields returns public fields only, including inherited ones.
        for (Field field : binding.getClass().getFields()) {
            // Static fields belong to the class, not this inflation, so they are skipped.
            if (Modifier.isStatic(field.getModifiers())) continue;
            Class<?> type = field.getType();
            // Fields of any other type, such as data variables, are not required to be set.
            if (!View.class.isAssignableFrom(type) && !ViewDataBinding.class.isAssignableFrom(type)) continue;
            Object value = field.get(binding);
            assertNotNull(name + "." + field.getName(), value);
            if (value instanceof ViewDataBinding) {
                // Nested bindings are checked with the same rules under a name like
                // "activity_main.appBarMain".
                assertFieldsSet(name + "." + field.getName(), (ViewDataBinding) value);
            }
        }
    }
}
