package brirorio.helpermax.util.tools.annotation;

/**
 * Base of every WVP message; the messages describe themselves with {@link Description} and
 * {@link Fields}.
 */
public abstract class BasicType {
}
