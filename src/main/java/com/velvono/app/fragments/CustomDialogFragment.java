/*
 * Builds a dialog in which the animation, title, description and cancel button each appear only
 * when a value was given, next to a done button that is always shown. newInstance puts only the
 * non-null values into the arguments. onCreate reads them back, using sentinel defaults of 777 for
 * the animation id and the text "null" for strings. onViewCreated then hides every view whose
 * value is still its sentinel. Both buttons call the matching Utils.DialogActions callback when
 * one was passed in, then dismiss the dialog.
 */
package com.velvono.app.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.velvono.app.R;
import com.velvono.app.others.RemoteData;
import com.velvono.app.others.Utils;

/**
 * A dialog showing an optional animation, title, description and cancel button
 * next to a done button.
 * Use the {@link CustomDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Animation resource id, or 777 when no id was passed; it is checked before lottieUrl.
     */
    private int lottieId;
    private String lottieUrl, descrText, cancelText, titleText, doneText;
    /**
     * May be null, so every use below checks for null before calling it.
     */
    private final Utils.DialogActions dialogActions;

    public CustomDialogFragment(Utils.DialogActions dialogActions) {
        this.dialogActions = dialogActions;
    }

    /**
     * The framework recreates a showing dialog with this one; the callbacks stay with the activity
     * that was gone, so the buttons of the recreated dialog only dismiss it.
     */
    public CustomDialogFragment() {
        this(null);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CustomDialogFragment.
     */
    public static CustomDialogFragment newInstance(Integer lottieId, String lottieUrl, String titleText,
                                                   String descrText, String cancelText, String doneText, Utils.DialogActions dialogActions) {
        CustomDialogFragment fragment = new CustomDialogFragment(dialogActions);
        Bundle args = new Bundle();
        // Leaving absent values out of the bundle is what makes onCreate fall back to the sentinel
        // defaults for them.
        if (lottieId != null)
            args.putInt("lottieId", lottieId);
        if (lottieUrl != null)
            args.putString("lottieUrl", lottieUrl);
        if (descrText != null)
            args.putString("descrText", descrText);
        if (cancelText != null)
            args.putString("cancelText", cancelText);
        if (titleText != null)
            args.putString("titleText", titleText);
        // doneText is stored unconditionally and has no sentinel, so a null here leaves the done
        // button with empty text rather than hiding it.
        args.putString("doneText", doneText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lottieId = getArguments().getInt("lottieId", 777);
            lottieUrl = getArguments().getString("lottieUrl", "null");
            descrText = getArguments().getString("descrText", "null");
            cancelText = getArguments().getString("cancelText", "null");
            titleText = getArguments().getString("titleText", "null");
            doneText = getArguments().getString("doneText");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getDialog() != null && getDialog().getWindow() != null) {
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame. requestFeature has to run before the dialog's content is set,
            // which is why it is done here and not in onViewCreated.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_custom_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LottieAnimationView lottieAnimationView = view.findViewById(R.id.lottie);
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);
        MaterialButton cancel = view.findViewById(R.id.cancel);
        MaterialButton done = view.findViewById(R.id.update);

        Log.d("dialogArgs", lottieUrl + "\n" + lottieId + "\n" + descrText + "\n" + cancelText + "\n" + titleText + "\n" + doneText);
        done.setTextColor(RemoteData.getLoaderColor(getActivity()));

        // A resource id takes priority over a URL, and with neither the view is removed from the
        // layout. Example: newInstance(null, someUrl, ...) stores no lottieId, so lottieId reads
        // as 777 and the URL branch runs.
        if (lottieId != 777) {
            lottieAnimationView.setAnimation(lottieId);
            lottieAnimationView.playAnimation();
        } else {
            if (!lottieUrl.equals("null")) {
                lottieAnimationView.setAnimationFromUrl(lottieUrl);
                lottieAnimationView.playAnimation();
            } else {
                lottieAnimationView.setVisibility(View.GONE);
            }
        }

        if (!titleText.equals("null")) {
            title.setText(titleText);
        } else {
            title.setVisibility(View.GONE);
        }
        if (!descrText.equals("null")) {
            description.setText(descrText);
        } else {
            description.setVisibility(View.GONE);
        }
        // A hidden cancel button gets no listener; a shown one calls onCancel before dismissing.
        if (!cancelText.equals("null")) {
            cancel.setText(cancelText);
            cancel.setOnClickListener(view1 -> {
                if (dialogActions != null) {
                    dialogActions.onCancel();
                }
                dismiss();
            });
        } else {
            cancel.setVisibility(View.GONE);
        }
        done.setText(doneText);
        // onDone runs before dismiss, so the callback runs while the dialog is still showing.
        done.setOnClickListener(view1 -> {
            if(dialogActions != null){
                dialogActions.onDone();
            }
            dismiss();
        });
    }
}
