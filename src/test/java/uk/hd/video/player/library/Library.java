package uk.hd.video.player.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.services.WorkerService;
import uk.hd.video.player.ui.activities.MainActivity;

/** Shared setup of the library tests: media on disk and in the store, the scan, MainActivity and its views. */
final class Library {
    final MediaStoreRule store;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** The worker the system runs: MainActivity's binds reach it. */
    private WorkerService worker;
    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();

    Library(MediaStoreRule store) {
        this.store = store;
        // Frames come only as the clock moves, so endless animations (the info screens) cannot hang idle().
        ShadowChoreographer.setPaused(true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Audio-player mode (the default) or video-player mode, as the settings screen stores it. */
    static void audioPlayer(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.pref_audio_player_key), on).commit();
    }

    static File folder(String name) {
        File dir = new File(app().getExternalFilesDir(null), name);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        return dir;
    }

    /** A video file on disk and in the store; the date added (s) orders the lists, newest first by default. */
    File video(File dir, String name, long size, long dateAdded) {
        File f = file(dir, name);
        store.addVideo(f.getPath(), 60000, size);
        setDateAdded(f, dateAdded);
        return f;
    }

    File audio(File dir, String name, long size, long dateAdded) {
        File f = file(dir, name);
        store.addAudio(f.getPath(), 120000, size, 1);
        setDateAdded(f, dateAdded);
        return f;
    }

    private static File file(File dir, String name) {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[16]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    private static void setDateAdded(File f, long seconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATE_ADDED, seconds);
        app().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.DATA + "=?", new String[]{f.getPath()});
        app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.DATA + "=?", new String[]{f.getPath()});
    }

    /** The file leaves the disk and the media store, as when another app deletes it. */
    static void vanish(File f) {
        f.delete();
        app().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{f.getPath()});
    }

    /** The data.db id of a scanned folder. */
    static int folderId(File dir) {
        for (MediaDetails d : new MediaDatabase(app()).getDirectories(3)) {
            if (d.getPath().equals(dir.getPath())) return d.getId();
        }
        return -1;
    }

    /** The system runs this service: binds to it reach the binder and it counts as running. */
    void run(Class<?> service, IBinder binder) {
        ComponentName name = new ComponentName(app(), service);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), service), name, binder);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        running.add(info);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    WorkerService runWorker() {
        if (worker == null) {
            worker = Robolectric.buildService(WorkerService.class).create().get();
            run(WorkerService.class, worker.onBind(null));
        }
        return worker;
    }

    /** Runs one scan into data.db, as the worker does before the library opens. */
    void scan() {
        boolean[] done = {false};
        runWorker().setCallback(changed -> done[0] = true);
        await(() -> done[0]);
        worker.setCallback(null);
    }

    MainActivity launch() {
        return launch(new Intent(app(), MainActivity.class));
    }

    MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Opens the library on a folder's list (intent extra reference_id) and waits for its rows. */
    void launchFolder(File dir) {
        launch(new Intent(app(), MainActivity.class).putExtra("reference_id", folderId(dir)));
        await(() -> list().getAdapter() != null);
    }

    /** Runs the main looper's due tasks and the next frame. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    Fragment current() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.lyt_fragment);
    }

    String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    boolean loading() {
        return activity.findViewById(R.id.prg_loading).getVisibility() == View.VISIBLE;
    }

    /** The list of the current screen, laid out. */
    RecyclerView list() {
        RecyclerView list = current().getView().findViewById(R.id.rv_content);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of a view's visible text views, in layout order, joined by "|". */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) out.append(out.length() > 0 ? "|" : "").append(child);
        }
        return out.toString();
    }

    List<String> rows() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) values.add(texts(row(i)));
        return values;
    }

    /** One text view's values over all rows. */
    List<String> column(int id) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) values.add(text(row(i), id));
        return values;
    }

    void click(int position) {
        row(position).findViewById(R.id.lyt_container).performClick();
    }

    void longClick(int position) {
        row(position).findViewById(R.id.lyt_container).performLongClick();
    }

    /** Picks an item of the toolbar's options menu, as a tap on it does. */
    void menu(int id) {
        idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    DrawerLayout drawerLayout() {
        return (DrawerLayout) activity.findViewById(R.id.nav_view).getParent();
    }

    int drawerLock() {
        return drawerLayout().getDrawerLockMode(GravityCompat.START);
    }

    /** Picks a drawer item, as a tap on it does. */
    void drawer(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** Runs the frames of the drawer's slide (a draw pass steps it through computeScroll). */
    void settle() {
        for (int frame = 0; frame < 60; frame++) {
            idle();
            drawerLayout().computeScroll();
        }
    }

    /** The open action mode of the current list screen, or null. */
    ActionMode mode() {
        try {
            java.lang.reflect.Field field = current().getClass().getDeclaredField("actionMode");
            field.setAccessible(true);
            return (ActionMode) field.get(current());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    String modeTitle() {
        return mode().getTitle().toString();
    }

    /** Taps an item of the action mode's menu. */
    void cab(int id) {
        ActionMode mode = mode();
        ((ActionMode.Callback) current()).onActionItemClicked(mode, mode.getMenu().findItem(id));
    }

    /** The content of the dialog on screen (the app's dialogs share one tag), or null. */
    View dialog() {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment");
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog.getView();
    }

    void clickDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    /** Whether a rescan (a worker start with reset_time_flag) was asked for since the last call. */
    static boolean rescanStarted() {
        boolean rescan = false;
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            rescan |= next.getBooleanExtra("reset_time_flag", false);
        }
        return rescan;
    }

    static Intent startedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
