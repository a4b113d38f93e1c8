package eu.briratra.obd.result.fuel;

import eu.briratra.obd.enums.FuelTrim;
import eu.briratra.obd.result.ObdResult;

/**
 * A fuel trim (PIDs 06-09): (A-128)*100/128 percent, negative when the ECU leans the mixture.
 * The trim's bank name is the reading's name.
 */
public class FuelTrimObdResult extends ObdResult {

    private final FuelTrim bank;
    private float fuelTrim = 0;
    private boolean valid;

    public FuelTrimObdResult(FuelTrim bank, String data) {
        this.bank = bank;
        rawData = data;
        try {
            fuelTrim = (Integer.parseInt(data.substring(0, 2), 16) - 128) * 100f / 128f;
            valid = true;
        } catch (RuntimeException e) {
            valid = false;
        }
    }

    @Override
    public String getFormattedResult() {
        return valid ? String.format("%.2f%s", fuelTrim, "%") : "";
    }

    public float getValue() {
        return fuelTrim;
    }

    @Override
    public String getName() {
        return bank.getBank();
    }
}
