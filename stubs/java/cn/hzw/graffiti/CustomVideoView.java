// Stand-in for the project's view that the gyroscope pans (GyroscopeVideoViewObserver): when the
// view is zoomed in (scaleX/scaleY above 1), a tilt ratio of -1..1 on each axis moves it across
// its whole overflow, 0 centring it.
package cn.hzw.graffiti;

import android.content.Context;
import android.view.View;

public class CustomVideoView extends View {

    public CustomVideoView(Context context) {
        super(context);
    }

    public void updatePosition(float ratioX, float ratioY) {
        setTranslationX(-ratioX * getWidth() * Math.max(0f, getScaleX() - 1f) / 2f);
        setTranslationY(-ratioY * getHeight() * Math.max(0f, getScaleY() - 1f) / 2f);
    }
}
