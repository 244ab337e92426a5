/*
 * Scans the device's media on a background looper, saves the items and their folders to the
 * database, deletes stored entries the scan no longer finds, passes the scanned items to a second
 * thread for thumbnails, and reports the outcome to a bound ScanCallback through a main-thread
 * handler. Three handlers split the work by message code: 2345 scans, 2355 assigns thumbnails and
 * 3145 finishes. On Oreo and later, each start command runs in the foreground and the service
 * stops itself after one scan. Older versions keep rescanning every minute and repost the result
 * until a callback is attached.
 */
package uk.hd.video.player.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.database.MediaDatabase;
import uk.hd.video.player.media.FolderLoader;
import uk.hd.video.player.media.MediaStoreHelper;
import uk.hd.video.player.media.ThumbnailHelper;
import uk.hd.video.player.model.MediaDetails;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.types.PlayerEvent;
import uk.hd.video.player.util.ServiceUtils;
import uk.hd.video.player.util.VersionUtils;

public class WorkerService extends Service {

    /**
     * Returns the running instance, so a client in the same process can call setCallback on it
     * directly.
     */
    public class LocalBinder extends Binder {
        public WorkerService getService() {
            return WorkerService.this;
        }
    }

    /**
     * Runs scans on WorkerThread, one message at a time.
     */
    private WorkHandler workHandler;
    private StopHandler stopHandler;
    /**
     * Runs on its own thread so that thumbnail work does not hold up the next scan.
     */
    private ThumbnailHandler thumbnailHandler;
    /**
     * Set by bound clients and read on the main thread by StopHandler.
     */
    private ScanCallback callback;
    private MediaDatabase mediaDatabase;
    private LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    @Override
    public void onCreate() {
        // getLooper waits until the started thread has its looper ready, so the handler is bound
        // to a live looper.
        HandlerThread thread = new HandlerThread("WorkerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Looper looper = thread.getLooper();
        workHandler = new WorkHandler(looper, this);

        HandlerThread thread2 = new HandlerThread("ThumbnailsThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread2.start();

        Looper thumbnails = thread2.getLooper();
        thumbnailHandler = new ThumbnailHandler(thumbnails, this);
        // Bound to the main looper, so onScanFinished and stopForeground run on the main thread.
        stopHandler = new StopHandler(Looper.getMainLooper(), this);
        mediaDatabase = new MediaDatabase(getApplicationContext());

        // The channel has to exist before startForeground posts a notification on it.
        if (VersionUtils.isOreoOrLater()) {
            createNotificationChannel();
        }
    }

    @Override
    public void onDestroy() {
        // Work already queued still runs; the next create starts new threads.
        workHandler.getLooper().quitSafely();
        thumbnailHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (VersionUtils.isOreoOrLater()) {
            // Uses hashCode as the notification id, the same id scanMedia uses, so both calls
            // refer to one notification.
            startForeground(hashCode(), buildNotification(PlayerEvent.DataLoading));
        }

        if (intent != null) {
            if (VersionUtils.isOreoOrLater()) {
                // arg1 stays 0, so this scan does not count as a first run and schedules no
                // one-minute rescan.
                Message message = workHandler.obtainMessage(
                        2345);
                workHandler.sendMessage(message);
            } else {
                boolean isFirstRun = intent.getBooleanExtra("reset_time_flag", false);

                // Only a start with the flag set triggers a scan here. Any queued scan is removed
                // first, so at most one stays pending.
                if (isFirstRun) {
                    workHandler.removeMessages(2345);
                    Message message = workHandler.obtainMessage(2345);
                    message.arg1 = 1;
                    workHandler.sendMessage(message);
                }
            }
        }

        // On older versions the system restarts the service after a kill and redelivers the last
        // intent, so a set flag starts the scan again.
        return VersionUtils.isOreoOrLater() ? START_NOT_STICKY : START_REDELIVER_INTENT;
    }

    /**
     * Either permission is enough; a write grant alone passes.
     */
    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED);
    }

    public interface ScanCallback {
        void onScanFinished(boolean status);
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
        // Always true, so a scan queued from here always gets arg1 1. Passing null clears the
        // callback without queuing anything.
        boolean isFirstRun = true;

        if (callback != null && !workHandler.hasMessages(2345)) {
            Message message = workHandler.obtainMessage(2345);
            message.arg1 = isFirstRun ? 1 : 0;
            workHandler.sendMessage(message);
        }
    }

    // Handles message 2345: scan storage for media
    private final class WorkHandler extends Handler {

        private WeakReference<WorkerService> serviceRef;

        WorkHandler(Looper looper, WorkerService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkerService service = serviceRef.get();

            if (msg.what == 2345) {
                if (hasStoragePermission()) {
                    service.scanMedia(msg.arg1 == 1);
                } else {
                    // Without permission, Oreo and later leave the foreground and stop. Older
                    // versions only wait for the next scheduled attempt.
                    if (VersionUtils.isOreoOrLater()) {
                        if (ServiceUtils.isServiceForeground(WorkerService.this, WorkerService.class)) {
                            service.stopForeground(true);
                        }
                        stopSelf();
                    }
                }

                // Older versions keep a scan queued 60 s after each one is handled, unless
                // scanMedia already queued one. Those delayed scans carry arg1 0.
                if (!VersionUtils.isOreoOrLater() && !workHandler.hasMessages(2345)) {
                    sendEmptyMessageDelayed(2345, 60000L);
                }
            }
        }
    }

