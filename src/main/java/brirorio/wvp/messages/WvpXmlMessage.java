/*
 * Base class for XML-encoded messages: each subclass passes its type code up to WvpMessage and
 * names its XML root with @Description(method). toBytes writes an instance with XStream and
 * aliases the class to that root name. fromBytes reverses this: classXml first renames the root
 * tags to the fully qualified class name, then XStream parses the text. Both directions register
 * an XmlConverter for the concrete class.
 */
package brirorio.wvp.messages;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import brirorio.helpermax.util.tools.XmlConverter;
import brirorio.helpermax.util.tools.annotation.Description;

public abstract class WvpXmlMessage extends WvpMessage {
	public WvpXmlMessage(int messageType) {
		super(messageType);
	}
	
	/**
	 * Parses with a new XStream that first denies every type, then allows null, primitives, String
	 * and the given class; it returns null if an IOException is caught.
	 */
	public static Object fromBytes(Class<? extends WvpXmlMessage> classType, byte[] buffer) {
		WvpXmlMessage result = null;
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(buffer);
			XStream xstream = new XStream();
			xstream.addPermission(NoTypePermission.NONE);
			xstream.addPermission(NullPermission.NULL);
			xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xstream.allowTypes(new Class[] { classType, String.class });
			xstream.registerConverter(new XmlConverter(classType));
			result = (WvpXmlMessage) xstream.fromXML(classXml(classType, buffer));
			input.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Replaces the text up to and including the first occurrence of the Description name with "<"
	 * plus the full class name. For example, "<WvpUserLoginRequest>..." becomes
	 * "<brirorio.wvp.messages.WvpUserLoginRequest>...".
	 */
	private static String classXml(Class<? extends WvpXmlMessage> classType, byte[] buffer) {
		Description d = classType.getAnnotation(Description.class);
		String xmlHead = d.method();
		
		String strXml = new String(buffer);
		String fullClassName = classType.getName();
		// Everything before the first match of the root name, such as an XML declaration, is
		// dropped together with it.
		strXml = strXml.substring(strXml.indexOf(xmlHead) + xmlHead.length());
		// The closing tag of the root element is renamed as well.
		String closeTag = "</" + xmlHead;
		// lastIndexOf finds the outermost closing tag; if there is none, the text is left
		// unchanged.
		int tail = strXml.lastIndexOf(closeTag);
		if (tail >= 0) {
			strXml = strXml.substring(0, tail) + "</" + fullClassName + strXml.substring(tail + closeTag.length());
		}
		
		return "<" + fullClassName + strXml;
	}

	@Override
	public byte[] toBytes() {
		byte[] result = null;
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			XStream xstream = new XStream();
			xstream.registerConverter(new XmlConverter(getClass()));
			// Through the alias, the root is written as the Description name rather than the full
			// class name, which is why classXml has to map it back when parsing.
			String methodName = ((Description)getClass().getAnnotation(Description.class)).method();
			xstream.alias(methodName, getClass());
			xstream.toXML(this, output);
			result = output.toByteArray();
			output.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
