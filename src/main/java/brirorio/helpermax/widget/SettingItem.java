/*
 * A settings row that shows an optional icon at the left, a black name label beside it, and a
 * SettingChoiceLayout anchored to the right. The entity constructor copies the icon, name,
 * choices, checked position and edit flag into fields, and then init reads those fields to build
 * the three child views in that order. The size of the choice area and the side padding both scale
 * with AppComm.baseSet.screenHeight. Choice changes reach callers through
 * setOnChoiceCheckChangeListener, which identifies the row by its view tag rather than by the
 * button.
 */
package brirorio.helpermax.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.helpermax.activity.entity.SettingItemEntity;

public class SettingItem extends RelativeLayout {
    /**
     * Starts true and is overwritten from the entity; it reaches SettingChoiceLayout only when a
     * choice array exists.
     */
    public boolean allowEditUserConfig = true;

    private SettingChoiceLayout settingChoiceLayout;
    private String[] mChoiceArray;

    private int mDrawableResID;
    private String mSettingName;
    private int mCheckedItemPosition;
    private Context mContext;


    /**
     * This path never fills the entity fields, so init runs with mDrawableResID 0, a null name and
     * a null choice array: the row has no icon, no name and an empty choice area.
     */
    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingItem(Context context, SettingItemEntity settingItemEntity) {
        super(context);
        mContext = context;
        mChoiceArray = settingItemEntity.getChoiceArray();
        mSettingName = settingItemEntity.getName();
        mDrawableResID = settingItemEntity.getIconResID();
        mCheckedItemPosition = settingItemEntity.getCheckedPosition();
        allowEditUserConfig = settingItemEntity.isAllowEditUserConfig();

        // Integer division: a screen height of 1920 gives 87 px on the left and on the right, with
        // no vertical padding.
        int horizontalPadPx = AppComm.baseSet.screenHeight / 22;
        setPadding(horizontalPadPx, 0, horizontalPadPx, 0);
        setGravity(Gravity.CENTER_VERTICAL);

        init(context);
    }

    /**
     * Needs the fields set first: mDrawableResID is a drawable or 0 for none, and mContext is
     * passed on to SettingChoiceLayout.
     */
    private void init(Context context) {
        ImageView iv = new ImageView(context);
        if (mDrawableResID != 0)
            iv.setBackground(this.getResources().getDrawable(mDrawableResID));
        iv.setId(R.id.tv_setting_name_id);
        RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        ivLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(iv, ivLayoutParams);

        RelativeLayout.LayoutParams tv1LayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv1LayoutParams.addRule(RelativeLayout.RIGHT_OF, iv.getId());
        // Raw pixels, not density-scaled.
        tv1LayoutParams.leftMargin = 30;
        tv1LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        TextView tv1 = new TextView(context);
        tv1.setTextSize(14);
        tv1.setText(mSettingName);
        tv1.setTextColor(Color.BLACK);
        addView(tv1, tv1LayoutParams);

        // A null choice array, as on the AttributeSet path, falls back to the attribute-set
        // constructor, so the choice area has no choices.
        settingChoiceLayout = mChoiceArray == null ? new SettingChoiceLayout(context, (AttributeSet) null)
                : new SettingChoiceLayout(mContext, mChoiceArray, mCheckedItemPosition, allowEditUserConfig);
        // Example: a screen height of 1920 gives 960 px wide and (int)(960 / 4.5) = 213 px high.
        int itemWidth = AppComm.baseSet.screenHeight / 2;
        int itemHeight = (int) ((itemWidth / 4.5));
        LayoutParams itemParams = new LayoutParams(itemWidth, itemHeight);
        itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        itemParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        settingChoiceLayout.setLayoutParams(itemParams);
        addView(settingChoiceLayout);
    }

    /**
     * Needs the choice layout that init creates, which both constructors do. The listener receives
     * getTag() of this row, so the caller should set a tag first; otherwise it gets null.
     */
    public void setOnChoiceCheckChangeListener(final OnCheckedListener listener) {
        settingChoiceLayout.setOnCheckedChangeListener(new SettingChoiceLayout.OnCheckedListener() {
            @Override
            public void onChecked(CompoundButton compoundButton, int position) {
                listener.onChecked(SettingItem.this.getTag(), position);
            }
        });
    }

    /**
     * item is the row's tag, and position is the index reported by the choice layout.
     */
    public interface OnCheckedListener {
        void onChecked(Object item, int position);
    }
}
