/*
 * Text message with type code 205 whose fields are serialized as the XML elements named in
 * @Fields; ConvertToWvpMessage rebuilds it through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.text.SimpleDateFormat;
import java.util.Date;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 文本消息<WvpDataText> <Text Type="String">消息文本</Text> <WriterID Type="String">录制用户ID</WriterID>
 * <WriterDisplayName Type="String">录制用户显示名称</WriterDisplayName> <TargetID
 * Type="String">对象ID</TargetID> <CreateTime Type="String">创建时间</CreateTime> <Tag
 * Type="String">标签</Tag> </WvpDataText>
 */
@Description(method = "WvpDataText")
public class WvpDataText extends WvpXmlMessage {

	@XStreamOmitField
	private static SimpleDateFormat m_Formater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Fields(name = "WriterID", type = "String")
	public String writerID = "";
	/**
	 * Starts null, unlike the other string fields, which start empty.
	 */
	@Fields(name = "WriterDisplayName", type = "String")
	public String writerDisplayName;
	@Fields(name = "TargetID", type = "String")
	public String targetID = "";
	@Fields(name = "Text", type = "String")
	public String text = "";
	/**
	 * Set when the object is created, with the space swapped for 'T', which gives the form
	 * yyyy-MM-ddTHH:mm:ss.
	 */
	@Fields(name = "CreateTime", type = "String")
	public String createTime = m_Formater.format(new Date()).replace(' ', 'T');
	@Fields(name = "Tag", type = "String")
	public String tag = "";

	public WvpDataText() {
		super(205);
	}
}
