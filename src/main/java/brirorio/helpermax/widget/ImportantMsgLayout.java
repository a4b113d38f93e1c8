package brirorio.helpermax.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Banner for an important message from the server: one scrolling line over a dark band. It shows
 * itself on setText and hides when tapped.
 */
public class ImportantMsgLayout extends FrameLayout {

    private final TextView msgView;

    public ImportantMsgLayout(Context context) {
        this(context, null);
    }

    public ImportantMsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        msgView = new TextView(context);
        msgView.setTextColor(Color.WHITE);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        msgView.setBackgroundColor(Color.parseColor("#99000000"));
        msgView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        msgView.setPadding(padding, padding, padding, padding);
        // 单行跑马灯，长消息滚动显示
        msgView.setSingleLine(true);
        msgView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        msgView.setMarqueeRepeatLimit(-1);
        msgView.setSelected(true);
        addView(msgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }

    public void setText(String msg) {
        msgView.setText(msg);
        setVisibility(View.VISIBLE);
        bringToFront();
    }
}
