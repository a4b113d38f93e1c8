/*
 * Decodes the two data bytes after the voltage marker into thousandths of a volt.
 * getFormattedResult computes and stores that number, and getValue returns 0.0 until it has run.
 */
package eu.briratra.obd.result;

import android.util.Log;

import eu.briratra.obd.enums.AvailableCommandNames;

import java.util.ArrayList;

public class VoltageObdResult extends ObdResult {

    private int voltage = 0;

    public VoltageObdResult(String data) {
        rawData = data;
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
        // Needs at least two bytes, A and B; with one byte or none the result is empty and voltage
        // keeps its earlier value.
        if (buf.size() <= 1) return "";
        int valueA = buf.get(0);
        int valueB = buf.get(1);
        // The field keeps thousandths of a volt; dividing by 1000.0 keeps the fraction. Example:
        // A=0x30 and B=0x39 gives 12345, which is 12.345 V.
        voltage = 256 * valueA + valueB;
        // The double is printed in its default text form, so 12345 shows as "12.345 V" and 12000
        // as "12.0 V".
        return String.format("%s%s", voltage / 1000.0, " V");
    }

    public double getValue() {
        return voltage / 1000.0;
    }

    @Override
    public String getName() {
        return AvailableCommandNames.VOLTAGE.getValue();
    }
}