    public void scanMedia(boolean isFirstRun) {
        // Read before any saving, so it reflects the database as it was before this scan.
        boolean mediaEmpty = !mediaDatabase.hasMedia(); //Initially empty
        // Older versions enter the foreground only while the database is being filled for the
        // first time.
        if (!VersionUtils.isOreoOrLater() && mediaEmpty) {
            startForeground(hashCode(), buildNotification(PlayerEvent.DataLoading));
        }

        FolderLoader folderLoader = new FolderLoader(this);
        MediaStoreHelper media = new MediaStoreHelper(this);
        List<MediaItem> scannedItems = media.getAll();
        List<MediaDetails> scannedFolders = folderLoader.groupByFolder(scannedItems);

        // Skipped while a thumbnail pass is still queued, so passes do not pile up. The thumbnail
        // thread gets the same list object this scan keeps using.
        if (!thumbnailHandler.hasMessages(2355)) {
            Message message = thumbnailHandler.obtainMessage(2355);
            message.obj = scannedItems;
            thumbnailHandler.sendMessage(message);
        }

        //Save fetched directories
        mediaDatabase.insertDirectories(scannedFolders);
        //Save fetched items
        boolean noChanges = !mediaDatabase.saveMedia(scannedItems);

        // Comma-joined ids of every scanned item, for example "12,15". Anything stored but not
        // listed is deleted below.
        StringBuilder mediaIds = new StringBuilder();
        // A separator goes after each item except the last, so there is no trailing comma.
        for (int i = 0; i < scannedItems.size(); i++) {
            mediaIds.append(scannedItems.get(i).getId());

            if (i < scannedItems.size() - 1) {
                mediaIds.append(",");
            }
        }

        // noChanges stays true only while every step reports no change. After it turns false, the
        // later steps still run but their results are ignored. For example, if saveMedia reports
        // nothing new but deleteMediaNotIn removes rows, noChanges becomes false and orphan
        // directories are deleted anyway.
        if (noChanges) {
            noChanges = !mediaDatabase.deleteMediaNotIn(mediaIds.toString());
        } else {
            mediaDatabase.deleteMediaNotIn(mediaIds.toString());
        }

        if (noChanges) {
            // A count of zero or less means no directory was removed.
            noChanges = mediaDatabase.deleteOrphanDirectories() <= 0;
        } else {
            mediaDatabase.deleteOrphanDirectories();
        }

        // The finish message goes out for the initial load, for first runs and for every scan on
        // Oreo and later. Pre-Oreo periodic rescans of an already filled database finish without
        // reporting. arg1 is 1 when something changed.
        if ((mediaEmpty || isFirstRun || VersionUtils.isOreoOrLater()) &&
                !stopHandler.hasMessages(3145)) {
            Message stopMessage = stopHandler.obtainMessage(3145);
            stopMessage.arg1 = noChanges ? 0 : 1;
            stopHandler.sendMessage(stopMessage);
        }

        //Rescan storage again after one minute
        if (!VersionUtils.isOreoOrLater() && isFirstRun) {
            workHandler.removeMessages(2345);
            workHandler.sendEmptyMessageDelayed(2345,
                    60000L);
        }
    }

    // Handles message 3145: report the scan result and leave the foreground
    private final class StopHandler extends Handler {

        private WeakReference<WorkerService> serviceRef;

        StopHandler(Looper looper, WorkerService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkerService service = serviceRef.get();

            if (msg.what == 3145) {
                // Leaves the foreground only if the service is actually in it.
                if (ServiceUtils.isServiceForeground(WorkerService.this, WorkerService.class)) {
                    service.stopForeground(true);
                }

                // On Oreo and later, each finished scan ends the service after reporting.
                if (VersionUtils.isOreoOrLater()) {
                    if (service.callback != null) {
                        service.callback.onScanFinished(msg.arg1 == 1);
                    }

                    stopSelf();
                } else {
                    //Repost the result until a callback is attached
                    if (service.callback != null) {
                        service.callback.onScanFinished(msg.arg1 == 1);
                    } else {
                        // The repost is sent without delay and carries the same arg1 result.
                        Message stopMessage = stopHandler.obtainMessage(3145);
                        stopMessage.arg1 = msg.arg1;
                        stopHandler.sendMessage(stopMessage);
                    }
                }
            }
        }
    }

    // Handles message 2355: assign thumbnails to scanned items
    private final class ThumbnailHandler extends Handler {

        private WeakReference<WorkerService> serviceRef;

        ThumbnailHandler(Looper looper, WorkerService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkerService service = serviceRef.get();

            if (msg.what == 2355) {
                // obj is the item list that scanMedia attached to the message.
                List<MediaItem> items = (List<MediaItem>)msg.obj;
                if (items != null) {
                    ThumbnailHelper thumbnailHelper = new ThumbnailHelper(service);
                    thumbnailHelper.assignThumbnails(items);
                }
            }
        }
    }

    /**
     * Uses the channel id created in createNotificationChannel. Only DataLoading sets a title and
     * text; any other state gets just the icon.
     */
    private Notification buildNotification(PlayerEvent state) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this, "uk.example.hd.video.player4k");
        builder.setSmallIcon(R.drawable.ic_notify);

        switch (state) {
            case DataLoading: {
                builder.setContentTitle(getResources().getString(R.string.app_name));
                builder.setContentText("Player is loading media files.");
                break;
            }
            default: {
                //Do nothing
            }
        }

        return builder.build();
    }

    private void createNotificationChannel() {
        // Low importance with vibration off, so the loading notification stays quiet.
        NotificationChannel notificationChannel =
                new NotificationChannel("uk.example.hd.video.player4k",
                        "APlayer Channel",
                        NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.enableVibration(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(notificationChannel);
        }
    }
}
