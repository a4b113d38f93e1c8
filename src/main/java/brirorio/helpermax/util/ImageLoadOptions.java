/*
 * Builds Universal Image Loader display options that show one drawable while loading, for an empty
 * URI and on failure, and that honour EXIF orientation.
 */
package brirorio.helpermax.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoadOptions {

    /**
     * Cached in memory and on disk, with corners rounded by the given radius.
     */
    public static DisplayImageOptions getOptions(int imageResOnLeaded,int round){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageResOnLeaded)
                .showImageForEmptyUri(imageResOnLeaded)
                .showImageOnFail(imageResOnLeaded)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(round))
                .build();
        return options;
    }
    /**
     * Caches nothing and scales exactly in RGB_565, clearing the view before each load and using
     * the displayers below.
     */
    public static DisplayImageOptions getOptions(int imageResOnLeaded){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageResOnLeaded)
                .showImageForEmptyUri(imageResOnLeaded)
                .showImageOnFail(imageResOnLeaded)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .displayer(new FadeInBitmapDisplayer(100)).build();
        return options;
    }
}
