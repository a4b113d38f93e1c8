package brirorio.helpermax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh: pulling down at the top shows a header and, once released past
 * the threshold, calls onRefresh(true); pulling up at the bottom calls onRefresh(false). The header
 * stays until onRefreshComplete().
 */
public class PullListView extends ListView {

    public interface OnRefreshListener {
        /** @param isTop true for a pull down at the top, false for a pull up at the bottom */
        void onRefresh(boolean isTop);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    /** 手指移动距离与头部露出高度之比 */
    private static final float DRAG_RATIO = 2.0f;

    /** 列表第 0 行；上内边距为负时隐藏 */
    private final LinearLayout headerView;
    private final TextView headerText;
    private final int headerHeight;
    private OnRefreshListener onRefreshListener;
    private int state = STATE_IDLE;
    private float startY = -1;
    private boolean pullFromBottom;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setHeight(headerHeight);
        headerView = new LinearLayout(context);
        headerView.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** 刷新结束，收起头部 */
    public void onRefreshComplete() {
        state = STATE_IDLE;
        headerView.setPadding(0, -headerHeight, 0, 0);
        headerText.setText("");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING || onRefreshListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0) {
                    startY = ev.getY();
                }
                float dy = ev.getY() - startY;
                if (dy > 0 && isAtTop()) {
                    pullFromBottom = false;
                    int shown = (int) (dy / DRAG_RATIO);
                    headerView.setPadding(0, shown - headerHeight, 0, 0);
                    if (shown >= headerHeight) {
                        state = STATE_RELEASE_TO_REFRESH;
                        headerText.setText("松开刷新");
                    } else {
                        state = STATE_PULLING;
                        headerText.setText("下拉刷新");
                    }
                    setSelection(0);
                    return true;
                } else if (dy < 0 && isAtBottom()) {
                    pullFromBottom = true;
                    state = -dy / DRAG_RATIO >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULLING;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (state == STATE_RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
                    state = STATE_REFRESHING;
                    if (!pullFromBottom) {
                        headerView.setPadding(0, 0, 0, 0);
                        headerText.setText("正在刷新...");
                    }
                    onRefreshListener.onRefresh(!pullFromBottom);
                } else if (state != STATE_REFRESHING) {
                    onRefreshComplete();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtBottom() {
        int count = getCount();
        return count > 0 && getLastVisiblePosition() == count - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }
}
