package eu.briratra.obd.result;

/**
 * Base for decoded OBD-II values. rawData holds the hex payload after the response header.
 */
public abstract class ObdResult {

    /**
     * Tells if the system of units has been set to use Imperial
     */
    protected boolean useImperialUnits = false;

    /**
     * The Raw data (as received from the OBD-II adapter).
     */
    protected String rawData = null;

    /**
     * This method returns the value of useImperialUnits
     *
     * @return true if system of units is set to Imperial
     */
    public boolean useImperialUnits() {
        return useImperialUnits;
    }

    /**
     * Subclass constructors set the field directly, so this setter only matters for later
     * switches.
     */
    public void useImperialUnits(boolean isImperial) {
        useImperialUnits = isImperial;
    }

    /**
     * @return a formatted {@link String} representing the command result.
     */
    public abstract String getFormattedResult();

    public abstract String getName();
}
