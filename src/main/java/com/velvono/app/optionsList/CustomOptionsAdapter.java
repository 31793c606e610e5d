/*
 * Renders each Option as a row holding an icon and a label, and sends a tap on the row to
 * Utils.onMoreOptionsItemSelected together with the sheet fragment and the option's tag. The
 * option tagged "logout" is drawn in red; all other options use dark grey text with the remote
 * variant color as the icon tint.
 */
package com.velvono.app.optionsList;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.velvono.app.R;
import com.velvono.app.fragments.MoreOptionsSheetFragment;
import com.velvono.app.others.RemoteData;
import com.velvono.app.others.Utils;

import java.util.ArrayList;

public class CustomOptionsAdapter extends ArrayAdapter<Option> {
    MoreOptionsSheetFragment sheetFragment;

    public CustomOptionsAdapter(@NonNull Context context, MoreOptionsSheetFragment sheetFragment, @NonNull ArrayList<Option> options) {

        // Passes 0 as the layout resource because getView inflates more_options_item itself.
        super(context, 0, options);
        this.sheetFragment=sheetFragment;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Reuses a recycled row when one is given, inflating a new one only when convertView is
        // null.
        if(convertView ==null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.more_options_item, parent, false);

        Option option=getItem(position);

        LinearLayout item= convertView.findViewById(R.id.option);
        ImageView iv= convertView.findViewById(R.id.optionIcon);
        TextView tv= convertView.findViewById(R.id.optionText);

        iv.setImageResource(option.getIcon());
        tv.setText(option.getText());
        // Every option needs a non-null tag, since equals is called on it here.
        if (!option.getTag().equals("logout")) {
            tv.setTextColor(PaletteUtils.getSolidColor("424242"));
            ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(RemoteData.getVariantColor(getContext())));
        } else {
            tv.setTextColor(PaletteUtils.getSolidColor("F44336"));
            ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(PaletteUtils.getSolidColor("F44336")));
        }
        // The tag stored on the row is what the click handler reads, so the event name always
        // matches the option drawn in that row.
        item.setTag(option.getTag());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String event=(String) view.getTag();
                Utils.onMoreOptionsItemSelected(sheetFragment,event);
            }
        });

        return convertView;
    }
}
