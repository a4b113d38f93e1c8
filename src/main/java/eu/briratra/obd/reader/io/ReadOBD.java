/*
 * Runs a blocking loop that reads replies from an OBD-II adapter's input stream, turns each
 * recognised protocol or "41"-prefixed data reply into an ObdReadResult, and hands it to one
 * registered listener. A single lazily created instance holds the context, the listener, a running
 * flag and the unit setting. Callers call init, setOnReadListener and start, and then readResult,
 * which blocks until stop clears the flag. Each pass collects text up to the adapter's '>' prompt
 * and strips spaces, nulls and line breaks. It then matches the text against the commandMark
 * values in a fixed order and builds the matching ObdResult subclass, whose formatted text and
 * value are set on the ObdReadResult.
 */
package eu.briratra.obd.reader.io;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import eu.briratra.obd.enums.AvailableCommandNames;
import eu.briratra.obd.enums.FuelTrim;
import eu.briratra.obd.result.SpeedObdResult;
import eu.briratra.obd.result.VoltageObdResult;
import eu.briratra.obd.result.engine.EngineLoadObdResult;
import eu.briratra.obd.result.engine.EngineRPMObdResult;
import eu.briratra.obd.result.engine.MassAirFlowObdResult;
import eu.briratra.obd.result.engine.ThrottlePositionObdResult;
import eu.briratra.obd.result.fuel.FuelLevelObdResult;
import eu.briratra.obd.result.fuel.FuelTrimObdResult;
import eu.briratra.obd.result.pressure.IntakeManifoldPressureObdResult;
import eu.briratra.obd.result.temperature.AirIntakeTemperatureObdResult;
import eu.briratra.obd.result.temperature.EngineCoolantTemperatureObdResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads raw responses from the OBD-II adapter stream and turns the known
 * ones into {@link ObdReadResult} objects for the registered listener.
 */

public class ReadOBD {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static ReadOBD readOBD = null;

    /**
     * Used only by start to read the unit preference; if init was never called, start leaves
     * isImperial unchanged.
     */
    private Context mContext = null;

    public void init(Context mContext) {
        this.mContext = mContext;
    }

    public static ReadOBD getInstance() {
        if (readOBD == null) {
            readOBD = new ReadOBD();
        }
        return readOBD;
    }

    /**
     * One listener at a time, and a later setOnReadListener replaces it. While it is null,
     * readResult still reads and logs replies but parses nothing.
     */
    private OnReadListener mOnReadListener;

    /**
     * Called on the thread running readResult: onRead for a recognised reply, and onNoData for an
     * empty pass or a reply that matches no marker.
     */
    public interface OnReadListener {

        void onRead(ObdReadResult job);

        void onNoData();
    }

    public void setOnReadListener(OnReadListener onReadListener) {
        this.mOnReadListener = onReadListener;
    }

    /**
     * Markers are searched with String.contains anywhere in the reply, not only at its start, in
     * the order getCommandJob tests them. The data markers are written without spaces because
     * readResult drops spaces before matching.
     */
    enum commandMark {
        // region -> protocol
        // command,whatis protocol
        DESCRIBE_PROTOCOL("AUTO"), DESCRIBE_PROTOCOL_ISO("ISO"), DESCRIBE_PROTOCOL_SAE(
                "SAE"),
        // endregion

        // region -> engine
        // Return: [0]41,[1]code
        AIR_INTAKE_TEMP("410F"), // 进气温度 -> code+40,temp=A-40(°C)
        ENGINE_COOLANT_TEMP("4105"), // 水温 -> code+40,temp=A-40(°C)
        INTAKE_MANIFOLD_PRESSURE("410B"), // 进气歧管绝对压力

        ENGINE_LOAD("4104"), // 计算负荷值 -> code+40,value=A/2.55(%)
        ENGINE_RPM("410C"), // 发动机转速 -> code+40,rpm=(256*A+B)/4
        VOLTAGE("4142"), // 电压 -> code+40,volt=(256*A+B)/1000(V)
        SPEED("410D"), // 车速 -> code+40,speed=A(km/h)
        MAF("4110"), // Mass air flow sensor (in grams/sec) -> code+40,MAF=(256*A+B)/100(g/s)
        SHORT_TERM_BANK_1("4106"), // short term fuel % trim - bank 1 -> code+40,%=(A-128)*100/128(%)
        LONG_TERM_BANK_1("4107"), // long term fuel % trim - bank 1 -> code+40,%=(A-128)*100/128(%)
        SHORT_TERM_BANK_2("4108"), // short term fuel % trim - bank 2 -> code+40,%=(A-128)*100/128(%)
        LONG_TERM_BANK_2("4109"), // long term fuel % trim - bank 2 -> code+40,%=(A-128)*100/128(%)
        THROTTLE_POS("4111"), // 节气门位置 -> code+40,percentage = A*100/255(%)
        FUEL_LEVEL("412F"), // 油箱油量 -> code+40,percentage = A*100/255(%)
        // endregion

