package eu.briratra.obd.enums;

/**
 * Display names of the OBD-II readings. Each carries the English and the Chinese name; the OBD
 * dialog keeps the part of the user's language.
 */
public enum AvailableCommandNames {

    DESCRIBE_PROTOCOL("Protocol 协议"),
    ENGINE_LOAD("Engine Load 发动机负荷"),
    ENGINE_RPM("Engine RPM 发动机转速"),
    SPEED("Vehicle Speed 车速"),
    MAF("Mass Air Flow 空气流量"),
    THROTTLE_POS("Throttle Position 节气门位置"),
    FUEL_LEVEL("Fuel Level 油箱油量"),
    FUEL_CONSUMPTION("Fuel Consumption 百公里油耗"),
    EQUIV_RATIO("Command Equivalence Ratio 当量比"),
    ENGINE_COOLANT_TEMP("Engine Coolant Temperature 水温"),
    AIR_INTAKE_TEMP("Air Intake Temperature 进气温度"),
    INTAKE_MANIFOLD_PRESSURE("Intake Manifold Pressure 进气歧管压力"),
    VOLTAGE("Control Module Voltage 电压");

    private final String value;

    AvailableCommandNames(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
