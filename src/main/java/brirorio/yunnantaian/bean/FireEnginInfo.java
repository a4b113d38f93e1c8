package brirorio.yunnantaian.bean;

/**
 * Answer of the fire alarm controller query: what the controller (fire engine) has connected.
 */
public class FireEnginInfo {
    private boolean success;
    private String message;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int circuitCout;
        private int alarmLinkCount;
        private int fireIndicatingPanel;
        private int handPanel;
        private int multiWire;
        private int broadcastingPanel;
        private int phonePanel;
        /** Whether a colour monitor is installed, as the server words it. */
        private String crtmonitor;
        /** Whether the GST network is installed, as the server words it. */
        private String gstnetwork;

        public int getCircuitCout() {
            return circuitCout;
        }

        public void setCircuitCout(int circuitCout) {
            this.circuitCout = circuitCout;
        }

        public int getAlarmLinkCount() {
            return alarmLinkCount;
        }

        public void setAlarmLinkCount(int alarmLinkCount) {
            this.alarmLinkCount = alarmLinkCount;
        }

        public int getFireIndicatingPanel() {
            return fireIndicatingPanel;
        }

        public void setFireIndicatingPanel(int fireIndicatingPanel) {
            this.fireIndicatingPanel = fireIndicatingPanel;
        }

        public int getHandPanel() {
            return handPanel;
        }

        public void setHandPanel(int handPanel) {
            this.handPanel = handPanel;
        }

        public int getMultiWire() {
            return multiWire;
        }

        public void setMultiWire(int multiWire) {
            this.multiWire = multiWire;
        }

        public int getBroadcastingPanel() {
            return broadcastingPanel;
        }

        public void setBroadcastingPanel(int broadcastingPanel) {
            this.broadcastingPanel = broadcastingPanel;
        }

        public int getPhonePanel() {
            return phonePanel;
        }

        public void setPhonePanel(int phonePanel) {
            this.phonePanel = phonePanel;
        }

        public String getCrtmonitor() {
            return crtmonitor;
        }

        public void setCrtmonitor(String crtmonitor) {
            this.crtmonitor = crtmonitor;
        }

        public String getGstnetwork() {
            return gstnetwork;
        }

        public void setGstnetwork(String gstnetwork) {
            this.gstnetwork = gstnetwork;
        }
    }
}
