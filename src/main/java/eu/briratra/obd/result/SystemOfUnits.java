package eu.briratra.obd.result;

/**
 * Implemented by results that can show their metric value in imperial units.
 */
public interface SystemOfUnits {

    /**
     * Method to convert the metric unit to Imperial
     *
     * @return the value in Imperial unit
     */
    float getImperialUnit();
}
