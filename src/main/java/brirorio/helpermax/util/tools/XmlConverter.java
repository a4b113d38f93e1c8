package brirorio.helpermax.util.tools;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * XStream converter of one message class: each field marked with {@link Fields} is an attribute
 * of the root element, named by the annotation and read by the Java type of the field.
 */
public class XmlConverter implements Converter {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final Class<?> messageClass;

    public XmlConverter(Class<?> messageClass) {
        this.messageClass = messageClass;
    }

    @Override
    public boolean canConvert(Class type) {
        return type == messageClass;
    }

    /** The annotated instance fields, super classes first, each XML name once. */
    private List<Field> annotatedFields() {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = messageClass; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        List<Field> result = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Fields annotation = field.getAnnotation(Fields.class);
                if (annotation == null || Modifier.isStatic(field.getModifiers())
                        || !names.add(annotation.name())) {
                    continue;
                }
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        try {
            for (Field field : annotatedFields()) {
                Object value = field.get(source);
                if (value != null) {
                    writer.addAttribute(field.getAnnotation(Fields.class).name(), format(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        try {
            Object result = messageClass.getDeclaredConstructor().newInstance();
            for (Field field : annotatedFields()) {
                String text = reader.getAttribute(field.getAnnotation(Fields.class).name());
                if (text != null && (!text.isEmpty() || field.getType() == String.class)) {
                    field.set(result, parse(field.getType(), text));
                }
            }
            return result;
        } catch (ReflectiveOperationException | ParseException | IllegalArgumentException e) {
            throw new ConversionException(e);
        }
    }

    private static String format(Object value) {
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) value);
        }
        return String.valueOf(value);
    }

    private static Object parse(Class<?> type, String text) throws ParseException {
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text.trim());
        } else if (type == short.class || type == Short.class) {
            return Short.parseShort(text.trim());
        } else if (type == byte.class || type == Byte.class) {
            return Byte.parseByte(text.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text.trim());
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text.trim());
        } else if (type == byte[].class) {
            return Base64.getDecoder().decode(text.trim());
        } else if (type == Date.class) {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text.trim());
        }
        throw new IllegalArgumentException("unsupported field type " + type);
    }
}
