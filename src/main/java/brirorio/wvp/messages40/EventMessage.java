/*
 * Carries an event with an event ID, an integer event type, a sender ID, display text, a tag and a
 * creation time kept as a string; it is built with base code 11 and decoded by the generic base
 * parser.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 事件消息
 */
@Description(method = "EVENT")
public class EventMessage extends WvpXmlMessage {

	public EventMessage() {
		super(11);
	}
	
	@Fields(name = "ID", type = "String")
	public String ID; // 事件ID。WVP平台产生的唯一信息

	@Fields(name = "ET", type = "int")
	public int eventType; // EventTypeEnum：事件类型

	@Fields(name = "SID", type = "String")
	public String sourceID; //此字段消息发送者，用户Id，在WVP平台内，标记此信息为谁发送

	@Fields(name = "C", type = "String")
	public String content; // 事件对应的显示文本

	/**
	 * Keyed TAG rather than T, so it does not share the short tag key that most other messages
	 * use.
	 */
	@Fields(name = "TAG", type = "String")
	public String tag; // 消息标记

	@Fields(name = "CT", type = "String")
	public String createTime; // 时间戳（datatime）。EventCenter的创建时间
	
	
	public static EventMessage Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(EventMessage.class, bodyBuffer);
	}
}
