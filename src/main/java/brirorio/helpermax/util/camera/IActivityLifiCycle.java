/*
 * Callbacks for surface creation and destruction and for the screen starting and stopping.
 */
package brirorio.helpermax.util.camera;

public interface  IActivityLifiCycle {
    //摄像被初始化
     void   onSurfaceCreated();
     void   onSurfaceDestoryed();
    //界面被打开
     void   onStart();
    //界面被关闭
     void   onStop();
}
