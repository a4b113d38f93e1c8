/*
 * Draws a texture with the plain vertex and fragment shaders through BaseFilter. For portrait
 * sizes it replaces the texture coordinates when the Camera2 setting is on.
 */
package brirorio.helpermax.util.grafika.filter;

import android.content.Context;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.helpermax.externalcameraar.WaterMarkerRender;

public class ScreenFilter extends BaseFilter {
    public WaterMarkerRender waterMarkerRender;

    public ScreenFilter(Context context) {
        super(context, R.raw.base_vertex, R.raw.base_fragment);
    }

    @Override
    public void onReady(int width, int height) {
        super.onReady(width, height);
        // A square size is treated as portrait as well.
        if (width <= height) {
            changeTexture();

        }
    }

    /**
     * 竖屏时调整纹理坐标
     */
    protected void changeTexture() {
        if (AppComm.videoSetting.isSupportCamera2) {
            // clear() resets position and limit, so the four coordinate pairs overwrite the buffer
            // from its start.
            textureData.clear();
            float[] TEXTURE = {
                    1f, 0f,
                    1f, 1f,
                    0f, 0f,
                    0f, 1f,
            };
            textureData.put(TEXTURE);
        }
    }

    public void DrawFrame(int textureID, String waterContext) {
        onDrawFrame(textureID);
    }
}
