/*
 * Plays one of three instruction GIFs and lets voice commands page through them. EventBus delivers
 * EBMsgVoiceCommand on the main thread. The previous-item and next-item keywords move position
 * cyclically over gifRaws, reload the GIF and show a toast with the new 1-based item number. Other
 * codes are ignored.
 */
package brirorio.helpermax.glass.demo;

import android.os.Bundle;

import com.brirorio.helpermaxsdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.eventbus.entity.EBMsgVoiceCommand;
import brirorio.helpermax.util.GifView;
import brirorio.helpermax.util.ToastUtil;

@BindEventBus
public class GifFileActivity extends BaseActivity {
    GifView gifView;
    int[] gifRaws = {R.raw.instruction1, R.raw.instruction2, R.raw.instruction3};
    /**
     * This is an index into gifRaws, kept within 0..2, the last index of the three-entry array.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_file);
        gifView = (GifView) findViewById(R.id.gifView);
        gifView.setMovieResource(gifRaws[position]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gifView.setMovie(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EBMsgVoiceCommand msg) {
        String keyword = msg.getCode();
        switch (keyword) {
            // The index wraps around, so from item 1 (position 0) this goes to item 3 (position
            // 2).
            case "上一项":
                if (position > 0) {
                    position--;
                } else {
                    position = 2;
                }
                gifView.setMovieResource(gifRaws[position]);
                ToastUtil.showSimpleToast(GifFileActivity.this, "已切换到第" + (position + 1) + "项", true);
                break;
            case "下一项":
                // The index wraps the other way, from position 2 back to 0; the literal 2 must
                // change if gifRaws gains entries.
                if (position < 2) {
                    position++;
                } else {
                    position = 0;
                }
                gifView.setMovieResource(gifRaws[position]);
                ToastUtil.showSimpleToast(GifFileActivity.this, "已切换到第" + (position + 1) + "项", true);
                break;
            default:
                break;
        }
    }
}
