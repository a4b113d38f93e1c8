/*
 * Declares the control command, an XML message of type 403. OldWvpMessageHelper maps received type
 * 403 bodies to this class through WvpXmlMessage.fromBytes, which fills command, param and tag
 * from their @Fields names.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/***
 * WVP控制命令。
 *
 */
@Description(method = "WvpControlCommand")
public class WvpControlCommand extends WvpXmlMessage {

	public WvpControlCommand() {
		super(403);
	}

	/**
	 * 用户自定义命令。
	 */
	@Fields(name = "Command", type = "String")
	public String command;

	/**
	 * 命令参数。
	 */
	@Fields(name = "Param", type = "String")
	public String param;
	
	/**
	 * 命令返回的匹配标签，同一标签的命令请求和返回将被OZF库匹配，该标签也将被发送到端设备。
	 */
	@Fields(name = "Tag", type = "String")
	public String tag;
}
