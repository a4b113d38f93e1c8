package brirorio.helpermax.glass.barcode;

import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.zxing.Result;

import java.io.File;

/**
 * 扫码播放AR视频, opened from ArScanActivity. With extra "isScanVideoBarcode" a code that is not a
 * settings code names a video in /brirorio/trackervideo/ (as AR targets do: the last '/' part of
 * the text plus ".mp4"); it is played full screen and scanning resumes when it ends or on back.
 */
public class ArScanBarcodeActivity extends ScanBarcodeActivity {

    private VideoView videoView;

    @Override
    protected void onUnknownCode(Result result) {
        if (!getIntent().getBooleanExtra("isScanVideoBarcode", false)) {
            super.onUnknownCode(result);
            return;
        }
        String[] parts = result.getText().trim().split("/");
        String name = parts[parts.length - 1];
        if (!name.endsWith(".mp4")) {
            name = name + ".mp4";
        }
        File video = new File(Environment.getExternalStorageDirectory() + "/brirorio/trackervideo/" + name);
        if (!video.exists()) {
            super.onUnknownCode(result);
            return;
        }
        playVideo(video.getPath());
    }

    private void playVideo(String path) {
        if (videoView == null) {
            videoView = new VideoView(this);
            videoView.setZOrderMediaOverlay(true);
            addContentView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            videoView.setOnCompletionListener(mp -> stopVideo());
        }
        scanManager.onPause();
        surfaceView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(path);
        videoView.start();
    }

    private void stopVideo() {
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        scanManager.onResume();
    }

    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            stopVideo();
        } else {
            super.onBackPressed();
        }
    }
}
