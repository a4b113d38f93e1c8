/*
 * String names for six move directions (left, right, down, up, back, forward), plus None and All.
 */
package brirorio.wvp.messages;

public class _MoveTypes {
	public final static String None = "None";
	public final static String All = "All";
	public final static String Left = "Left";
	public final static String Right = "Right";
	public final static String Down = "Down";
	public final static String Up = "Up";
	public final static String Back = "Back";
	public final static String Forward = "Forward";
}
