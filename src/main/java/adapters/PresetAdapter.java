/*
 * Keeps a single selected index that both outside callers and the row click handler change through
 * setSelectedPosition, which asks RecyclerView to rebind only the old and the new row.
 * onBindViewHolder then picks each row's colour by comparing its position with that index. Rows
 * are plain TextViews built in code, and each gets its click handler once, when its holder is
 * created.
 */
package adapters;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.hd.video.player.R;
import utils.DensityUtil;

/**
 * A row of preset names with one selected (shown in the accent colour). Tapping a name selects it
 * and reports the pick.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetHolder> {

	public interface OnPresetSelectedListener {
		void onPresetSelected(int position, String preset);
	}

	private final ArrayList<String> presets;
	/**
	 * -1 matches no row, so every row binds unselected until a pick is made.
	 */
	private int selectedPosition = -1;
	private OnPresetSelectedListener listener;

	public PresetAdapter(final ArrayList<String> presets) {
		this.presets = presets;
	}

	public void setSelectedPosition(final int position) {
		final int previous = selectedPosition;
		selectedPosition = position;
		// Out-of-range values such as -1 are stored but not notified; going from -1 to 2 rebinds
		// row 2 only.
		if (previous >= 0 && previous < presets.size()) {
			notifyItemChanged(previous);
		}
		if (position >= 0 && position < presets.size()) {
			notifyItemChanged(position);
		}
	}

	public void setOnPresetSelectedListener(final OnPresetSelectedListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public PresetHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
		final TextView textView = new TextView(parent.getContext());
		final int padding = (int) DensityUtil.dpToPx(parent.getContext(), 12f);
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		final PresetHolder holder = new PresetHolder(textView);
		textView.setOnClickListener(v -> {
			// Read at click time rather than captured at creation, because a recycled or moved
			// holder shows another row; NO_POSITION means the position is pending and cannot index
			// the list.
			final int position = holder.getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			setSelectedPosition(position);
			if (listener != null) {
				listener.onPresetSelected(position, presets.get(position));
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull final PresetHolder holder, final int position) {
		final boolean selected = position == selectedPosition;
		holder.name.setText(presets.get(position));
		holder.name.setSelected(selected);
		holder.name.setTextColor(ContextCompat.getColor(holder.name.getContext(),
				selected ? R.color.colorAccent : R.color.colorContent));
	}

	@Override
	public int getItemCount() {
		return presets.size();
	}

	static final class PresetHolder extends RecyclerView.ViewHolder {
		final TextView name;

		PresetHolder(final TextView name) {
			super(name);
			this.name = name;
		}
	}
}
