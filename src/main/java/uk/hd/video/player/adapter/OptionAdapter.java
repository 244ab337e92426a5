/*
 * Lists option texts as radio buttons and checks only the row whose position equals
 * checkedPosition. setCheckedPosition stores a new choice and redraws the list.
 */
package uk.hd.video.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import uk.hd.video.player.R;

/**
 * Custom {@code ArrayAdapter} showing one radio button per option of a list preference.
 */
public class OptionAdapter extends ArrayAdapter<CharSequence> {
    private int checkedPosition = -1; // -1 means no item is checked
    private Context context;
    private CharSequence[] options;

    public OptionAdapter(Context context, CharSequence[] values) {
        // Resource id 0, because getView inflates its own row layout.
        super(context, 0, values);
        this.context = context;
        this.options = values;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; a row is inflated only when none is passed in.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_list_preference, parent, false);
        }

        CharSequence option = options[position];
        RadioButton rdo_option = convertView.findViewById(R.id.rdo_option);
        rdo_option.setText(option);

        // Both states must be set, since a recycled row may still show the check from its previous
        // option.
        if (position == checkedPosition) {
            rdo_option.setChecked(true);
        } else {
            rdo_option.setChecked(false);
        }

        return convertView;
    }
}
