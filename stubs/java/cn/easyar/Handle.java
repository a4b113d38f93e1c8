// Stand-in helper: the AR engine's objects are released with dispose(); the stand-in's objects hold
// nothing native, so by default there is nothing to release.
package cn.easyar;

abstract class Handle {
    public void dispose() {
    }
}
