/*
 * Serializes XML-bodied messages with XStream. toBytes writes an object with its root element
 * named after the class's Description method. The static fromBytes reverses this: classXml renames
 * that root element to the full class name so XStream can resolve the class, and a shared, lazily
 * built XStream parses the result. Every subclass must carry the Description annotation.
 */
package brirorio.wvp.messages40;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import brirorio.helpermax.util.tools.XmlConverter;
import brirorio.helpermax.util.tools.annotation.Description;

public abstract class WvpXmlMessage extends WvpMessage {
    private final static String TAG = WvpXmlMessage.class.getSimpleName();

    public WvpXmlMessage(int messageType) {
        super(messageType);
    }

    /**
     * Created on the first fromBytes call and reused afterwards; it is only touched inside
     * synchronized static methods.
     */
    private static XStream xstream = null;
    /**
     * Classes whose XmlConverter is already registered on xstream; Set.add returns false for a
     * repeat, so each converter is registered once.
     */
    private static final Set<Class<?>> registeredTypes = new HashSet<>();

    /**
     * Overloads rather than overrides WvpMessage.fromBytes. The parser permits no type by default,
     * then allows null, primitives, arrays, the Collection and Map hierarchies, String and classes
     * matching brirorio.**. Returns null only when an IOException is caught; XStream's runtime
     * exceptions, and a ClassCastException when the root resolves to another class, propagate.
     */
    public static synchronized <T extends WvpXmlMessage> T fromBytes(Class<T> classType, byte[] buffer) {

        T result = null;
        try {
            ByteArrayInputStream input = new ByteArrayInputStream(buffer);
            if (xstream == null) {
                xstream = new XStream();
                xstream.addPermission(NoTypePermission.NONE);
                xstream.addPermission(NullPermission.NULL);
                xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
                xstream.addPermission(ArrayTypePermission.ARRAYS);
                xstream.allowTypeHierarchy(Collection.class);
                xstream.allowTypeHierarchy(Map.class);
                xstream.allowTypes(new Class[]{String.class});
                xstream.allowTypesByWildcard(new String[]{"brirorio.**"});
            }
            if (registeredTypes.add(classType)) {
                xstream.registerConverter(new XmlConverter(classType));
            }
            String xml = classXml(classType, buffer);
            result = classType.cast(xstream.fromXML(xml));

            input.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return result;
    }

    // 将报文根节点名替换为完整类名
    private synchronized static String classXml(Class<? extends WvpXmlMessage> classType, byte[] buffer) {
        Description annotation = classType.getAnnotation(Description.class);
        String method = annotation.method();

        String strXml = new String(buffer);

        String fullClassName = classType.getName();

        strXml = strXml.substring(strXml.indexOf(method) + method.length());

        strXml = "<" + fullClassName + strXml;

        // The closing tag of the root element is renamed as well.
        String closeTag = "</" + method;
        int tail = strXml.lastIndexOf(closeTag);
        if (tail >= 0) {
            strXml = strXml.substring(0, tail) + "</" + fullClassName + strXml.substring(tail + closeTag.length());
        }

        return strXml;
    }

    @Override
    public byte[] toBytes() {
        byte[] result = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // A fresh XStream per call, separate from the shared parsing instance, so the alias
            // set here never affects fromBytes. The alias makes the root element the method name,
            // the reverse of classXml. The result is null if an IOException is caught.
            XStream xstream = new XStream();
            xstream.registerConverter(new XmlConverter(getClass()));
            Description annotation = getClass().getAnnotation(Description.class);
            String methodName = annotation.method();

            xstream.alias(methodName, getClass());
            xstream.toXML(this, output);
            result = output.toByteArray();
            output.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return result;
    }

}
