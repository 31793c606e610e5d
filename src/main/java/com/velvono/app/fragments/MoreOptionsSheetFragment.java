/*
 * Shows a bottom sheet listing the options from Utils.getOptions through a CustomOptionsAdapter,
 * which receives this fragment along with the activity. The sheet closes itself the first time it
 * resumes after it has been paused.
 */
package com.velvono.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velvono.app.R;
import com.velvono.app.optionsList.CustomOptionsAdapter;
import com.velvono.app.optionsList.Option;
import com.velvono.app.others.Utils;

import java.util.ArrayList;

public class MoreOptionsSheetFragment extends BottomSheetDialogFragment {
    /**
     * Set in onPause and never cleared, so any return to this sheet after it left the foreground
     * dismisses it instead of showing it again.
     */
    boolean isPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_more_options_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayList<Option> optionsList = Utils.getOptions();
        CustomOptionsAdapter customAdapter = new CustomOptionsAdapter(getActivity(), this, optionsList);

        ListView listView = view.findViewById(R.id.moreOptions);

        listView.setAdapter(customAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume runs first, so the fragment is fully resumed before dismiss is called.
        if (isPaused)
            this.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }
}
