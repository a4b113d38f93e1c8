/*
 * Routed message request naming sender, target, content and service address. Each new instance
 * stamps createTime with the current local time, and Create decodes a body buffer through the
 * inherited fromBytes.
 */
package brirorio.wvp.messages40;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.text.SimpleDateFormat;
import java.util.Date;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "RM")
public class RouteMessageRequest extends WvpXmlMessage {
	
	public RouteMessageRequest() {
		super(1041);
		// One static formatter is shared by all instances and threads, and SimpleDateFormat is not
		// thread-safe, so formatting runs under its lock. Replacing the space gives the form
		// yyyy-MM-ddTHH:mm:ss.
		synchronized (m_Formater) {
			this.createTime=m_Formater.format(new Date()).replace(' ', 'T');
		}
	}
	
	@Fields(name="ID",type="String")
	public String ID;
	
	@Fields(name="C",type="String")
	public String content;
	
	@Fields(name="CT",type="String")
	public String createTime;
	
	@Fields(name="P",type="String")
	public String param;
	
	@Fields(name="RMT",type="int")
	public int routeMessageType;
	
	@Fields(name="SA",type="String")
	public String serviceAddress;
	
	@Fields(name="SID",type="String")
	public String senderID;
	
	@Fields(name="SN",type="String")
	public String senderName;
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="TDT",type="int")
	public int targetDeviceType;
	
	@Fields(name="TID",type="String")
	public String targetID;
	
	@Fields(name="TT",type="int")
	public int targetType;
	
	/**
	 * XStreamOmitField tells XStream to leave this formatter out of the serialized message.
	 */
	@XStreamOmitField
	private static SimpleDateFormat m_Formater=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	

	public static RouteMessageRequest Create(byte[] bodyBuffer) {
		RouteMessageRequest result=(RouteMessageRequest)RouteMessageRequest.fromBytes(RouteMessageRequest.class, bodyBuffer);
		return result;
	}
}
