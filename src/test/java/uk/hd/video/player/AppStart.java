package uk.hd.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import uk.hd.video.player.services.WorkerService;

/**
 * The start command (not a test of the suite: its name matches no surefire pattern). It starts the
 * app as Android does on a new device (empty media store, storage permissions granted): the
 * manifest's launcher activity, its 500 ms delay, MainActivity and the first scan by WorkerService,
 * started and bound as the host would. Each screen reached is saved as a PNG under
 * target/app-start/ and its texts are printed.
 *
 * <pre>mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The launcher activity from the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = activity(launch).setup().get();
        shot(splash, "1-splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("the splash finishes", splash.isFinishing());

        // The activity the splash asked for; it asks for the first scan in its onCreate.
        ActivityController<? extends Activity> main = activity(shadowOf(app).getNextStartedActivity());
        main.create().start().postCreate(null);
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(WorkerService.class.getName(), scan.getComponent().getClassName());
        // The host creates and starts the service, lists it as running and binds it on request.
        WorkerService service = Robolectric.buildService(WorkerService.class, scan).create().get();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = scan.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        shadowOf(app).setComponentNameAndServiceForBindService(scan.getComponent(), service.onBind(scan));
        // Hold the service's scan thread so the screen can be seen while the scan runs.
        CountDownLatch scanning = new CountDownLatch(1);
        new Handler(thread("WorkerThread").getLooper()).post(() -> {
            try {
                scanning.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        service.onStartCommand(scan, 0, 1);
        main.resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shot(main.get(), "2-main-first-scan");
        scanning.countDown();

        // Wait for the scan to report back: MainActivity then hides its progress bar.
        View progress = main.get().findViewById(R.id.prg_loading);
        long end = System.currentTimeMillis() + 20000;
        while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shot(main.get(), "3-main-after-scan");
    }

    private static HandlerThread thread(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals(name)) return (HandlerThread) thread;
        }
        throw new AssertionError("no thread " + name);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> activity(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent);
    }

    /** Lays out and draws the window as the screen shows it, saves a PNG and prints the texts. */
    static void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/app-start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        System.out.println(activity.getClass().getSimpleName() + " -> " + file + ": " + texts);
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ProgressBar) out.add("(progress bar)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
