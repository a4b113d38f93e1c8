package brirorio.iflytech.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import brirorio.helpermax.util.LogUtil;

/**
 * Reads the XML (semantic, NLU) results of the speech recognizer.
 */
public class XmlParser {
    private static final String TAG = "XmlParser";

    /**
     * Lists the result's text elements, one "element：text" per line (e.g. "rawtext：打开设置"),
     * in document order.
     *
     * @return the listing, "" when the result cannot be read
     */
    public static String parseNluResult(String xml) {
        StringBuilder buffer = new StringBuilder();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
                    buffer.append(tag).append('：').append(parser.getText().trim()).append('\n');
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "NLU result not readable: " + e.getMessage());
        }
        LogUtil.d(TAG, buffer.toString());
        return buffer.toString();
    }
}
