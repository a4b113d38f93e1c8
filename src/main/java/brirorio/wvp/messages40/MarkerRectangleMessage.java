/*
 * Describes a marker rectangle drawn on a canvas of known size, with position, size, colours,
 * border width, owner and tag as @Fields-tagged fields. Create decodes it from bytes, and zoom
 * maps the stored rectangle onto another surface by scaling against canvasWidth and canvasHeight.
 */
package brirorio.wvp.messages40;

import android.graphics.RectF;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 标记的矩形信息
 */
@Description(method = "MRM")
public class MarkerRectangleMessage extends WvpXmlMessage{

    /** 矩形左上角 X */
    @Fields(name = "X", type = "float")
    public float x;

    /** 矩形左上角 Y */
    @Fields(name = "Y", type = "float")
    public float y;

    /** 矩形宽 */
    @Fields(name = "W", type = "float")
    public float width;

    /** 矩形高 */
    @Fields(name = "H", type = "float")
    public float height;

    /** 边框颜色 */
    @Fields(name = "BC", type = "int")
    public int borderColor;

    /** 填充颜色 */
    @Fields(name = "FC", type = "int")
    public int fillColor;

    /** 边框宽 */
    @Fields(name = "BW", type = "int")
    public int borderWidth;

    /** 画布宽度 */
    @Fields(name = "CW", type = "float")
    public float canvasWidth;

    /** 画布高度 */
    @Fields(name = "CH", type = "float")
    public float canvasHeight;

    /** 拥有者标识 */
    @Fields(name = "OI", type = "String")
    public String ownerID;

    /** 标签 */
    @Fields(name = "T", type = "String")
    public String tag;

    public MarkerRectangleMessage() {
        super(220);
    }

    public static MarkerRectangleMessage Create(byte[] buffer) {
        MarkerRectangleMessage msg = WvpXmlMessage.fromBytes(MarkerRectangleMessage.class, buffer);
        return msg;
    }

    /** 按目标宽高与画布宽高的比例缩放矩形 */
    public RectF zoom(float with, float height) {
        // These are per-axis scale factors, for example a 100 by 50 canvas drawn onto 200 by 100
        // gives 2 and 2. A zero canvas size gives an infinite or NaN factor, since float division
        // does not throw.
        float rW = with / this.canvasWidth;
        float rH = height / this.canvasHeight;
        // Each value is cut to a whole number separately. With rW 2, x 10.6 becomes 21 and width
        // 5.3 becomes 10, so the right edge is 31.
        float x = (int) (this.x * rW);
        float y = (int) (this.y * rH);
        float w = (int) (this.width * rW);
        float h = (int) (this.height * rH);
        return new RectF(x, y, x + w, y + h);
    }
}
