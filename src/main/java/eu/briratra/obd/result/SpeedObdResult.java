/*
 * Decodes the hex data found after the speed marker: getFormattedResult reads the first byte as
 * km/h, stores it in metricSpeed and formats it in km/h, or in mph when imperial units were
 * requested. getMetricSpeed and getImperialSpeed report 0 until getFormattedResult has run.
 */
package eu.briratra.obd.result;

import android.util.Log;

import eu.briratra.obd.enums.AvailableCommandNames;

import java.util.ArrayList;

public class SpeedObdResult extends ObdResult implements SystemOfUnits {

    /**
     * Whole km/h from one byte, so 0 to 255; written only by getFormattedResult.
     */
    private int metricSpeed = 0;

    public SpeedObdResult(String result, boolean isImperial) {
        rawData = result;
        useImperialUnits = isImperial;
    }

    @Override
    public String getFormattedResult() {
        if (rawData == null || rawData.equals("")) return "";

        ArrayList<Integer> buf = new ArrayList<>();
        String tempStart;
        String temp;
        // region <- 记录数据起始标记 ->
        int typeStart = 0;
        int typeEnd = 2;
        // endregion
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
        metricSpeed = buf.get(0);
        // Example: "3C" gives 60 and "60km/h" with no space; with imperial units this is replaced
        // by "37.28mph".
        String res = String.format("%d%s", metricSpeed, "km/h");
        if (useImperialUnits) {
            res = String.format("%.2f%s", getImperialSpeed(), "mph");
        }
        return res;
    }

    public int getMetricSpeed() {
        return metricSpeed;
    }

    public float getImperialSpeed() {
        return getImperialUnit();
    }

    @Override
    public float getImperialUnit() {
        // Converts through the double's text form to a float: 60 km/h gives 37.28227152, which
        // becomes about 37.28227 as a float.
        Double tempValue = metricSpeed * 0.621371192;
        return Float.valueOf(tempValue.toString()).floatValue();
    }

    @Override
    public String getName() {
        return AvailableCommandNames.SPEED.getValue();
    }
}
