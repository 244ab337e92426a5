/*
 * Robolectric tests for the notification PlayerService posts: its channel and placeholder at
 * start, the custom media layouts and their buttons in background mode, and the plain notification
 * without it. A PlayerServiceTest.Rig built over the store supplies the application, service,
 * settings, library and clock. shown() requires exactly one posted notification. RemoteViews are
 * inflated into real views so their buttons can be clicked, and each click idles the rig so the
 * resulting intent has been handled before the checks run.
 */
package uk.hd.video.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import uk.hd.video.player.MediaStoreRule;
import uk.hd.video.player.R;
import uk.hd.video.player.ui.activities.PlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule
    public final MediaStoreRule store = new MediaStoreRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final PlayerServiceTest.Rig rig = new PlayerServiceTest.Rig(store);

    private Notification shown() {
        // Fails unless exactly one notification is posted, so a duplicate or a missing update
        // shows up here.
        List<Notification> all = shadowOf(rig.notifications()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private View inflate(RemoteViews views) {
        // Inflates the remote layout into real views under a throwaway FrameLayout parent, so ids
        // can be found and buttons clicked.
        return views.apply(rig.app, new FrameLayout(rig.app));
    }

    private static int icon(View view, int id) {
        // Returns the resource id the ImageView's drawable was created from, so icons can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(View view, int id) {
        view.findViewById(id).performClick();
        rig.idle();
    }

    @Test
    public void startsInTheForegroundOnItsChannelWithAPlaceholder() throws Exception {
        // Right after it starts, the service sits in the foreground with a placeholder titled with
        // the app name, on a low-importance, silent channel that is public on the lock screen.
        PlayerService service = rig.service();

        NotificationChannel channel = rig.notifications().getNotificationChannel("uk.adevstudio.hd.video.player4k");
        assertEquals("APlayer Channel", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertFalse(channel.shouldVibrate());
        assertEquals(Notification.VISIBILITY_PUBLIC, channel.getLockscreenVisibility());
        Notification placeholder = shadowOf(service).getLastForegroundNotification();
        assertEquals(rig.app.getString(R.string.app_name), placeholder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));

        // The placeholder's content intent opens the player.
        placeholder.contentIntent.send();
        rig.idle();
        assertNotNull(rig.playerStarted());
    }

    /** A video with a MediaStore thumbnail, scanned until the list has it. */
    private void libraryWithThumbnail() throws Exception {
        // The thumbnail file is registered for item 1 of the store. The list is then reloaded
        // every 20 ms until item 0 has a thumbnail uri, giving up after 20 seconds.
        File png = folder.newFile("v0.png");
        store.addThumbnail(1, png.getPath());
        rig.library(60, 90);
        long end = System.currentTimeMillis() + 20000;
        while (rig.items.get(0).getThumbnailUri().toString().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            rig.reload();
        }
    }

    @Test
    public void backgroundModeShowsTheMediaLayoutsWithTheirButtons() throws Exception {
        libraryWithThumbnail();
        rig.settings.setRepeatMode(3);
        ActivityController<PlayerActivity> player = rig.openPlayer(0);
        // Background play is chosen from the menu, and destroying the player activity leaves the
        // notification as the only control.
        player.get().onMenuItemClick(R.id.action_background_play);
        rig.advance(500);
        player.pause().stop().destroy();

        Notification playing = shown();
        // While playing, the notification is ongoing and carries the media session token.
        assertTrue((playing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(playing.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        View small = inflate(playing.contentView);
        assertEquals("v0.mp4", ((TextView) small.findViewById(R.id.tv_title)).getText().toString());
        // The picture decoded from the item's thumbnail file.
        assertTrue(shadowOf(((BitmapDrawable) ((ImageView) small.findViewById(R.id.iv_thumb)).getDrawable())
                .getBitmap()).getDescription().endsWith(rig.items.get(0).getThumbnailUri().toString()));
        assertEquals(R.drawable.ic_pause, icon(small, R.id.ibn_play_pause));

        View large = inflate(playing.bigContentView);
        click(large, R.id.ibn_forward);
        // Forward moves about 10000 ms, and backward returns to about 0, each checked with the
        // rig's near tolerance.
        PlayerServiceTest.Rig.near(10000, rig.service.getPosition());
        click(large, R.id.ibn_backward);
        PlayerServiceTest.Rig.near(0, rig.service.getPosition());
        // Next and previous switch items and rebuild the notification, so each step inflates the
        // current notification again instead of reusing old views.
        click(large, R.id.ibn_next);
        assertEquals("v1.mp4", rig.playing());
        View next = inflate(shown().contentView);
        assertEquals("v1.mp4", ((TextView) next.findViewById(R.id.tv_title)).getText().toString());
        click(next, R.id.ibn_previous);
        assertEquals("v0.mp4", rig.playing());
        click(inflate(shown().contentView), R.id.ibn_play_pause);
        assertNull(rig.playing());

        // Paused in background mode: still shown, dismissible, out of the foreground.
        Notification paused = shown();
        // Once paused, the notification is no longer ongoing, shows the play icon, and the service
        // has left the foreground. Play from the large layout resumes v0.mp4.
        assertEquals(0, paused.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(R.drawable.ic_play, icon(inflate(paused.contentView), R.id.ibn_play_pause));
        assertTrue(shadowOf(rig.service).isForegroundStopped());
        click(inflate(paused.bigContentView), R.id.ibn_play_pause);
        assertEquals("v0.mp4", rig.playing());

        // Swiped away (or closed) with no screen left: playback stops and the service ends.
        paused = shown();
        // The delete intent clears the current item, removes every notification and stops the
        // service.
        paused.deleteIntent.send();
        rig.idle();
        assertNull(rig.service.getCurrentItem());
        assertEquals(0, shadowOf(rig.notifications()).size());
        assertTrue(shadowOf(rig.service).isStoppedBySelf());
    }

    @Test
    public void withoutBackgroundModeThePlainNotificationFollowsPlayback() throws Exception {
        rig.library(60);
        ActivityController<PlayerActivity> player = rig.openPlayer(0);

        Notification playing = shown();
        // Without background mode there is no custom layout, only the app name as the title and
        // the item's name as the text.
        assertNull(playing.contentView);
        assertEquals(rig.app.getString(R.string.app_name), playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("v0.mp4", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A pause removes the notification, and play posts it again.
        rig.service.pause(true);
        assertEquals(0, shadowOf(rig.notifications()).size());
        rig.service.play();
        assertEquals(1, shadowOf(rig.notifications()).size());

        // Close from a notification while a screen is alive: pause and remove the notification.
        rig.send("close");
        assertNull(rig.playing());
        assertNotNull(rig.service.getCurrentItem());
        assertEquals(0, shadowOf(rig.notifications()).size());
        assertFalse(player.get().isFinishing());
        rig.service.play();
        rig.close(player);
        assertEquals(0, shadowOf(rig.notifications()).size());
    }
}
