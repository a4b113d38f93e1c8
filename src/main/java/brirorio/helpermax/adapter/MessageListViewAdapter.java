/*
 * Renders chat messages stored as colon-separated strings for a ListView. Image messages have the
 * form "IMG:sender:path[:width:height]". On the default device model they show as a sized
 * thumbnail; on other models they show as a "received a picture" text. Any other string is treated
 * as "sender:text". Each row keeps its ViewHolder under tag_first and, for image rows, its
 * "IMG:path" under tag_second. Several device models get a special row layout and their own text
 * sizes.
 */
package brirorio.helpermax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.helpermax.entity.MediaEntity;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.ImageLoadOptions;

public class MessageListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<String> msgListData;
    private ArrayList<MediaEntity> pictureList = new ArrayList<MediaEntity>();
    /**
     * Holds the last computed image height, which is reused for image messages that carry no
     * usable size.
     */
    private int lastHeight;
    private ListView mListView;
    /**
     * The defaults are 18 for the selected row and 10 for others. The constructor raises them to
     * 26 and 18 on the BT350 and G200 models.
     */
    private int selectedTextSize = 18;
    private int unselectedTextSize = 10;

    public MessageListViewAdapter(Context context, ArrayList<String> msgListData, ListView listView) {
        inflater = LayoutInflater.from(context);
        this.msgListData = msgListData;
        this.mListView = listView;
        this.mContext = context;
        if (DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200()) {
            selectedTextSize = 26;
            unselectedTextSize = 18;
        }
    }

    @Override
    public int getCount() {
        return msgListData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
                convertView = inflater.inflate(R.layout.message_listview_glass_infalte_layout, null);
            } else {
                convertView = inflater.inflate(R.layout.message_listview_infalte_layout, null);
            }
            holder.msgContentTv = (TextView) convertView.findViewById(R.id.msgContenttext);
            holder.msgSenderName = (TextView) convertView.findViewById(R.id.msgSenderName);
            holder.imgMsgIV = (ImageView) convertView.findViewById(R.id.imgMsgIV);
            // The holder is stored under an id key so that tag_second can hold the image path
            // separately on the same row view.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        String str = msgListData.get(position);
        if (str.startsWith("IMG") && DeviceModelUtil.isModelDefault()) {
            String[] strs = str.split(":");
            holder.msgSenderName.setText(strs[1]);
            String filePath = "IMG:" + strs[2];
            int picWidth = 0;
            int picHeight = 0;
            // Width and height are parsed only when the string has more than three parts. Any
            // parse failure is ignored and keeps whatever was assigned before the failure.
            if (strs.length > 3) {
                try {
                    picWidth = Integer.parseInt(strs[3]);
                    picHeight = Integer.parseInt(strs[4]);
                } catch (Exception e) {
                }
            }
            int width = (int) AppComm.getContext().getResources().getDimension(R.dimen.x80);
            int height;
            // As an example, take width = 240 px from the x80 dimension. An image with no size and
            // no earlier height gets 240*9/16 = 135. An 800x600 image gets 240*600/800 = 180,
            // which is stored in lastHeight. A later image with no size then also gets 180.
            if (picWidth == 0 && lastHeight == 0) {
                height = width * 9 / 16;
            } else if (picWidth == 0) {
                height = lastHeight;
            } else {
                height = width * picHeight / picWidth;
                lastHeight = height;
            }
            ImageLoader.getInstance().displayImage("file://" + strs[2], holder.imgMsgIV, ImageLoadOptions.getOptions(R.drawable.helpermax_launcher, 0));
            holder.msgContentTv.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.imgMsgIV.getLayoutParams();
            params.width = width;
            params.height = height;
            holder.imgMsgIV.setLayoutParams(params);
            holder.imgMsgIV.setVisibility(View.VISIBLE);
            convertView.setTag(R.id.tag_second, filePath);
        } else if (str.startsWith("IMG")) {
            String[] strs = str.split(":");
            holder.msgSenderName.setText(strs[1]);
            String filePath = "IMG:" + strs[2];
            holder.msgContentTv.setText(mContext.getResources().getString(R.string.received_a_pictrue));
            holder.msgContentTv.setTag(filePath);
            convertView.setTag(R.id.tag_second, filePath);
        } else {
            holder.imgMsgIV.setVisibility(View.GONE);
            holder.msgContentTv.setVisibility(View.VISIBLE);
            // The first segment is the sender, and the remaining segments are joined back with ':'
            // so colons inside the message survive. For example, "Ann:meet at 10:30" shows sender
            // "Ann" and text "meet at 10:30". When split leaves no second segment (no colon, or
            // only trailing colons), the first segment is shown as the content.
            String[] strs = str.split(":");
            if (strs.length > 1) {
                holder.msgSenderName.setText(strs[0]);
                String value = "";
                for (int i = 0; i < strs.length; i++) {
                    if (i == 1) {
                        value = strs[i];
                    } else if (i > 1) {
                        value += ":" + strs[i];
                    }
                }
                holder.msgContentTv.setText(value);
            } else {
                holder.msgContentTv.setText(strs[0]);
            }
        }
        mListView.getSelectedItemPosition();
        if (mListView != null) {
            // SFG_400, C220, BT350 and G200 always use the selected size. JIMO uses the selected
            // size only on the row matching the list's selected position and the unselected size
            // on all other rows. Other models keep the layout's own text size.
            if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || (DeviceModelUtil.isMODEL_JIMO() && position == mListView.getSelectedItemPosition())) {
                holder.msgContentTv.setTextSize(selectedTextSize);
                holder.msgSenderName.setTextSize(selectedTextSize);
            } else if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
                holder.msgContentTv.setTextSize(unselectedTextSize);
                holder.msgSenderName.setTextSize(unselectedTextSize);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView msgContentTv;
        private TextView msgSenderName;
        private ImageView imgMsgIV;
    }
    /**
     * Returns the adapter's own list object rather than a copy, so changes made by callers are
     * seen here.
     */
    public List<MediaEntity> getPicList() {
        return pictureList;
    }
}
