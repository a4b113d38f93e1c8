/*
 * Chains Android media-framework effects over an OpenGL texture. The first onDrawFrame creates an
 * EffectContext bound to the GL context current on the calling thread. It builds the effect map
 * when the image-filter setting is on and makes one output texture per effect. Each frame then
 * applies every effect in turn, each reading the previous output. The map is static, so setValue
 * can adjust parameters without an instance, and all instances share the same effects; onReady
 * only decides the size passed to each effect.
 */
package brirorio.helpermax.util.grafika.filter;

import android.content.Context;
import android.graphics.Color;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;

import com.brirorio.helpermaxsdk.R;

import java.util.HashMap;
import java.util.Map;

import brirorio.AppComm;

public class EffectFilter {
    /**
     * Keyed by resource id; a HashMap iterates in hash order, so the chain order in onDrawFrame is
     * not the order in which initEffectMap adds the effects.
     */
    static Map<Integer, Effect> effectMap = new HashMap<>();
    private Context mContext;
    /**
     * One output texture per map entry; index i holds the result of the i-th effect visited.
     */
    private int[] mTextrues;
    private int mWidth;
    private int mHeight;
    EffectContext mEffectContext;
    private Effect mEffect;
    boolean isInit = false;

    /**
     * Defaults to autofix and is read only by initFullEffect.
     */
    int mCurrentEffect;

    public EffectFilter(Context context) {
        mContext = context;
        mCurrentEffect = R.id.autofix;
    }

    public void onReady(int width, int height) {
        // Keeps the given size when width is at most 1920 and the stored height at most 1080;
        // otherwise the effects render at 1920x1080.
        if (width <= 1920 && mHeight <= 1080) {
            mWidth = width;
            mHeight = height;
        } else {
            mWidth = 1920;
            mHeight = 1080;
        }
    }

    public int onDrawFrame(int textureID) {
        // Deferred to the first frame because createWithCurrentGlContext needs a current GL
        // context, so this must run on the thread that holds it.
        if (!isInit) {
            initEffect();
            isInit = true;
        }
        // With an empty map the input texture is returned untouched. With three effects the chain
        // is input, mTextrues[0], mTextrues[1], mTextrues[2], and mTextrues[2] is returned.
        if (effectMap.size() > 0) {
            int i = 0;
            for (Map.Entry<Integer, Effect> integerEffectEntry : effectMap.entrySet()) {
                Effect effect = integerEffectEntry.getValue();
                effect.apply(textureID, mWidth, mHeight, mTextrues[i++]);
                // Feeds this effect's output into the next one; i was already incremented in the
                // apply call, hence i - 1.
                textureID = mTextrues[i - 1];
            }
        }
        return textureID;
    }

    private void initEffect() {
        mEffectContext = EffectContext.createWithCurrentGlContext();
        EffectFactory effectFactory = mEffectContext.getFactory();
        // Only the effect last held in mEffect is released here; the entries of the old map are
        // simply dropped by clear().
        if (mEffect != null) {
            mEffect.release();
        }
        //provide parameters to the effect
        effectMap.clear();
        if (AppComm.videoSetting.isEnableImageFilter) {
            initEffectMap(effectFactory);

        }
        // Sized after the map is filled, so the texture count matches the effect count; when
        // filtering is off it is zero and no textures are generated.
        mTextrues = new int[effectMap.size()];
        GLES20.glGenTextures(mTextrues.length, mTextrues, 0);
    }

    private void initEffectMap(EffectFactory effectFactory) {
        // mEffect serves as a temporary, so after this method it refers to the sharpen effect. The
        // starting values match setValue input 0 for brightness and contrast (0/100 + 1 = 1.0),
        // 100 for fill light, saturate and sharpen, and 90 for autofix and temperature.
        mEffect = effectFactory.createEffect(EffectFactory.EFFECT_BRIGHTNESS);
        mEffect.setParameter("brightness", 1.0f);
        effectMap.put(R.id.brightness, mEffect);

        mEffect = effectFactory.createEffect(EffectFactory.EFFECT_CONTRAST);
        mEffect.setParameter("contrast", 1.0f);
        effectMap.put(R.id.contrast, mEffect);

        mEffect = effectFactory.createEffect(EffectFactory.EFFECT_FILLLIGHT);
        mEffect.setParameter("strength", 1.0f);
        effectMap.put(R.id.filllight, mEffect);

        mEffect = effectFactory.createEffect(EffectFactory.EFFECT_AUTOFIX);
        mEffect.setParameter("scale", 0.9f);
        effectMap.put(R.id.autofix, mEffect);

        mEffect = effectFactory.createEffect(EffectFactory.EFFECT_SATURATE);
        mEffect.setParameter("scale", 1f);
        effectMap.put(R.id.saturate, mEffect);

        mEffect = effectFactory.createEffect(EffectFactory.EFFECT_TEMPERATURE);
        mEffect.setParameter("scale", 0.9f);
        effectMap.put(R.id.temperature, mEffect);

        mEffect = effectFactory.createEffect(EffectFactory.EFFECT_SHARPEN);
        mEffect.setParameter("scale", 1f);
        effectMap.put(R.id.sharpen, mEffect);
    }

