/*
 * Reply to a set favorites request, with a result code and a tag; Create decodes a body buffer
 * into it through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "SFR")
public class SetFavoritesResponse extends WvpXmlMessage {

	public SetFavoritesResponse() {
		super(1112);
	}
	
	@Fields(name="R",type="int")
	public int resultCode;
	
	@Fields(name="T",type="String")
	public String tag;
	
	public static SetFavoritesResponse Create(byte[] bodyBuffer) {
		SetFavoritesResponse result=(SetFavoritesResponse)SetFavoritesResponse.fromBytes(SetFavoritesResponse.class, bodyBuffer);
		return result;
	}
}
