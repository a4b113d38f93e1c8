package brirorio.helpermax.util;

import android.text.format.Time;
import android.util.Base64;

import brirorio.Defines;

/**
 * The key is fixed once at class load, and every token is encrypted with it.
 */
public class Tools {
  private static AES256Encryption m_AES = new AES256Encryption(Defines.getDefaultKey());

  /**
   * Encrypts the six-byte current local time and returns it as Base64 with spaces removed and the
   * ends trimmed.
   */
  public static String getSTLString() throws Exception {
    return Base64.encodeToString(m_AES.encrypt(getByteBytimeStr()),Base64.DEFAULT)
        .replace(" ", "")
        .trim();
  }
  // byte[] : [0]year (unsigned character)
  //          [1]month (unsigned character)
  //          [2]day of month (unsigned character)
  //          [3]hour (0-23) (unsigned character)
  //          [4]minutes (unsigned character)
  //          [5]seconds (unsigned character)
  private static byte[] getByteBytimeStr(){
    byte[] list = new byte[6];
    Time time = new Time();
    time.setToNow();
    // Each field fits in one byte. For example, 2024-03-05 14:07:09 encodes to 24, 3, 5, 14, 7, 9.
    // Time.month is zero-based, so 1 is added.
    list[0] = (byte)(time.year - 2000);
    list[1] = (byte)(time.month + 1);
    list[2] = (byte)(time.monthDay);
    list[3] = (byte)(time.hour);
    list[4] = (byte)(time.minute);
    list[5] = (byte)(time.second);
    return list;
  }
}
