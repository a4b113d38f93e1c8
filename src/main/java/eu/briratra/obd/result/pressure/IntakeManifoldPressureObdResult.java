package eu.briratra.obd.result.pressure;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.result.ObdResult;
import eu.briratra.obd.result.SystemOfUnits;

/**
 * Intake manifold absolute pressure (PID 0B): A kPa, shown in psi when imperial units are set.
 */
public class IntakeManifoldPressureObdResult extends ObdResult implements SystemOfUnits {

    private int pressure = 0;
    private boolean valid;

    public IntakeManifoldPressureObdResult(String data, boolean isImperial) {
        rawData = data;
        useImperialUnits = isImperial;
        try {
            pressure = Integer.parseInt(data.substring(0, 2), 16);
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
        return useImperialUnits ? String.format("%.2f%s", getImperialUnit(), "psi")
                : String.format("%d%s", pressure, "kPa");
    }

    /** kPa. */
    public int getMetricUnit() {
        return pressure;
    }

    @Override
    public float getImperialUnit() {
        return pressure * 0.145037738f;
    }

    @Override
    public String getName() {
        return AvailableCommandNames.INTAKE_MANIFOLD_PRESSURE.getValue();
    }
}
