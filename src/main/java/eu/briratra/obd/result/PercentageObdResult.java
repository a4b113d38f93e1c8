/*
 * Abstract base for results whose first data byte is a share from 0 to 255: getFormattedResult
 * decodes the stored hex two digits at a time and prints that byte as a percentage with one
 * decimal.
 */
package eu.briratra.obd.result;

import android.util.Log;

import java.util.ArrayList;

public abstract class PercentageObdResult extends ObdResult {

    protected int tempValue = 0;

    @Override
    public String getFormattedResult() {
        if (rawData == null || rawData.equals("")) return "";

        ArrayList<Integer> buf = new ArrayList<>();
        String tempStart;
        String temp;
        int typeStart = 0;
        int typeEnd = 2;
        // Walks whole hex pairs only, so a trailing odd digit is ignored; the first pair that
        // fails to decode stops the scan and keeps the bytes before it.
        for (; typeEnd <= rawData.length(); typeEnd += 2) {
            tempStart = rawData.substring(typeStart, typeEnd);
            temp = "0x" + tempStart;
            Integer calcData = 0;
            try {
                calcData = Integer.decode(temp);
            } catch (Exception e) {
                Log.e("e", "Failed to . -> " + e.getMessage());
                break;
            }
            buf.add(calcData);
            typeStart = typeEnd;
        }
        if (buf.size() <= 0) return "";
        // Example: "80" gives 128 * 100 / 255 = 50.196, printed as "50.2%", and "FF" gives
        // "100.0%". The decimal separator follows the default locale.
        float value = buf.get(0).intValue() * 100.0f / 255f;
        return String.format("%.1f%s", value, "%");
    }

    /**
     * Widens the protected tempValue to float, which starts at 0.
     */
    public float getValue() {
        return tempValue;
    }
}
