/*
 * String state labels: presence values (Online, Offline, OnlineRecording), three others (Info,
 * Warning, Important), plus None and Custom.
 */
package brirorio.wvp.messages;

public class _StateTypes {
	public final static String None = "None";
	public final static String Custom = "Custom";
	public final static String Online = "Online";
	public final static String Offline = "Offline";
	public final static String OnlineRecording = "OnlineRecording";
	public final static String Info = "Info";
	public final static String Warning = "Warning";
	public final static String Important = "Important";
}
