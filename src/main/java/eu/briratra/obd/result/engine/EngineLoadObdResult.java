package eu.briratra.obd.result.engine;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.result.PercentageObdResult;

/**
 * Calculated engine load (PID 04): A*100/255 percent.
 */
public class EngineLoadObdResult extends PercentageObdResult {

    public EngineLoadObdResult(String data) {
        rawData = data;
        try {
            tempValue = Integer.parseInt(data.substring(0, 2), 16) * 100 / 255;
        } catch (RuntimeException e) {
            tempValue = 0;
        }
    }

    @Override
    public String getName() {
        return AvailableCommandNames.ENGINE_LOAD.getValue();
    }
}
