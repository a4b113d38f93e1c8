/*
 * Derives a short vendor tag from the "Hardware" line of /proc/cpuinfo. getCpuName returns the
 * text after that line's first colon, and getCpuSimpleName lowercases it and maps it to one of the
 * AVC_* strings.
 */
package brirorio.helpermax.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuNameHelper {

    public static final String AVC_QUALCOMM = "qcom";
    public static final String AVC_MTK = "mt";
    public static final String AVC_EXYNOS = "exynos";
    public static final String AVC_KIRIN = "hisi";

    public static final String TYPE_QUALCOMM = "qualcom";
    public static final String TYPE_MTK = "mt";
    public static final String TYPE_EXYNOS = "exynos";
    public static final String TYPE_KIRIN = "kirin";

    public static String getCpuSimpleName() {
        if (getCpuName() == null)
            return null;

        // getCpuName() runs again here, so the file is read twice. Tests run in order and the
        // first match wins: a name containing both "exynos" and "mt" yields "exynos". No match
        // returns null.
        String cpuName = getCpuName().toLowerCase();
        String avc = null;
        if (cpuName.contains(TYPE_QUALCOMM)) {
            avc = AVC_QUALCOMM;
        } else if (cpuName.contains(TYPE_EXYNOS)) {
            avc = AVC_EXYNOS;
        } else if (cpuName.contains(TYPE_KIRIN)) {
            avc = AVC_KIRIN;
        } else if (cpuName.contains(TYPE_MTK)) {
            avc = AVC_MTK;
        }
        return avc;
    }

    public static String getCpuName() {
        String str = "/proc/cpuinfo";

        try {
            FileReader fr = new FileReader(str);
            BufferedReader localBufferedReader = new BufferedReader(fr);
            String line;
            while ((line = localBufferedReader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    // Returns the raw text between the first and second colon, untrimmed. For
                    // example, "Hardware : Xyz" gives " Xyz".
                    return line.split(":")[1];
                }
            }
            localBufferedReader.close();
        } catch (IOException e) {
        }
        // Reached when no line contains "Hardware" or when reading throws IOException.
        return null;
    }
}
