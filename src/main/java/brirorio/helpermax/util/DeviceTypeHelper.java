package brirorio.helpermax.util;

/**
 * Classifies integer device-type codes, treating 4 through 10 inclusive as living camera, and
 * finds the first matching or non-matching code in an array. String forms go through
 * Integer.parseInt, so a non-numeric element throws NumberFormatException. 999 is returned when no
 * element qualifies.
 */
public class DeviceTypeHelper {

    public static boolean isTypeLivingCamera(int type) {
        // For example, 3 and 11 return false, while 4 and 10 return true.
        if (type == 4
                || type == 5
                || type == 6
                || type == 7
                || type == 8
                || type == 9
                || type == 10)
            return true;

        return false;
    }

    public static boolean isTypeLivingCamera(String type) {
        int t = Integer.parseInt(type);
        return isTypeLivingCamera(t);
    }

    public static boolean containsLivingCamera(int[] devs) {
        for (int t : devs) {
            if (isTypeLivingCamera(t))
                return true;
        }
        return false;
    }

    public static boolean containsLivingCamera(String[] devs) {
        for (String t : devs) {
            if (isTypeLivingCamera(t))
                return true;
        }
        return false;
    }

    public static int getLivingCameraType(String[] devs) {
        for (String t : devs) {
            if (isTypeLivingCamera(t)) {
                return Integer.parseInt(t);
            }
        }
        // Returned for an empty array or when no element is a living-camera code.
        return 999;
    }

    /**
     * For example, {"5","2"} returns 2 and {"5","6"} returns 999.
     */
    public static int getTypeExceptLivingCamera(String[] devs) {
        for (String t : devs) {
            if (!isTypeLivingCamera(t)) {
                return Integer.parseInt(t);
            }
        }
        return 999;
    }

}
