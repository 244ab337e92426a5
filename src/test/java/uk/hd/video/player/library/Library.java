package uk.hd.video.player.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.services.WorkerService;
import uk.hd.video.player.ui.activities.MainActivity;

/** Shared setup of the library tests: media on disk and in the store, the scan, MainActivity. */
final class Library {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
    final MediaStoreRule store;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** The worker the system would run: MainActivity's binds reach it. */
    WorkerService worker;

    Library(MediaStoreRule store) {
        this.store = store;
        // Frames come only as the clock moves, so endless animations (the info screens) cannot hang idle().
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    /** Audio-player mode (the default) or video-player mode, as the settings screen stores it. */
    static void audioPlayer(boolean on) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.pref_audio_player_key), on).commit();
    }

    static File folder(String name) {
        File dir = new File(app().getExternalFilesDir(null), name);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        return dir;
    }

    static File file(File dir, String name) {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[16]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    /** A video file in the store; the date added orders the lists (newest first by default). */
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

    /** The file leaves the disk and the media store, as when another app deletes it. */
    static void vanish(File f) {
        f.delete();
        app().getContentResolver().delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                android.provider.MediaStore.MediaColumns.DATA + "=?", new String[]{f.getPath()});
        app().getContentResolver().delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                android.provider.MediaStore.MediaColumns.DATA + "=?", new String[]{f.getPath()});
    }

    private static void setDateAdded(File f, long seconds) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DATE_ADDED, seconds);
        app().getContentResolver().update(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                android.provider.MediaStore.MediaColumns.DATA + "=?", new String[]{f.getPath()});
        app().getContentResolver().update(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                android.provider.MediaStore.MediaColumns.DATA + "=?", new String[]{f.getPath()});
    }

    /** The data.db id of a scanned folder. */
    static int folderId(File dir) {
        for (uk.hd.video.player.model.MediaDetails d : new uk.hd.video.player.database.MediaDatabase(app()).getDirectories(3)) {
            if (d.getLanguage().equals(dir.getPath())) return d.getChannels();
        }
        return -1;
    }

    /** Opens the library on a folder's list (intent extra reference_id) and waits for its rows. */
    MainActivity launchFolder(File dir) {
        launch(new Intent(app(), MainActivity.class).putExtra("reference_id", folderId(dir)));
        await(() -> list().getAdapter() != null);
        return activity;
    }

    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();

    /** The system runs this service: binds to it reach the binder and it counts as running. */
    void run(Class<?> service, android.os.IBinder binder) {
        ComponentName name = new ComponentName(app(), service);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), service), name, binder);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        running.add(info);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Starts the worker as the system would and lets MainActivity's binds reach it. */
    WorkerService runWorker() {
        if (worker == null) {
            worker = Robolectric.buildService(WorkerService.class).create().get();
            run(WorkerService.class, worker.onBind(null));
        }
        return worker;
    }

    /** Runs one scan into data.db, as the worker does before the library opens. */
    void scan() {
        final boolean[] done = {false};
        WorkerService service = runWorker();
        service.setCallback(changed -> done[0] = true);
        await(() -> done[0]);
        service.setCallback(null);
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

    /** Runs the main looper's due tasks and the next frames. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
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

    /** The visible list of the current screen, laid out. */
    RecyclerView list() {
        RecyclerView list = current().getView().findViewById(R.id.rv_content);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The row at an adapter position. */
    View row(int position) {
        RecyclerView list = list();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of a row's text views, in layout order, joined by "|". */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                if (!child.isEmpty()) out.append(out.length() > 0 ? "|" : "").append(child);
            }
        }
        return out.toString();
    }

    /** Every row's texts. */
    List<String> rows() {
        RecyclerView list = list();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            values.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return values;
    }

    void click(int position) {
        container(position).performClick();
    }

    void longClick(int position) {
        container(position).performLongClick();
    }

    private View container(int position) {
        View row = row(position);
        View container = row.findViewById(R.id.lyt_container);
        return container != null ? container : row;
    }

    /** Picks an item of the toolbar's options menu, as a tap on it does. */
    void menu(int id) {
        idle();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    android.view.MenuItem menuItem(int id) {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(id);
    }

    /** The open action mode of the current list screen, or null. */
    android.view.ActionMode mode() {
        try {
            java.lang.reflect.Field field = current().getClass().getDeclaredField("actionMode");
            field.setAccessible(true);
            return (android.view.ActionMode) field.get(current());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps an item of the action mode's menu. */
    void cab(int id) {
        android.view.ActionMode mode = mode();
        ((android.view.ActionMode.Callback) current()).onActionItemClicked(mode, mode.getMenu().findItem(id));
    }

    /** The content of the dialog on screen (the app's dialogs share one tag). */
    View dialog() {
        idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment");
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

    /** Runs the frames of the drawer's slide (a draw pass steps it through computeScroll). */
    void settle() {
        View drawer = (View) activity.findViewById(R.id.nav_view).getParent();
        for (int frame = 0; frame < 60; frame++) {
            idle();
            drawer.computeScroll();
        }
    }

    /** Picks a drawer item, as a tap on it does. */
    void drawer(int id) {
        ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(id, 0);
    }

    static Intent startedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    boolean loading() {
        return activity.findViewById(R.id.prg_loading).getVisibility() == View.VISIBLE;
    }

    /** One text view's values over all rows. */
    List<String> column(int id) {
        RecyclerView list = list();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            values.add(text(list.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return values;
    }
}
