/*
 * mapBindings walks the inflated layout once and returns seven slots, which the private
 * constructor casts into the public fields; slot 0 goes to container, so container is the root.
 * The dirty flags only track whether a rebind is pending, and executeBindings just clears them.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import uk.hd.video.player.R;
import uk.hd.video.player.ui.customViews.EqualizerView;

/**
 * Binds the equalizer screen layout (activity_equalizer) to its view fields. Nothing is bound by
 * expression.
 */
public class ActivityEqualizerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root; the views below follow it in layout order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.equalizer_view, 2);
        sViewsWithIds.put(R.id.rv_equalizer_presets, 3);
        sViewsWithIds.put(R.id.rv_reverb_presets, 4);
        sViewsWithIds.put(R.id.sb_bass_boost, 5);
        sViewsWithIds.put(R.id.sb_virtualizer, 6);
    }

    public final LinearLayout container;
    public final Toolbar toolbar;
    public final EqualizerView equalizerView;
    public final RecyclerView rvEqualizerPresets;
    public final RecyclerView rvReverbPresets;
    public final SeekBar sbBassBoost;
    public final SeekBar sbVirtualizer;

    /**
     * -1 sets every bit, so the binding reads as pending from the start; the constructor's
     * invalidateAll then narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ActivityEqualizerBinding(DataBindingComponent bindingComponent, View root) {
        // 7 is the root plus the six ids in sViewsWithIds; a new id needs a larger count, or its
        // slot will not exist in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityEqualizerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields: the binding observes no variables, so nothing registers change
        // listeners.
        super(bindingComponent, root, 0);
        this.container = (LinearLayout) bindings[0];
        this.toolbar = (Toolbar) bindings[1];
        this.equalizerView = (EqualizerView) bindings[2];
        this.rvEqualizerPresets = (RecyclerView) bindings[3];
        this.rvReverbPresets = (RecyclerView) bindings[4];
        this.sbBassBoost = (SeekBar) bindings[5];
        this.sbVirtualizer = (SeekBar) bindings[6];
        // Clears the layout's marker tag on the root, then setRootTag stores this binding on the
        // root view so it can be found from that view later.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings(){
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
