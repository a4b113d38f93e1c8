/*
 * An empty abstract base type with no members, state or behavior.
 */
package brirorio.helpermax.mvp.view;

public abstract class IBaseView {
}
