// Stand-in for the AR engine's per-filter result in an output frame.
package cn.easyar;

public abstract class FrameFilterResult extends Handle {
}
