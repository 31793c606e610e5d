package com.velvono.app.notificationsList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.velvono.app.AboutActivity;
import com.velvono.app.R;
import com.velvono.app.others.RemoteData;
import com.velvono.app.others.Utils;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class CustomAdapter extends ArrayAdapter<DataModel> implements View.OnClickListener{

    private final int mode;


    private ArrayList<DataModel> dataSet;
    private MyDatabaseHelper db;
    Context mContext;
    private int lastPosition = -1;

    private static class ViewHolder {
        TextView textTitle;
        TextView txtDescription;
        TextView date;
        MaterialCardView cover;
        ImageView notif_pic;

    }

    public CustomAdapter(ArrayList<DataModel> data, Context context, int mode) {
        super(context, R.layout.listview_item, data);
        this.mode = mode;
        this.dataSet = data;
        this.mContext = context;
        db = new MyDatabaseHelper(context);

    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        DataModel dataModel = getItem(position);
        switch (v.getId()) {
            case R.id.notif_pic:
                Snackbar snackbar = Snackbar.make(v, "Title: "+dataModel.getTitle()+"\nDescription: "+dataModel.getMessage(), Snackbar.LENGTH_LONG)
                        .setAnchorView(R.id.bottom_navigation);
                snackbar.show();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, @Nullable  View convertView, @NonNull  ViewGroup parent) {
        final DataModel item= getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listview_item, parent, false);
            viewHolder.textTitle = convertView.findViewById(R.id.title);
            viewHolder.txtDescription = convertView.findViewById(R.id.description);
            viewHolder.date = convertView.findViewById(R.id.date);
            viewHolder.cover = convertView.findViewById(R.id.item_cover);
            viewHolder.notif_pic = convertView.findViewById(R.id.notif_pic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;
        viewHolder.cover.setOnClickListener(v -> Utils.openNewTab(mContext, item.getAction_destination(), item.getTitle(), AboutActivity.MODE_POSTER));
        if(mode == 0) viewHolder.cover.setOnLongClickListener(v -> {
            new MaterialAlertDialogBuilder(mContext)
                    .setTitle("Delete message")
                    .setMessage("Do you want to delete this message?")
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        db.deletenotif(item.getId());
                        ((NotifsParentFragment) ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentByTag("Notifications")).refresh(mode);
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            return true;
        });
        viewHolder.date.setText(item.getDate());
        viewHolder.textTitle.setText(item.getTitle());
        viewHolder.txtDescription.setText(item.getMessage());
        Picasso.get().load(item.getPic()).placeholder(R.drawable.notification)
                .transform(new CropCircleTransformation()).error(R.drawable.notification).into(viewHolder.notif_pic);
        if(item.getStatus().equals("0")){
            viewHolder.txtDescription.setTextColor(Color.parseColor("#6E7379"));
            viewHolder.textTitle.setTextColor(Color.parseColor("#6E7379"));
        } else {
            viewHolder.txtDescription.setTextColor(Color.parseColor("#31314B"));
            viewHolder.textTitle.setTextColor(RemoteData.getLoaderColor(mContext));
        }

        viewHolder.notif_pic.setOnClickListener(this);
        viewHolder.notif_pic.setTag(position);
        return convertView;
    }
}
