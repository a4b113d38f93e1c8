package eu.briratra.obd.enums;

/**
 * The fuel trims (PIDs 06-09); the bank name is also the reading's display name.
 */
public enum FuelTrim {

    SHORT_TERM_BANK_1("Short Term Fuel Trim Bank 1 短期燃油修正1"),
    LONG_TERM_BANK_1("Long Term Fuel Trim Bank 1 长期燃油修正1"),
    SHORT_TERM_BANK_2("Short Term Fuel Trim Bank 2 短期燃油修正2"),
    LONG_TERM_BANK_2("Long Term Fuel Trim Bank 2 长期燃油修正2");

    private final String bank;

    FuelTrim(String bank) {
        this.bank = bank;
    }

    public String getBank() {
        return bank;
    }
}
