// Stand-in for the AR sample's GL view. Its renderer draws only in an initialised AR engine and
// Engine.initialize refuses every key, so no renderer is attached: the view shows its background,
// and onResume/onPause have no GL thread to resume or pause.
package cn.easyar.samples.helloar;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLView extends GLSurfaceView {
    private final HelloARVideo helloAR = new HelloARVideo();

    public GLView(Context context, int previewWidth, int previewHeight) {
        super(context);
    }

    public HelloARVideo getHelloAR() {
        return helloAR;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
