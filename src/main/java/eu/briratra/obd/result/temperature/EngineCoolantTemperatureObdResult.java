package eu.briratra.obd.result.temperature;

import eu.briratra.obd.enums.AvailableCommandNames;

/**
 * Engine coolant temperature (PID 05).
 */
public class EngineCoolantTemperatureObdResult extends TemperatureObdResult {

    public EngineCoolantTemperatureObdResult(String data, boolean isImperial) {
        super(data, isImperial);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.ENGINE_COOLANT_TEMP.getValue();
    }
}
