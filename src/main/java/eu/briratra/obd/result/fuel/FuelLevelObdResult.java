package eu.briratra.obd.result.fuel;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.result.PercentageObdResult;

/**
 * Fuel tank level (PID 2F): A*100/255 percent.
 */
public class FuelLevelObdResult extends PercentageObdResult {

    private float fuelLevel = 0;

    public FuelLevelObdResult(String data) {
        rawData = data;
        try {
            fuelLevel = Integer.parseInt(data.substring(0, 2), 16) * 100.0f / 255f;
        } catch (RuntimeException e) {
            fuelLevel = 0;
        }
        tempValue = (int) fuelLevel;
    }

    /** The fuel level in percent (ReadOBD reads it under this name). */
    public float getMAF() {
        return fuelLevel;
    }

    @Override
    public String getName() {
        return AvailableCommandNames.FUEL_LEVEL.getValue();
    }
}
