/*
 * Drives the app's dialog fragments inside a bare AppCompatActivity under Robolectric, building
 * each one through its builder and checking what it shows and which callbacks fire. A single
 * Events object implements every listener and callback interface and records each call as a
 * string, so a test can compare an exact sequence such as confirm followed by dismiss. The helpers
 * idle the main looper before reading anything, because fragment commits and click handlers only
 * run once queued work is processed. click() also requires that the pressed button removed its
 * dialog. MediaLibrary is released after each test because the queue test fills that shared
 * instance.
 */
package uk.hd.video.player.dialogs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Every dialog here except the queue is shown under this tag, so shown(TAG) finds whichever
     * one was shown last.
     */
    private static final String TAG = "alert_dialog_fragment";
    private static final int WHITE = Color.WHITE;
    private AppCompatActivity activity;
    private ActivityController<AppCompatActivity> controller;
    /**
     * One recorder is handed to every dialog as its listener; click() empties it before and after
     * each press, so each assertion sees only one press's calls.
     */
    private final Events events = new Events();

    @Before
    public void startHost() {
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is applied before setup() creates the activity, so the views inflated
        // afterwards use it.
        controller.get().setTheme(R.style.AppTheme_Light);
        activity = controller.setup().get();
    }

    @After
    public void releaseQueue() {
        // The queue test puts items into MediaLibrary's shared instance; releasing it after each
        // test stops those items from reaching later tests.
        MediaLibrary.release();
    }

    @Test
    public void alertDialogShowsItsTextAndButtonsCallTheListener() {
        // As PlayerActivity's delete prompt.
        alert().setTitle("Delete Media").setMessage("Are you sure you want to delete \"a\"?").setTextColor(WHITE)
                .setTranslucentBackground(true).setIconResource(R.drawable.ic_delete).show();
        // shown() idles first, so the show() commit has run before the fragment is looked up.
        DialogFragment dialog = shown(TAG);
        assertEquals("Delete Media", text(dialog, R.id.tv_title));
        assertEquals("Are you sure you want to delete \"a\"?", text(dialog, R.id.tv_message));
        // setTextColor also reaches the buttons, not only the title and message.
        assertEquals(WHITE, ((TextView) view(dialog, R.id.btn_negative)).getCurrentTextColor());
        // The positive button reports onConfirm and then onDismiss, in that order.
        click(dialog, R.id.btn_positive, "confirm", "dismiss");

        // As MainActivity's permission prompt: not cancelable, Cancel reports onCancel.
        alert().setTitle("Allow").setTextColor(WHITE).setBackgroundColor(Color.DKGRAY).setCancelable(false).show();
        dialog = shown(TAG);
        // setCancelable(false) is passed through to the fragment itself.
        assertFalse(dialog.isCancelable());
        // Cancel reports onCancel before onDismiss, matching the order of the confirm path.
        click(dialog, R.id.btn_negative, "cancel", "dismiss");
    }

    @Test
    public void dialogLooksFollowTextColourBackgroundAndButtonSettings() {
        // Text colour 0 keeps the layout's colours and icon.
        alert().setTitle("t").show();
        DialogFragment dialog = shown(TAG);
        // With no text colour set, the title keeps the layout's black and the icon stays visible
        // even though no icon resource was given.
        assertEquals(Color.BLACK, ((TextView) view(dialog, R.id.tv_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view(dialog, R.id.iv_icon).getVisibility());
        click(dialog, R.id.btn_positive, "confirm", "dismiss");

        // A colour without an icon hides the icon; Cancel can be hidden; translucent background.
        alert().setTextColor(WHITE).hideNegativeButton(true).setTranslucentBackground(true).show();
        dialog = shown(TAG);
        assertEquals(WHITE, ((TextView) view(dialog, R.id.tv_message)).getCurrentTextColor());
        assertEquals(View.GONE, view(dialog, R.id.iv_icon).getVisibility());
        assertEquals(View.GONE, view(dialog, R.id.btn_negative).getVisibility());
        // A drawable's constant state identifies its source, so it can be compared with a fresh
        // copy of bg_translucent_outlined loaded from resources.
        Object translucent = view(dialog, R.id.lyt_dialog_container).getBackground().getConstantState();
        assertEquals(activity.getDrawable(R.drawable.bg_translucent_outlined).getConstantState(), translucent);
        click(dialog, R.id.btn_positive, "confirm", "dismiss");

        // A background colour wins over translucent.
        alert().setBackgroundColor(Color.RED).setTranslucentBackground(true).show();
        dialog = shown(TAG);
        // Only a difference is asserted: the red colour replaces the translucent drawable,
        // whatever drawable it turns out to be.
        assertNotEquals(translucent, view(dialog, R.id.lyt_dialog_container).getBackground().getConstantState());
    }

    @Test
    public void detailsDialogShowsItsRowsAndOkConfirms() {
        // As ContentFragment's folder details.
        DetailsDialogFragment.DetailsDialogBuilder builder = DetailsDialogFragment.DetailsDialogBuilder.create(activity)
                .setTitle(activity.getString(R.string.heading_directory_detail)).setTextColor(WHITE)
                .setBackgroundColor(Color.DKGRAY).setIconResource(R.drawable.icd_details).setCancelable(false)
                .setListener(events);
        // Each addRow call appends one child holding a label and a value, in call order, so three
        // calls give three children and the last one is the size row.
        builder.addRow("Name: ", "Movies").addRow("Path: ", "/sdcard/Movies").addRow("Size: ", "1.5 MB");
        builder.show();
        DialogFragment dialog = shown(TAG);
        assertEquals(activity.getString(R.string.heading_directory_detail), text(dialog, R.id.tv_title));
        assertFalse(dialog.isCancelable());
        ViewGroup rows = (ViewGroup) view(dialog, R.id.lyt_details);
        assertEquals(3, rows.getChildCount());
        ViewGroup last = (ViewGroup) rows.getChildAt(2);
        assertEquals("Size: ", ((TextView) last.getChildAt(0)).getText().toString());
        assertEquals("1.5 MB", ((TextView) last.getChildAt(1)).getText().toString());
        // OK produces the same confirm-then-dismiss sequence as the alert's positive button.
        click(dialog, R.id.btn_positive, "confirm", "dismiss");
    }

    @Test
    public void editFieldDialogReturnsTheEditedTextOrCancels() {
        // As MediaListFragment's rename: pre-filled with the title before its extension.
        rename().show();
        DialogFragment dialog = shown(TAG);
        assertEquals("Rename Media", text(dialog, R.id.tv_title));
        EditText field = (EditText) view(dialog, R.id.et_field);
        // The field starts with the text given to setText, and the cursor sits at its end:
        // "holiday" has 7 characters, so the selection starts at 7.
        assertEquals("holiday", field.getText().toString());
        assertEquals(7, field.getSelectionStart());
        field.setText("beach");
        // The confirm callback receives the field's current text, not the pre-filled text.
        click(dialog, R.id.btn_positive, "confirm:beach", "dismiss");

        rename().show();
        // Cancelling a rename reports onCancel and then onDismiss, with no text passed.
        click(shown(TAG), R.id.btn_negative, "cancel", "dismiss");
    }

    @Test
    public void aSecondShowAddsNothingAndARecreatedRenameCloses() {
        AlertDialogFragment.AlertDialogBuilder alert = alert();
        // show() is called twice on the same builder, and the test still expects a single
        // confirm-and-dismiss sequence from one click.
        alert.show();
        alert.show();
        click(shown(TAG), R.id.btn_positive, "confirm", "dismiss");
        EditFieldDialogFragment.EditFieldDialogBuilder rename = rename();
        rename.show();
        rename.show();
        shown(TAG);
        // Recreating the activity while the rename dialog is up must leave nothing under the tag
        // once the looper has run.
        activity = controller.recreate().get();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));
    }

    @Test
    public void rateUsButtonsCallTheirThreeCallbacks() {
        // MainActivity: Rate now = secondary (store), Later = primary, Never = tertiary.
        int[] buttons = {R.id.btn_rate, R.id.btn_later, R.id.btn_never};
        // The expected callback for each button sits at the same index as the button id in the
        // array above.
        String[] calls = {"secondary", "primary", "tertiary"};
        // Each pass shows a fresh dialog, presses one of the three buttons and expects only that
        // button's callback, followed by onDismiss.
        for (int i = 0; i < buttons.length; i++) {
            RateUsDialog.RateUsBuilder.create(activity).setTitle(activity.getString(R.string.heading_rate_us))
                    .setMessage(activity.getString(R.string.message_rate_us)).setTextColor(WHITE)
                    .setCancelable(false).setBackgroundColor(Color.DKGRAY).setCallback(events).show();
            DialogFragment dialog = shown(TAG);
            assertEquals(activity.getString(R.string.heading_rate_us), text(dialog, R.id.tv_title));
            assertEquals(activity.getString(R.string.message_rate_us), text(dialog, R.id.tv_message));
            assertFalse(dialog.isCancelable());
            click(dialog, buttons[i], calls[i], "dismiss");
        }
    }

    @Test
    public void sleepTimerSetsTheChosenMinutesTurnsOffOrCancels() {
        sleepTimer(30).show();
        DialogFragment dialog = shown(TAG);
        assertEquals(activity.getString(R.string.heading_sleep_timer), text(dialog, R.id.tv_title));
        // The minutes given to setTimerMinutes show in the timer text as "N min.".
        assertEquals("30 min.", text(dialog, R.id.tv_timer));
        // The user drags the ring to six o'clock: half of 120 minutes.
        View ring = view(dialog, R.id.sb_timer);
        // The ring must have a real laid-out size, because the touch point below is computed from
        // its width and height.
        assertTrue(ring.getWidth() > 0);
        // Down and then up at x = width / 2 and y = height - 1 puts the touch at the bottom
        // centre, just inside the view.
        touch(ring, MotionEvent.ACTION_DOWN, ring.getWidth() / 2f, ring.getHeight() - 1);
        touch(ring, MotionEvent.ACTION_UP, ring.getWidth() / 2f, ring.getHeight() - 1);
        // The value shown comes from the drag, not from the 30 minutes the builder started with.
        assertEquals("60 min.", text(dialog, R.id.tv_timer));
        // Set passes the ring's minutes, 60, to onTimerConfirmed before the dismiss.
        click(dialog, R.id.btn_set, "set:60", "dismiss");

        // Starting at zero is accepted and shows "0 min.", and Turn off reports onTimerTurnedOff.
        sleepTimer(0).show();
        dialog = shown(TAG);
        assertEquals("0 min.", text(dialog, R.id.tv_timer));
        click(dialog, R.id.btn_turn_off, "off", "dismiss");

        sleepTimer(5).show();
        // The cancel button maps to onTimerCancelled, which the recorder writes as "reset".
        click(shown(TAG), R.id.btn_cancel, "reset", "dismiss");
    }

    @Test
    public void queueDialogListsTheLibraryAndReportsThePickedItem() {
        List<MediaItem> items = new ArrayList<>();
        // Three items with distinct titles; the title and resolution of the second are read back
        // from its row.
        for (String name : new String[] {"first.mp4", "second.mp4", "third.mp4"}) {
            LocalMedia media = new LocalMedia();
            media.setTitle(name);
            media.setIdentifier("/sdcard/Movies/" + name);
            media.setDuration(61000);
            media.setSize(2048);
            media.setResolution("1280x720");
            items.add(media);
        }
        // No items are passed to the queue builder; the three rows the dialog lists all come from
        // MediaLibrary's instance.
        MediaLibrary.getInstance().setItems(items);
        // As PlayerActivity's queue gesture; a second request while shown adds nothing.
        MediaQueueDialog queue = MediaQueueDialog.MediaQueueBuilder.create(activity)
                .setTitle(activity.getString(R.string.heading_media_queue)).setSelectedPosition(1)
                .setTextColor(WHITE).setTranslucent(true).setCallback(events).build();
        // showIfNotShowing is called twice, and the count below requires exactly one
        // MediaQueueDialog attached to the fragment manager.
        queue.showIfNotShowing();
        queue.showIfNotShowing();
        DialogFragment dialog = shown("media_queue_dialog_fragment");
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MediaQueueDialog).count());
        assertEquals(activity.getString(R.string.heading_media_queue), text(dialog, R.id.tv_title));
        RecyclerView list = (RecyclerView) view(dialog, R.id.rv_queue);
        assertEquals(3, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition only finds rows that are laid out; position 1 is the
        // second item, the one passed to setSelectedPosition.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("second.mp4", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1280x720", ((TextView) row.findViewById(R.id.tv_source)).getText().toString());
        // Tapping the row's container reports its position and item and then dismisses; click() is
        // not used here because the queue has its own tag.
        row.findViewById(R.id.lyt_item_container).performClick();
        idle();
        assertEquals(asList("picked:1:second.mp4", "dismiss"), events.list);
        assertFalse(queue.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("media_queue_dialog_fragment"));
    }

    private AlertDialogFragment.AlertDialogBuilder alert() {
        return AlertDialogFragment.AlertDialogBuilder.create(activity).setListener(events);
    }

    private EditFieldDialogFragment.EditFieldDialogBuilder rename() {
        // substring up to the last "." turns "holiday.mp4" into "holiday", the same derivation the
        // rename test then expects to see in the field.
        String title = "holiday.mp4";
        return EditFieldDialogFragment.EditFieldDialogBuilder.create(activity).setTitle("Rename Media")
                .setText(title.substring(0, title.lastIndexOf("."))).setTextColor(WHITE)
                .setBackgroundColor(Color.DKGRAY).setIconResource(R.drawable.ic_rename).setListener(events);
    }

    private SleepTimerDialog.SleepTimerBuilder sleepTimer(int minutes) {
        return SleepTimerDialog.SleepTimerBuilder.create(activity).setTitle(activity.getString(R.string.heading_sleep_timer))
                .setMessage(activity.getString(R.string.message_sleep_timer)).setTimerMinutes(minutes)
                .setTextColor(WHITE).setCancelable(false).setTranslucent(true)
                .setIconRes(R.drawable.icd_sleep_timer).setCallback(events);
    }

    /**
     * Runs everything queued on the main looper; fragment transactions and posted handlers only
     * take effect after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment shown(String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        // The fragment must exist and its Dialog must actually be on screen, not merely added.
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** Clicks a button; the listener hears the calls in order and the dialog is gone. */
    private void click(DialogFragment dialog, int id, String... calls) {
        // Clearing first means only this press's calls count; idling afterwards lets the dismissal
        // finish so the fragment is detached and getDialog returns null.
        events.list.clear();
        view(dialog, id).performClick();
        idle();
        assertEquals(asList(calls), events.list);
        assertFalse(dialog.isAdded());
        assertNull(dialog.getDialog());
        events.list.clear();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with the same down and event time at (x, y); metaState 0 means no
        // modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // dispatchTouchEvent runs the view's own touch handling, as a real touch would, and
        // recycle then returns the event to its pool.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Implements all six listener interfaces; each method appends a fixed label, plus its argument
     * where one is passed, so call sequences can be compared as lists of strings.
     */
    private static class Events implements AlertDialogFragment.AlertDialogListener,
            DetailsDialogFragment.DetailsDialogListener, EditFieldDialogFragment.EditFieldDialogListener,
            RateUsDialog.RateUsCallback, SleepTimerDialog.SleepTimerCallback, MediaQueueDialog.MediaQueueCallback {
        final List<String> list = new ArrayList<>();

        public void onConfirm() { list.add("confirm"); }
        /**
         * The "confirm:" prefix and the text tell the edit-field confirm apart from the plain
         * onConfirm.
         */
        public void onConfirm(String text) { list.add("confirm:" + text); }
        public void onCancel() { list.add("cancel"); }
        public void onDismiss() { list.add("dismiss"); }
        public void onPrimaryClick() { list.add("primary"); }
        public void onSecondaryClick() { list.add("secondary"); }
        public void onTertiaryClick() { list.add("tertiary"); }
        public void onTimerConfirmed(int minutes) { list.add("set:" + minutes); }
        public void onTimerCancelled() { list.add("reset"); }
        public void onTimerTurnedOff() { list.add("off"); }
        public void onItemSelected(int position, MediaItem item) { list.add("picked:" + position + ":" + item.getTitle()); }
    }
}
