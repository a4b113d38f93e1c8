/*
 * Request to set a user's favorites, carrying the favorites ID list as one string, the user ID, a
 * tag and a set mode; Create decodes a body buffer through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "SF")
public class SetFavoritesRequest extends WvpXmlMessage{

	public SetFavoritesRequest() {
		super(1111);
	}
		
	@Fields(name="FID",type="String")
	public String favoritesIDList;
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="UID",type="String")
	public String userID;
	
	@Fields(name="SM",type="int")
	public int setMode;
	
	public static SetFavoritesRequest Create(byte[] bodyBuffer) {
		SetFavoritesRequest result=(SetFavoritesRequest)SetFavoritesRequest.fromBytes(SetFavoritesRequest.class, bodyBuffer);
		return result;
	}
}
