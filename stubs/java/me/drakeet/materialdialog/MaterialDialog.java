// Stand-in for the material-dialog library in the form this code calls it (constructor with a
// glass-screen flag, setDialogWidth, setCheckBoxChangeListener; the served 1.3.1 lacks these):
// a card with a title, a message, an optional "remember" check box and up to two buttons.
// Buttons only call their listener: the callers dismiss the dialog themselves, and as they only
// forget it from those listeners, touching outside or pressing back does not close it.
// Views are built in code.
package me.drakeet.materialdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class MaterialDialog {

    private static final int COLOR_BUTTON = 0xFF009688;

    private final Context mContext;
    private final float mDp;
    private final Dialog mDialog;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final CheckBox mCheckBox;
    private final TextView mPositiveButton;
    private final TextView mNegativeButton;
    private int mWidth;

    /**
     * @param isGlass true on a glasses screen (DeviceModelUtil.isModelSFG_400()): larger text,
     *                and the dialog takes the whole width
     */
    public MaterialDialog(Context context, boolean isGlass) {
        mContext = context;
        mDp = context.getResources().getDisplayMetrics().density;
        float textScale = isGlass ? 1.4f : 1f;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mWidth = isGlass ? ViewGroup.LayoutParams.MATCH_PARENT : Math.min(screenWidth * 9 / 10, dp(400));

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(24), dp(20), dp(24), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        card.setBackground(background);

        mTitleView = text(20 * textScale, 0xDE000000);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        card.addView(mTitleView);

        mMessageView = text(16 * textScale, 0x8A000000);
        mMessageView.setPadding(0, dp(12), 0, 0);
        card.addView(mMessageView);

        mCheckBox = new CheckBox(context);
        mCheckBox.setText(Locale.getDefault().getLanguage().equals("zh") ? "记住我的选择" : "Remember my choice");
        mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * textScale);
        mCheckBox.setVisibility(View.GONE);
        card.addView(mCheckBox);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(16), 0, 0);
        mNegativeButton = button(15 * textScale);
        mPositiveButton = button(15 * textScale);
        buttons.addView(mNegativeButton);
        buttons.addView(mPositiveButton);
        card.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(card);
        mDialog.setCancelable(false);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public MaterialDialog setTitle(CharSequence title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
        return this;
    }

    /** Shows the check box; the listener hears each change of its state. */
    public MaterialDialog setCheckBoxChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox.setOnCheckedChangeListener(listener);
        mCheckBox.setVisibility(View.VISIBLE);
        return this;
    }

    /** Width of the dialog in pixels. */
    public MaterialDialog setDialogWidth(int width) {
        mWidth = width;
        if (mDialog.isShowing()) {
            applyWidth();
        }
        return this;
    }

    public void show() {
        mDialog.show();
        applyWidth();
        if (mPositiveButton.getVisibility() == View.VISIBLE) {
            mPositiveButton.requestFocus();
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private void applyWidth() {
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = mWidth;
            window.setAttributes(lp);
        }
    }

    private int dp(float value) {
        return Math.round(value * mDp);
    }

    private TextView text(float sp, int color) {
        TextView view = new TextView(mContext);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setVisibility(View.GONE);
        return view;
    }

    private TextView button(float sp) {
        TextView button = text(sp, COLOR_BUTTON);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setAllCaps(true);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(dp(64));
        button.setMinHeight(dp(48));
        button.setPadding(dp(8), 0, dp(8), 0);
        button.setFocusable(true);
        TypedValue pressed = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, pressed, true)) {
            button.setBackgroundResource(pressed.resourceId);
        }
        return button;
    }

    private static void setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
