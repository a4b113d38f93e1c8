/*
 * User record holding an ID, login and display names, title, description, online flag, online
 * device types, level, sort index and tag. Create decodes a body buffer into it through the
 * inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "UIM")
public class UserInfoMessage extends WvpXmlMessage {

	
	public UserInfoMessage() {
		super(15);
		// Level starts at 1000 instead of the int default of 0, so a newly built record keeps that
		// level until it is set.
		this.level = 1000;
	}
	
	@Fields(name="ID",type="String")
	public String ID;
	
	@Fields(name="IO",type="boolean")
	public boolean isOnline;
	
	@Fields(name="L",type="int")
	public int level;

	@Fields(name="ODT",type="String")
	public String onlineDeviceTypes;
	
	@Fields(name="D",type="String")
	public String description;
	
	@Fields(name="DN",type="String")
	public String displayName;
	
	@Fields(name="SI",type="int")
	public int sortIndex;
	
	@Fields(name="TIT",type="String")
	public String title;
	
	@Fields(name="LN",type="String")
	public String loginName;
	
	@Fields(name="T",type="String")
	public String tag;
	
	
	public static UserInfoMessage Create(byte[] bodyBuffer) {
		UserInfoMessage userInfo=(UserInfoMessage)UserInfoMessage.fromBytes(UserInfoMessage.class, bodyBuffer);
		return userInfo;
	}
}