    public static void setValue(int id, float value) {
        Effect mEffectWh = effectMap.get(id);
        // Ids not in the map are ignored, which is the case until initEffect has filled the map or
        // whenever image filtering is off.
        if (mEffectWh == null) return;
        //autofix                  scale
        //brightness               brightness
        //contrast                 contrast
        //filllight                strength
        //saturate                 scale
        //sharpen                  scale
        //temperature              scale
        //过来的0-100，转成 0-1
        if (id == R.id.autofix || id == R.id.saturate || id == R.id.sharpen || id == R.id.temperature) {
            // Example: a value of 90 becomes scale 0.9.
            value = value / 100f;
            mEffectWh.setParameter("scale", value);

        } else if (id == R.id.brightness) {
            //过来的0-100，转成 1-2
            value = value / 100f + 1f;
            // Example: 50 becomes brightness 1.5, and 0 gives 1.0, the value set in initEffectMap.
            mEffectWh.setParameter("brightness", value);

        } else if (id == R.id.contrast) {
            //过来的0-100，转成 1-2
            value = value / 100f + 1f;
            mEffectWh.setParameter("contrast", value);

        } else if (id == R.id.filllight) {
            //过来的0-100，转成 0-1
            value = value / 100f;
            // Example: 80 gives strength 0.8.
            mEffectWh.setParameter("strength", value);
        }
    }


    /**
     * Builds a single effect chosen by mCurrentEffect with fixed preset parameters, after
     * releasing the effect previously held in mEffect.
     */
    private void initFullEffect() {
        mEffectContext = EffectContext.createWithCurrentGlContext();
        EffectFactory effectFactory = mEffectContext.getFactory();
        if (mEffect != null) {
            mEffect.release();
        }

        // For none it returns before any texture is generated.
        if (mCurrentEffect == R.id.none) {
            return;

        } else if (mCurrentEffect == R.id.autofix) {
            mEffect = effectFactory.createEffect(EffectFactory.EFFECT_AUTOFIX);
            mEffect.setParameter("scale", .5f);

        } else if (mCurrentEffect == R.id.bw) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_BLACKWHITE);
            mEffect.setParameter("black", .1f);
            mEffect.setParameter("white", .7f);

        } else if (mCurrentEffect == R.id.brightness) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_BRIGHTNESS);
            mEffect.setParameter("brightness", 2.0f);

        } else if (mCurrentEffect == R.id.contrast) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_CONTRAST);
            mEffect.setParameter("contrast", 1.4f);

        } else if (mCurrentEffect == R.id.crossprocess) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_CROSSPROCESS);

        } else if (mCurrentEffect == R.id.documentary) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_DOCUMENTARY);

        } else if (mCurrentEffect == R.id.duotone) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_DUOTONE);
            mEffect.setParameter("first_color", Color.YELLOW);
            mEffect.setParameter("second_color", Color.DKGRAY);

        } else if (mCurrentEffect == R.id.filllight) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_FILLLIGHT);
            mEffect.setParameter("strength", .8f);

        } else if (mCurrentEffect == R.id.fisheye) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_FISHEYE);
            mEffect.setParameter("scale", .5f);

        } else if (mCurrentEffect == R.id.flipvert) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_FLIP);
            mEffect.setParameter("vertical", true);

        } else if (mCurrentEffect == R.id.fliphor) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_FLIP);
            mEffect.setParameter("horizontal", true);

        } else if (mCurrentEffect == R.id.grain) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_GRAIN);
            mEffect.setParameter("strength", 1.0f);

        } else if (mCurrentEffect == R.id.grayscale) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_GRAYSCALE);

        } else if (mCurrentEffect == R.id.lomoish) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_LOMOISH);

        } else if (mCurrentEffect == R.id.negative) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_NEGATIVE);

        } else if (mCurrentEffect == R.id.posterize) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_POSTERIZE);

        } else if (mCurrentEffect == R.id.rotate) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_ROTATE);
            mEffect.setParameter("angle", 180);

        } else if (mCurrentEffect == R.id.saturate) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_SATURATE);
            mEffect.setParameter("scale", .5f);

        } else if (mCurrentEffect == R.id.sepia) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_SEPIA);

        } else if (mCurrentEffect == R.id.sharpen) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_SHARPEN);

        } else if (mCurrentEffect == R.id.temperature) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_TEMPERATURE);
            mEffect.setParameter("scale", .9f);

        } else if (mCurrentEffect == R.id.tint) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_TINT);
            mEffect.setParameter("tint", Color.MAGENTA);

        } else if (mCurrentEffect == R.id.vignette) {
            mEffect = effectFactory.createEffect(
                    EffectFactory.EFFECT_VIGNETTE);
            mEffect.setParameter("scale", .5f);

        }
        // Writes one texture name into mTextrues[0], so the array must already exist with at least
        // one slot.
        GLES20.glGenTextures(1, mTextrues, 0);
    }
}
