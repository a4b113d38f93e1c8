// Stand-in for the AR engine's no-argument callback.
package cn.easyar;

public interface FunctorOfVoid {
    void invoke();
}
