/*
 * Builds a horizontal row of equal-width radio buttons from a name array inside a RadioGroup,
 * which keeps at most one checked. The four-argument constructor stores the names, start position
 * and edit flag, then runs init, which creates the buttons and checks the start one. When editing
 * is allowed, each check change passes through onCheckedChanged, which recolours the text and
 * reports the newly checked index to the OnCheckedListener.
 */
package brirorio.helpermax.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirorio.helpermaxsdk.R;

/**
 * 一组单选按钮，只有一个可以选中
 */
public class SettingChoiceLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Created only by the four-argument constructor; with the attribute constructor it stays null
     * and no buttons exist.
     */
    RadioGroup radioGroup;

    /**
     * 按钮总数量
     */
    private int mButtonCount;

    /**
     * 选中的按钮的位置
     */
    private int mCheckedPosition;
    private String[] mButtonNameArray;
    private Context mContext;

    /**
     * Read by init to choose backgrounds and attach the change listener, and by onCheckedChanged;
     * changing it later does not rebuild the buttons.
     */
    public boolean allowEditUserConfig = true;

    public SettingChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *
     * @param context
     * @param buttonNameArray 按钮名字数组 (eg: { "按钮1", "按钮2", "按钮3", "按钮4"})
     * @param checkedItemPosition 选中的按钮位置
     * @param allowEditUserConfig 即 是否启用（如果不启用，就无法选择）
     */
    public SettingChoiceLayout(Context context, String[] buttonNameArray,int checkedItemPosition,boolean allowEditUserConfig) {
        super(context);
        mButtonNameArray=buttonNameArray;
        mCheckedPosition=checkedItemPosition;
        mButtonCount=buttonNameArray.length;
        this.mContext = context;
        this.allowEditUserConfig=allowEditUserConfig;
        radioGroup = new RadioGroup(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        radioGroup.setLayoutParams(param);
        // A weight sum equal to the button count, with weight 1 on each button, gives every button
        // an equal share of the width.
        radioGroup.setWeightSum(buttonNameArray.length);

        addView(radioGroup);
        radioGroup.setOrientation(HORIZONTAL);
        init(mContext);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (allowEditUserConfig) {
            if (mOnCheckedChangeListener != null && isChecked) {
                // The index comes from the tag set in init. Checking one button makes the
                // RadioGroup uncheck the old one, so this runs twice: with false for the old
                // button, which turns blue, and with true for the new one, which turns white and
                // is reported.
                mOnCheckedChangeListener.onChecked(buttonView, Integer.parseInt(buttonView.getTag().toString()));
            }
            if (isChecked) {
                buttonView.setTextColor(getResources().getColor(R.color.white));
            } else {
                buttonView.setTextColor(getResources().getColor(R.color.helpermax_blue));
            }
        }else {
            // Reached only if allowEditUserConfig was set false after init attached this listener.
            buttonView.setTextColor(getResources().getColor(R.color.white));
        }
    }


    /**
     * 获得选中的按钮进行操作
     */
    public interface OnCheckedListener {
        void onChecked(CompoundButton buttonView, int checkedItemId);
    }

    private OnCheckedListener mOnCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;

    }


    private void init(Context context) {
        for (int i = 0; i < mButtonCount; i++) {
            RadioButton rb = new RadioButton(context);
            rb.setTag(i);
            // A transparent button drawable hides the radio circle, so the background selector
            // alone marks the state.
            rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            rb.setText(mButtonNameArray[i]);
            rb.setTextColor(getResources().getColor(R.color.helpermax_blue));
            rb.setTextSize(14);
            // In editable mode the first button gets the left-corner background, the last the
            // right, and any between the middle one; a lone button counts as first. Only these
            // buttons get the change listener.
            if (allowEditUserConfig) {
              //可编辑
                if (i == 0) {
                    rb.setBackground(getResources().getDrawable(R.drawable.selector_corner_left));
                } else if (i == mButtonCount - 1) {
                    rb.setBackground(getResources().getDrawable(R.drawable.selector_corner_right));
                } else {
                    rb.setBackground(getResources().getDrawable(R.drawable.selector_corner_middle));
                }
                rb.setOnCheckedChangeListener(this);
            }else {
                //不可编辑
                if (i == 0) {
                    rb.setBackground(getResources().getDrawable(R.drawable.selector_corner_noedit_left));
                } else if (i == mButtonCount - 1) {
                    rb.setBackground(getResources().getDrawable(R.drawable.selector_corner_no_right));
                } else {
                    rb.setBackground(getResources().getDrawable(R.drawable.selector_color_gray));
                }
                rb.setTextColor(getResources().getColor(R.color.result_minor_text));
                rb.setBackground(getResources().getDrawable(R.drawable.selector_color_gray));
            }


            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            rb.setLayoutParams(params);
            rb.setGravity(Gravity.CENTER);
            radioGroup.addView(rb);
        }
        // mCheckedPosition must be from 0 to count - 1, or getChildAt returns null and setChecked
        // throws. This check runs before any OnCheckedListener can be set, so in editable mode it
        // only recolours the text through onCheckedChanged.
        RadioButton rb = (RadioButton)radioGroup.getChildAt(mCheckedPosition);
        rb.setChecked(true);
        // With no change listener attached, nothing else turns the checked text white.
        if (!allowEditUserConfig) {
            rb.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
