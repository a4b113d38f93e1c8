/*
 * Integer message codes, with NONE at 0 and ALL at 99, above the single real code.
 */
package brirorio.wvp.messages;

public class _MessageTypes {
	public final static int NONE = 0;
	public final static int GETWVPENGIN = 1;
	public final static int ALL = 99;
}
