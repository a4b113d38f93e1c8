// Stand-in for the AR engine's target load/unload callback.
package cn.easyar;

public interface FunctorOfVoidFromTargetAndBool {
    void invoke(Target target, boolean status);
}
