/*
 * Declares the page-info message, an XML message of type 1025 with method name SPI, whose public
 * fields are paired by @Fields with short names and type strings.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method="SPI")
public class SfpxPageInfo extends WvpXmlMessage {
	public SfpxPageInfo() {
		super(1025);
	}

	@Fields(name="ST", type="String")
	public String speakText;
	
	@Fields(name="TC", type="String")
	public String textContent;
	
	@Fields(name="GroupName", type="String")
	public String groupName;
	
	@Fields(name="DF", type="int")
	public int dataFormat;
	
	@Fields(name="T", type="String")
	public String tag;
	
	@Fields(name="PI", type="int")
	public int pageIndex;
}
