package eu.briratra.obd.result.engine;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.result.ObdResult;

/**
 * Engine speed (PID 0C): (256*A+B)/4 revolutions per minute.
 */
public class EngineRPMObdResult extends ObdResult {

    private int rpm = -1;

    public EngineRPMObdResult(String data) {
        rawData = data;
        try {
            rpm = (256 * Integer.parseInt(data.substring(0, 2), 16) + Integer.parseInt(data.substring(2, 4), 16)) / 4;
        } catch (RuntimeException e) {
            rpm = -1;
        }
    }

    @Override
    public String getFormattedResult() {
        return rpm < 0 ? "" : String.format("%d%s", rpm, " RPM");
    }

    /** 0 when the payload could not be read. */
    public int getRPM() {
        return Math.max(rpm, 0);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.ENGINE_RPM.getValue();
    }
}
