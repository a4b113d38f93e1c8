// Stand-in for the alert-view library's action sheet: a dialog at the bottom of the screen with
// an optional title and message, the destructive buttons (red) and the other buttons, then a
// separate cancel button. A click dismisses the sheet and reports the button's position to the
// OnItemClickListener (destructive then other buttons from 0, cancel -1). Views are built in code.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {

    public enum Style {
        ActionSheet
    }

    private static final int CANCEL_POSITION = -1;
    private static final int COLOR_BUTTON = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_TEXT = 0xFF8F8F8F;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;

    private final Context mContext;
    private final float mDp;
    private final Dialog mDialog;
    private final OnItemClickListener mOnItemClickListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mContext = context;
        mDp = context.getResources().getDisplayMetrics().density;
        mOnItemClickListener = onItemClickListener;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout group = group();
        if (!TextUtils.isEmpty(title)) {
            group.addView(label(title, true));
        }
        if (!TextUtils.isEmpty(msg)) {
            group.addView(label(msg, false));
        }
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                addButton(group, text, COLOR_DESTRUCTIVE, position++);
            }
        }
        if (others != null) {
            for (String text : others) {
                addButton(group, text, COLOR_BUTTON, position++);
            }
        }
        if (group.getChildCount() > 0) {
            root.addView(group);
        }
        if (cancel != null) {
            LinearLayout cancelGroup = group();
            addButton(cancelGroup, cancel, COLOR_BUTTON, CANCEL_POSITION);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = group.getChildCount() > 0 ? pad : 0;
            root.addView(cancelGroup, lp);
        }

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        mDialog.show();
    }

    private int dp(float value) {
        return Math.round(value * mDp);
    }

    private LinearLayout group() {
        LinearLayout group = new LinearLayout(mContext);
        group.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        group.setBackground(background);
        return group;
    }

    private TextView label(String text, boolean bold) {
        TextView label = new TextView(mContext);
        label.setText(text);
        label.setTextColor(COLOR_TEXT);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setGravity(Gravity.CENTER);
        if (bold) {
            label.setTypeface(Typeface.DEFAULT_BOLD);
        }
        label.setPadding(dp(16), dp(10), dp(16), dp(6));
        return label;
    }

    private void addButton(LinearLayout group, String text, int color, final int position) {
        if (group.getChildCount() > 0) {
            View divider = new View(mContext);
            divider.setBackgroundColor(COLOR_DIVIDER);
            group.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (position == CANCEL_POSITION) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        button.setGravity(Gravity.CENTER);
        button.setMinHeight(dp(52));
        TypedValue pressed = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, pressed, true)) {
            button.setBackgroundResource(pressed.resourceId);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        group.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