        ;

        private final String value;

        commandMark(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Starts false, so readResult returns at once unless start ran first; it is atomic so that a
     * stop call from another thread is seen by the loop.
     */
    private AtomicBoolean _isRunning = new AtomicBoolean(false);

    /**
     * Read from preferences on each start and passed to the speed, temperature and pressure
     * results, so a changed setting takes effect only at the next start.
     */
    private boolean isImperial = false;

    /**
     * Returns the text after the first occurrence of format, up to a second occurrence if there is
     * one, or the whole raw string when format does not occur. Example: "410D3C" split on "410D"
     * gives ["", "3C"], so "3C" is returned. A reply that is only the marker, such as "410D",
     * splits into an empty array because trailing empty pieces are dropped, so null is returned.
     * format is a regular expression, and the markers passed here contain no special characters.
     */
    private String getSplitData(String raw, String format) {
        String temp = "";
        String[] datas = raw.split(format);
        if (datas != null) {
            if (datas.length > 1) {
                temp = datas[1];
            } else if (datas.length > 0) {
                temp = datas[0];
            } else {
                return null;
            }
        }
        return temp;
    }

    /**
     * The first marker found anywhere in _content wins, so protocol text beats every data marker,
     * and a reply holding both "410D" and "4105" is read as speed. Hex digits inside the data can
     * also form a marker. Returns null when nothing matches, including for empty content, or when
     * the split leaves nothing.
     */
    private ObdReadResult getCommandJob(String _content) {
        String temp = "";
        ObdReadResult mObdReadResult = null;
        // 获取返回的data
        if (_content.contains(commandMark.DESCRIBE_PROTOCOL.getValue())) {// protocol
            // Protocol replies keep the text after the first comma, or the whole reply when it has
            // none; all three protocol markers report under the same DESCRIBE_PROTOCOL name.
            temp = getSplitData(_content, ",");
            if (temp == null)
                return null;
            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(AvailableCommandNames.DESCRIBE_PROTOCOL.getValue());
            mObdReadResult.setResult(temp);
        } else if (_content.contains(commandMark.DESCRIBE_PROTOCOL_ISO.getValue())) {// protocol-iso
            temp = getSplitData(_content, ",");
            if (temp == null)
                return null;
            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(AvailableCommandNames.DESCRIBE_PROTOCOL.getValue());
            mObdReadResult.setResult(temp);
        } else if (_content.contains(commandMark.DESCRIBE_PROTOCOL_SAE.getValue())) {// protocol-sae
            temp = getSplitData(_content, ",");
            if (temp == null)
                return null;
            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(AvailableCommandNames.DESCRIBE_PROTOCOL.getValue());
            mObdReadResult.setResult(temp);
        } else if (_content.contains(commandMark.SPEED.getValue())) {// 车速
            temp = getSplitData(_content, commandMark.SPEED.getValue());
            if (temp == null)
                return null;
            SpeedObdResult mObdResult = new SpeedObdResult(temp, isImperial);

            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            // getFormattedResult must run before getMetricSpeed, because it is the call that
            // decodes the data and stores the speed; the voltage branch relies on the same order.
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getMetricSpeed());
            // Only the speed, RPM, fuel level, coolant and voltage branches set a value type; the
            // other branches leave it unset here.
            mObdReadResult.setObdValueTypes("0x410D");
        } else if (_content.contains(commandMark.ENGINE_RPM.getValue())) {// 发动机转速
            temp = getSplitData(_content, commandMark.ENGINE_RPM.getValue());
            if (temp == null)
                return null;
            EngineRPMObdResult mObdResult = new EngineRPMObdResult(temp);

            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getRPM());
            mObdReadResult.setObdValueTypes("0x410C");
        } else if (_content.contains(commandMark.MAF.getValue())) {// 空气流量
            temp = getSplitData(_content, commandMark.MAF.getValue());
            if (temp == null)
                return null;
            MassAirFlowObdResult mObdResult = new MassAirFlowObdResult(temp);

            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getMAF());
        } else if (_content.contains(commandMark.FUEL_LEVEL.getValue())) {
            temp = getSplitData(_content, commandMark.FUEL_LEVEL.getValue());
            if (temp == null)
                return null;
            FuelLevelObdResult mObdResult = new FuelLevelObdResult(temp);

            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getMAF());
            mObdReadResult.setObdValueTypes("0x412F");

        } else if (_content.contains(commandMark.LONG_TERM_BANK_1.getValue())) {// long term fuel trim
            temp = getSplitData(_content, commandMark.LONG_TERM_BANK_1.getValue());
            if (temp == null)
                return null;
            FuelTrimObdResult mObdResult = new FuelTrimObdResult(FuelTrim.LONG_TERM_BANK_1, temp);
            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getValue());
        } else if (_content.contains(commandMark.ENGINE_COOLANT_TEMP.getValue())) {// coolant
            // temperature
            temp = getSplitData(_content, commandMark.ENGINE_COOLANT_TEMP.getValue());
            if (temp == null)
                return null;
            EngineCoolantTemperatureObdResult mObdResult = new EngineCoolantTemperatureObdResult(temp,
                    isImperial);
            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getTemperature());
            mObdReadResult.setObdValueTypes("0x4105");
        } else if (_content.contains(commandMark.AIR_INTAKE_TEMP.getValue())) { // 进气温度
            temp = getSplitData(_content, commandMark.AIR_INTAKE_TEMP.getValue());
            if (temp == null)
                return null;
            AirIntakeTemperatureObdResult mObdResult = new AirIntakeTemperatureObdResult(temp,
                    isImperial);
            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getTemperature());
        } else if (_content.contains(commandMark.INTAKE_MANIFOLD_PRESSURE.getValue())) {// 进气压力
            temp = getSplitData(_content, commandMark.INTAKE_MANIFOLD_PRESSURE.getValue());
            if (temp == null)
                return null;
            IntakeManifoldPressureObdResult mObdResult = new IntakeManifoldPressureObdResult(temp,
                    isImperial);
            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getMetricUnit());
        } else if (_content.contains(commandMark.THROTTLE_POS.getValue())) {// throttle position
            temp = getSplitData(_content, commandMark.THROTTLE_POS.getValue());
            if (temp == null)
                return null;
            ThrottlePositionObdResult mObdResult = new ThrottlePositionObdResult(temp);

            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getValue());
        } else if (_content.contains(commandMark.ENGINE_LOAD.getValue())) {// engine load
            temp = getSplitData(_content, commandMark.ENGINE_LOAD.getValue());
            if (temp == null)
                return null;
            EngineLoadObdResult mObdResult = new EngineLoadObdResult(temp);

            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getValue());
        } else if (_content.contains(commandMark.VOLTAGE.getValue())) {// voltage
            temp = getSplitData(_content, commandMark.VOLTAGE.getValue());
            if (temp == null)
                return null;
            VoltageObdResult mObdResult = new VoltageObdResult(temp);

            mObdReadResult = new ObdReadResult();
            mObdReadResult.setName(mObdResult.getName());
            mObdReadResult.setResult(mObdResult.getFormattedResult());
            mObdReadResult.setValue(mObdResult.getValue());
            mObdReadResult.setObdValueTypes("0x4142");
        }
        return mObdReadResult;
    }

    private ReadOBD() {
    }

    /**
     * A pass already waiting in read() for '>' finishes before the flag is checked again. When a
     * listener is set, each pass that ends without an exception makes exactly one listener call.
     */
    public void readResult(InputStream in) throws IOException, InterruptedException {

        // Caps the back-to-back polls of available() per pass: num reaches 11 on the last poll, so
        // available() is called at most 11 times, with no wait between calls.
        int len = 10;
        while (_isRunning.get()) {
            StringBuilder res = new StringBuilder();
            byte b;
            int i = 0;
            int num = 0;
            // poll a limited number of times for available data
            while (i == 0) {
                num++;
                i = in.available();
                if (num > len)
                    break;
            }
            // When every poll saw 0, res stays empty, getCommandJob finds no marker in the empty
            // string, and the listener gets onNoData.
            if (i != 0) {
                // Reads up to the adapter's '>' prompt, which is not kept. read() returning -1 at
                // end of stream ends the pass with an IOException.
                int r;
                while ((r = in.read()) != '>') {
                    if (r == -1)
                        throw new IOException("end of stream");
                    b = (byte) r;
                    char c = (char) b;
                    // if character is not blank or read character is not null
                    if (c != ' ' && b != 0)
                        res.append(c);
                }
                Log.e("ttt", "read -> " + res.toString().trim());
            } else {
                Log.e("ttt", "read -> " + "null");
            }

            if (mOnReadListener != null) {
                // Spaces and nulls are already gone, so a reply such as "41 0D 3C" arrives here as
                // "410D3C" once line breaks are removed.
                String _content = res.toString().replaceAll("\r|\n", "");
                Log.e("ttt", "rawData -> " + _content);

                ObdReadResult temp = getCommandJob(_content);
                if (temp != null) {
                    mOnReadListener.onRead(temp);
                } else {

                    mOnReadListener.onNoData();
                }
            }

            // A short pause between passes; an interrupt during it ends the loop with
            // InterruptedException.
            Thread.sleep(1);
        }
    }

    /**
     * Only sets state, and the reading itself happens in readResult, which must be called after
     * this.
     */
    public void start() {
        if (mContext != null) {
            isImperial = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                    "imperial_units_preference", false);
        }
        _isRunning.set(true);
    }

    /**
     * Only clears the flag: readResult leaves after its current pass, and the stream is not closed
     * here.
     */
    public void stop() {
        _isRunning.set(false);
    }
}
