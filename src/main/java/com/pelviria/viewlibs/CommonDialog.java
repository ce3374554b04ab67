/*
 * Builds its layout in code: a centered message above one positive button. The message travels in
 * the fragment arguments, so it survives recreation. The button entity and listener are plain
 * fields set through setPositiveBtn and are not saved with the fragment.
 */
package com.pelviria.viewlibs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one positive button. The button's listener decides what happens (most dismiss
 * the dialog); without a listener the button only dismisses it. Back does not close it.
 */
public class CommonDialog extends DialogFragment {

    private static final String BUNDLE_STRING_MESSAGE = "BUNDLE_STRING_MESSAGE";

    private ButtonEntity mPositiveBtn;
    private View.OnClickListener mPositiveListener;

    public static CommonDialog getInstance(String message) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_STRING_MESSAGE, message);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The entity's text is read when the view is created, so call this before showing; the
     * listener is read at click time.
     */
    public void setPositiveBtn(ButtonEntity entity, View.OnClickListener listener) {
        mPositiveBtn = entity;
        mPositiveListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so touches outside the dialog leave it open as well.
        setCancelable(false);
        // No title bar; theme 0 keeps the default dialog theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16 dp in pixels, e.g. 32 at density 2; the minimum width is 20 times that, i.e. 320 dp.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(20 * pad);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView message = new TextView(getActivity());
        // Standard platform ids let callers find the message and the button.
        message.setId(android.R.id.message);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        message.setGravity(Gravity.CENTER);
        // Missing arguments show an empty message rather than failing.
        message.setText(getArguments() == null ? null : getArguments().getString(BUNDLE_STRING_MESSAGE));
        root.addView(message, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button positive = new Button(getActivity());
        positive.setId(android.R.id.button1);
        // A missing entity or a text resource of 0 falls back to the platform's OK string.
        int textRes = mPositiveBtn != null && mPositiveBtn.getButtonText() != 0
                ? mPositiveBtn.getButtonText() : android.R.string.ok;
        positive.setText(textRes);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A given listener replaces the default dismiss, so it must dismiss the dialog
                // itself for the dialog to close.
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = pad;
        root.addView(positive, buttonParams);
        return root;
    }
}
