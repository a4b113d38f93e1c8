package eu.briratra.obd.enums;

/**
 * Fuels with what fuel economy from the air flow needs of them: the stoichiometric air/fuel
 * mass ratio and the density (g/L).
 */
public enum FuelType {

    GASOLINE(14.7, 737),
    DIESEL(14.5, 832);

    private final double airFuelRatio;
    private final double density;

    FuelType(double airFuelRatio, double density) {
        this.airFuelRatio = airFuelRatio;
        this.density = density;
    }

    public double getAirFuelRatio() {
        return airFuelRatio;
    }

    public double getDensity() {
        return density;
    }
}
