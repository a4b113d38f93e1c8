package eu.briratra.obd.result.temperature;

import eu.briratra.obd.enums.AvailableCommandNames;

/**
 * Intake air temperature (PID 0F).
 */
public class AirIntakeTemperatureObdResult extends TemperatureObdResult {

    public AirIntakeTemperatureObdResult(String data, boolean isImperial) {
        super(data, isImperial);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.AIR_INTAKE_TEMP.getValue();
    }
}
