/*
 * Integer codes for link outcomes from 0 to 5, with ALL set to 0xFFFF (65535), well outside that
 * range.
 */
package brirorio.wvp.messages;

public class _LinkResults {
	public final static int NONE = 0;
	public final static int TIMEOUT = 1;
	public final static int LINEBUSY = 2;
	public final static int REFUSE = 3;
	public final static int OFFLINE = 4;
	public final static int CONNECTED = 5;
	public final static int ALL = 0xFFFF;
}
