/*
 * User group record with tag, ID, name, description and creation time, all held as strings; Create
 * decodes a body buffer through the inherited fromBytes. Unlike RouteMessageRequest, its
 * constructor leaves createTime unset.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "UGIM")
public class UserGroupInfoMessage extends WvpXmlMessage {

	public UserGroupInfoMessage() {
		super(16);
	}
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="ID",type="String")
	public String id;
	
	@Fields(name="N",type="String")
	public String name;
	
	@Fields(name="D",type="String")
	public String description;
	
	@Fields(name="CT",type="String")
	public String createTime;
	
	public static UserGroupInfoMessage Create(byte[] bodyBuffer) {
		UserGroupInfoMessage result=(UserGroupInfoMessage)UserGroupInfoMessage.fromBytes(UserGroupInfoMessage.class, bodyBuffer);
		return result;
	}
}
