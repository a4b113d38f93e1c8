/*
 * String labels for link outcomes and states, from None through Connecting, plus All. The int
 * codes in _LinkResults have no entry for Disconnected or Connecting.
 */
package brirorio.wvp.messages;

public class _LinkResultTypes {
	public static String NONE = "None";
	public static String TIMEOUT = "Timeout";
	public static String LINEBUSY = "LineBusy";
	public static String REFUSE = "Refuse";
	public static String OFFLINE = "Offline";
	public static String CONNECTED = "Connected";
	public static String DISCONNECTED = "Disconnected";
	public static String CONNECTING = "Connecting";
	public static String ALL = "All";
}
