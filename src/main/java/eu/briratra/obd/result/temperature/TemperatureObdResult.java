package eu.briratra.obd.result.temperature;

import eu.briratra.obd.result.ObdResult;
import eu.briratra.obd.result.SystemOfUnits;

/**
 * A temperature PID: A-40 degrees Celsius, shown in Fahrenheit when imperial units are set.
 */
public abstract class TemperatureObdResult extends ObdResult implements SystemOfUnits {

    private float temperature = 0;
    private boolean valid;

    protected TemperatureObdResult(String data, boolean isImperial) {
        rawData = data;
        useImperialUnits = isImperial;
        try {
            temperature = Integer.parseInt(data.substring(0, 2), 16) - 40;
            valid = true;
        } catch (RuntimeException e) {
            valid = false;
        }
    }

    @Override
    public String getFormattedResult() {
        if (!valid) {
            return "";
        }
        return useImperialUnits ? String.format("%.1f%s", getImperialUnit(), "F")
                : String.format("%.0f%s", temperature, "C");
    }

    /** Degrees Celsius. */
    public float getTemperature() {
        return temperature;
    }

    @Override
    public float getImperialUnit() {
        return temperature * 1.8f + 32;
    }
}
