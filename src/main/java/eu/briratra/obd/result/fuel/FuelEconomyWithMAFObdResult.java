package eu.briratra.obd.result.fuel;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.enums.FuelType;
import eu.briratra.obd.result.ObdResult;

/**
 * Fuel consumption worked out from readings rather than read: the fuel burnt follows the mass
 * air flow (corrected by the long term fuel trim) through the fuel's air/fuel ratio and density,
 * and is set against the speed.
 */
public class FuelEconomyWithMAFObdResult extends ObdResult {

    private static final double KM_PER_MILE = 1.609344;
    private static final double LITRES_PER_GALLON = 3.785411784;

    private final double litersPer100Km;

    /**
     * @param speed km/h
     * @param maf   g/s
     * @param ltft  long term fuel trim, percent
     */
    public FuelEconomyWithMAFObdResult(FuelType fuelType, int speed, double maf, float ltft, boolean isImperial) {
        useImperialUnits = isImperial;
        double fuelGramsPerSecond = maf * (1 + ltft / 100.0) / fuelType.getAirFuelRatio();
        double litersPerHour = fuelGramsPerSecond * 3600 / fuelType.getDensity();
        litersPer100Km = speed > 0 ? litersPerHour * 100 / speed : 0;
    }

    public double getLitersPer100Km() {
        return litersPer100Km;
    }

    /** US miles per gallon. */
    public double getMilesPerUSGallon() {
        return litersPer100Km > 0 ? 100 * LITRES_PER_GALLON / (KM_PER_MILE * litersPer100Km) : 0;
    }

    @Override
    public String getFormattedResult() {
        return useImperialUnits ? String.format("%.1f%s", getMilesPerUSGallon(), " mpg")
                : String.format("%.2f%s", litersPer100Km, " L/100km");
    }

    @Override
    public String getName() {
        return AvailableCommandNames.FUEL_CONSUMPTION.getValue();
    }
}
