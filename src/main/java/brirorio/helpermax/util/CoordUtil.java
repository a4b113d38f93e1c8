/*
 * Scales screen pixel positions and sizes to fractions of the screen size; y positions are also
 * flipped, so y 0 maps to 1.
 */
package brirorio.helpermax.util;

public class CoordUtil {

    public static float screenXtoTextureX(float x, float screenWidth){
        return x / screenWidth;
    }

    public static float screenYtoTextureY(float y, float screenHeight){
        return 1 - (y / screenHeight);
    }

    public static float widthToScreenPercent(float width, float screenWidth){
        return width / screenWidth;
    }

    public static float heightToScreenPercent(float height, float screenHeight){
        return height / screenHeight;
    }

}
