package eu.briratra.obd.result.engine;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.result.ObdResult;

/**
 * Mass air flow (PID 10): (256*A+B)/100 grams per second.
 */
public class MassAirFlowObdResult extends ObdResult {

    private double maf = -1;

    public MassAirFlowObdResult(String data) {
        rawData = data;
        try {
            maf = (256 * Integer.parseInt(data.substring(0, 2), 16) + Integer.parseInt(data.substring(2, 4), 16)) / 100.0;
        } catch (RuntimeException e) {
            maf = -1;
        }
    }

    @Override
    public String getFormattedResult() {
        return maf < 0 ? "" : String.format("%.2f%s", maf, "g/s");
    }

    /** 0 when the payload could not be read. */
    public double getMAF() {
        return Math.max(maf, 0);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.MAF.getValue();
    }
}
