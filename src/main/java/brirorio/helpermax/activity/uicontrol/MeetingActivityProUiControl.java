/*
 * Chooses a background drawable for a view from an upload-speed level between 0 and 12.
 */
package brirorio.helpermax.activity.uicontrol;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.brirorio.helpermaxsdk.R;

public class MeetingActivityProUiControl {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void updateUploadSpeedLevel(Context context, int level, View view) {
        // Higher levels map to lower-numbered drawables. For example, level 7 gives speed_level2
        // and level 10 gives speed_level1. Any level outside 0–12 leaves the background unchanged.
        switch (level) {
            case 0:
            case 1:
                view.setBackground(context.getResources().getDrawable(R.drawable.speed_level5));
                break;
            case 2:
            case 3:
                view.setBackground(context.getResources().getDrawable(R.drawable.speed_level4));
                break;
            case 4:
            case 5:
                view.setBackground(context.getResources().getDrawable(R.drawable.speed_level3));
                break;
            case 6:
            case 7:
            case 8:
                view.setBackground(context.getResources().getDrawable(R.drawable.speed_level2));
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                view.setBackground(context.getResources().getDrawable(R.drawable.speed_level1));
                break;
        }
    }

}
