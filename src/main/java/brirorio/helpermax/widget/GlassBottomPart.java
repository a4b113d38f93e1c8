package brirorio.helpermax.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom menu of the meeting screen on glasses, driven by the D-pad: one row of items added to the
 * end of the given bar, hidden until show. Positions given to the click listener: 0 take picture,
 * 1 shrink/restore the video window, 2 messages, 3 record, 4 OBD.
 */
public class GlassBottomPart {
    private static final int ITEM_WINDOW = 1;
    private static final int ITEM_RECORD = 3;

    private final LinearLayout parent;
    private final GridView menuView;
    private final ArrayAdapter<String> adapter;
    private final String[] items = {"拍照", "缩小画面", "消息", "录像", "OBD"};

    public GlassBottomPart(Activity activity, LinearLayout parent, AdapterView.OnItemClickListener listener) {
        this.parent = parent;
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup group) {
                TextView view = (TextView) super.getView(position, convertView, group);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.WHITE);
                return view;
            }
        };
        menuView = new GridView(activity);
        menuView.setNumColumns(items.length);
        menuView.setAdapter(adapter);
        menuView.setOnItemClickListener(listener);
        menuView.setFocusable(true);
        menuView.setBackgroundColor(Color.parseColor("#99000000"));
        menuView.setVisibility(View.GONE);
        parent.addView(menuView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * @param isWindowSmall true while the video window is shrunk, so item 1 offers to restore it
     */
    public void show(boolean isWindowSmall) {
        items[ITEM_WINDOW] = isWindowSmall ? "还原画面" : "缩小画面";
        adapter.notifyDataSetChanged();
        menuView.setVisibility(View.VISIBLE);
        parent.setVisibility(View.VISIBLE);
        parent.bringToFront();
        menuView.requestFocus();
        menuView.setSelection(0);
    }

    public void dissmiss() {
        menuView.setVisibility(View.GONE);
    }

    public boolean isVisiable() {
        return menuView.getVisibility() == View.VISIBLE && parent.getVisibility() == View.VISIBLE;
    }

    /** 录像项显示当前录像状态 */
    public void setRecordOpen(boolean isRecordOpen) {
        items[ITEM_RECORD] = isRecordOpen ? "停止录像" : "录像";
        adapter.notifyDataSetChanged();
    }
}
