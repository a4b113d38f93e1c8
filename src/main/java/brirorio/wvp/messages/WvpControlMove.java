/*
 * Declares the movement control message, an XML message of type 401 that is addressed to one
 * device through targetID. OldWvpMessageHelper's type switch has no case for 401, so it returns
 * null for received bodies of this type.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * WVP控制移动。
 *
 */
@Description(method="WvpControlMove")
public class WvpControlMove extends WvpXmlMessage {

	public WvpControlMove() {
		super(401);
	}

	/**
	 * 命令发送目标ID，为终端设备的唯一标识。
	 */
	@Fields(name="TargetID",type="String")
	public String targetID;
	/**
	 * 命令移动参数。
	 */
	@Fields(name="Param",type="String")
	public String param;
	
	/**
	 * 命令返回的匹配标签，同一标签的命令请求和返回将被OZF库匹配，该标签也将被发送到端设备。
	 */
	@Fields(name="Tag",type="String",value="")
	public String tag;
	
	/**
	 * WVP控制移动类型。
	 */
	@Fields(name="MoveType",type="String")
	public String moveType;
}
