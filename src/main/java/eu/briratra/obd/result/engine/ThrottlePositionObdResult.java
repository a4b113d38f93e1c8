package eu.briratra.obd.result.engine;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.result.PercentageObdResult;

/**
 * Throttle position (PID 11): A*100/255 percent.
 */
public class ThrottlePositionObdResult extends PercentageObdResult {

    public ThrottlePositionObdResult(String data) {
        rawData = data;
        try {
            tempValue = Integer.parseInt(data.substring(0, 2), 16) * 100 / 255;
        } catch (RuntimeException e) {
            tempValue = 0;
        }
    }

    @Override
    public String getName() {
        return AvailableCommandNames.THROTTLE_POS.getValue();
    }
}
