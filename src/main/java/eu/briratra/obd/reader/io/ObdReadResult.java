package eu.briratra.obd.reader.io;

/**
 * One decoded OBD-II reading: its display name, formatted text, numeric value and the response
 * header it came from (e.g. "0x410D"; null where ReadOBD sets none).
 */
public class ObdReadResult {
    private String name;
    private String result;
    private double value;
    private String obdValueTypes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getObdValueTypes() {
        return obdValueTypes;
    }

    public void setObdValueTypes(String obdValueTypes) {
        this.obdValueTypes = obdValueTypes;
    }

}
