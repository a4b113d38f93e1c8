/*
 * A touch-animated RelativeLayout: each press starts a down animation through BamAnim, and each
 * release or cancel starts the matching up animation, with a "superb" mode switched on and off
 * from outside.
 */
package brirorio.helpermax.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BamRelativeLayout extends RelativeLayout
{
	private boolean superb = false;
	private int pivot = 0;

	public BamRelativeLayout(Context context)
	{
		super(context);
		// Being clickable makes super.onTouchEvent consume ACTION_DOWN, so the later UP or CANCEL
		// events still reach this view.
		setClickable(true);
	}

	public BamRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	public BamRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setClickable(true);
	}

	public void openSuperb()
	{
		superb = true;
	}

	public void closeSuperb()
	{
		superb = false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// The value returned here is kept and handed back on release, so the up animation
				// gets the same pivot.
				pivot = BamAnim.startAnimDown(this, superb, event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				BamAnim.startAnimUp(this, pivot);
				break;
		}
		return super.onTouchEvent(event);
	}
}
