package com.velvono.app.notificationsList;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpace extends RecyclerView.ItemDecoration {
    int Space;

    public VerticalSpace(int space) {
        this.Space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = Space;
        outRect.bottom = Space;
        outRect.right = Space;

        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = Space;
        }
    }
}
