/*
 * ViewFlipper subclass that keeps the context passed to either constructor in mContext and exposes
 * a public imageChildView list, which stays null until a caller assigns it.
 */
package brirorio.videobrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import java.util.List;

public class HelperMaxViewFliper extends ViewFlipper {

    public List<ImageChildView> imageChildView;

    public Context mContext;

    public HelperMaxViewFliper(Context context) {
        super(context);
        this.mContext = context;
    }

    public HelperMaxViewFliper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }
}
