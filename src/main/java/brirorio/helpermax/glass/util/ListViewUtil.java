/*
 * Restyles a ListView's fast-scroll thumb with the fast_scroll_bar drawable on API 21 and later.
 * It uses reflection to reach the private fast-scroller object held by AbsListView, then that
 * object's thumb ImageView.
 */
package brirorio.helpermax.glass.util;

import android.content.Context;
import android.os.Build;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import java.lang.reflect.Field;

// ListView快速滚动条设置
public class ListViewUtil {
    public static void setFastScrollBarStyle(Context context, ListView lv) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Field mFastScroll = AbsListView.class.getDeclaredField("mFastScroll");
                mFastScroll.setAccessible(true);
                Object mFastScrollVaule = mFastScroll.get(lv);
                // If mFastScroll holds null, getClass throws here; that, a missing field or a
                // failed cast all land in the catch and leave the default thumb.
                Field mThumbImage = mFastScrollVaule.getClass().getDeclaredField("mThumbImage");
                mThumbImage.setAccessible(true);
                Object mThumbImageView = mThumbImage.get(mFastScrollVaule);
                ((ImageView) mThumbImageView).setImageDrawable(context.getResources().getDrawable(R.drawable.fast_scroll_bar));
                ((ImageView) mThumbImageView).setMinimumWidth(10);
                ((ImageView) mThumbImageView).setMinimumHeight(80);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
