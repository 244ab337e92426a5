/*
 * Builds the video player binding. A static table gives 32 view ids the slots 1 to 32, and
 * mapBindings fills a 33-slot array from the root. The private constructor casts every slot in
 * VideoPlayerBinding's parameter order. One dirty bit, guarded by the instance lock, then marks a
 * pending rebind, and executeBindings clears it without updating any view.
 */
package uk.hd.video.player.binding;

import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import uk.hd.video.player.R;

public class VideoPlayerBindingImpl extends VideoPlayerBinding  {

    /**
     * Null because this layout binds no included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 belongs to the root, so ids begin at 1. prg_media_load holds the highest slot,
        // 32, which is why 33 is passed to mapBindings. A new id needs slot 33, a size of 34 and a
        // matching cast in the constructor call.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sv_video, 1);
        sViewsWithIds.put(R.id.v_night_mode, 2);
        sViewsWithIds.put(R.id.tv_info, 3);
        sViewsWithIds.put(R.id.lyt_popup_controls, 4);
        sViewsWithIds.put(R.id.lyt_top, 5);
        sViewsWithIds.put(R.id.ibn_close, 6);
        sViewsWithIds.put(R.id.ibn_full_screen, 7);
        sViewsWithIds.put(R.id.tv_title, 8);
        sViewsWithIds.put(R.id.lyt_bottom, 9);
        sViewsWithIds.put(R.id.lyt_video_progress, 10);
        sViewsWithIds.put(R.id.tv_current_time, 11);
        sViewsWithIds.put(R.id.seek_bar, 12);
        sViewsWithIds.put(R.id.tv_end_time, 13);
        sViewsWithIds.put(R.id.lyt_controls, 14);
        sViewsWithIds.put(R.id.ibn_previous, 15);
        sViewsWithIds.put(R.id.ibn_backward, 16);
        sViewsWithIds.put(R.id.ibn_play_pause, 17);
        sViewsWithIds.put(R.id.ibn_forward, 18);
        sViewsWithIds.put(R.id.ibn_next, 19);
        sViewsWithIds.put(R.id.lyt_option_left, 20);
        sViewsWithIds.put(R.id.iv_background_play, 21);
        sViewsWithIds.put(R.id.iv_repeat_mode, 22);
        sViewsWithIds.put(R.id.lyt_option_right, 23);
        sViewsWithIds.put(R.id.iv_night_mode, 24);
        sViewsWithIds.put(R.id.iv_mute, 25);
        sViewsWithIds.put(R.id.lyt_guideline, 26);
        sViewsWithIds.put(R.id.v_dashed_separator, 27);
        sViewsWithIds.put(R.id.lyt_reposition, 28);
        sViewsWithIds.put(R.id.iv_reposition, 29);
        sViewsWithIds.put(R.id.lyt_seek, 30);
        sViewsWithIds.put(R.id.iv_seek, 31);
        sViewsWithIds.put(R.id.prg_media_load, 32);
    }
    /**
     * Begins with all bits set; invalidateAll in the constructor leaves only bit 0.
     */
    private long mDirtyFlags = -1L;
    public VideoPlayerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the tree under root once. Any slot whose id is not found stays null,
        // and the cast then stores null in that field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private VideoPlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast feeds the VideoPlayerBinding parameter at the same position. For example,
        // bindings[1] is cast to SurfaceView for svVideo, and bindings[32] to ProgressBar for
        // prgMediaLoad. A view whose class does not match its cast throws ClassCastException
        // before any field is usable.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[16]
            , (ImageButton) bindings[6]
            , (ImageButton) bindings[18]
            , (ImageButton) bindings[7]
            , (ImageButton) bindings[19]
            , (ImageButton) bindings[17]
            , (ImageButton) bindings[15]
            , (ImageView) bindings[21]
            , (ImageView) bindings[25]
            , (ImageView) bindings[24]
            , (ImageView) bindings[22]
            , (ImageView) bindings[29]
            , (ImageView) bindings[31]
            , (RelativeLayout) bindings[9]
            , (LinearLayout) bindings[14]
            , (RelativeLayout) bindings[26]
            , (LinearLayout) bindings[20]
            , (LinearLayout) bindings[23]
            , (RelativeLayout) bindings[0]
            , (RelativeLayout) bindings[4]
            , (LinearLayout) bindings[28]
            , (LinearLayout) bindings[30]
            , (RelativeLayout) bindings[5]
            , (LinearLayout) bindings[10]
            , (ProgressBar) bindings[32]
            , (SeekBar) bindings[12]
            , (SurfaceView) bindings[1]
            , (TextView) bindings[11]
            , (TextView) bindings[13]
            , (TextView) bindings[3]
            , (TextView) bindings[8]
            , (View) bindings[27]
            , (View) bindings[2]
            );
        // this.root is the field filled from bindings[0], while setRootTag receives the
        // constructor's root parameter. Clearing the plain tag first leaves the tag set by
        // setRootTag as the binding's link on the root.
        this.root.setTag(null);
        setRootTag(root);
        // Sets bit 0 and asks for a rebind, so hasPendingBindings reports true until the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Requested after the lock is released; the scheduled pass reaches executeBindings, which
        // clears the flag.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero only from construction or invalidateAll until the next executeBindings,
            // because no bound variables can set other bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings(){
        synchronized(this) {
            // No expressions are bound, so resetting the flag is the entire pass.
            mDirtyFlags = 0;
        }
    }
}
