/*
 * XML request with type code 1017 carrying source and target IDs as ints; the @Fields annotations
 * here give no type attribute.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpDislinkRequest")
public class WvpDislinkRequest extends WvpXmlMessage {

	@Fields(name = "SourceID")
	public int sourceID;
	@Fields(name = "TargetID")
	public int targetID;

	public WvpDislinkRequest() {
		super(1017);
	}
}
