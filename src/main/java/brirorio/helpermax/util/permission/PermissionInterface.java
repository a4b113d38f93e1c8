/*
 * Callback contract for a runtime permission request: the implementer supplies the permissions and
 * the request code, then is told whether the request succeeded or failed.
 */
package brirorio.helpermax.util.permission;

public interface PermissionInterface {

    //权限请求的成功或失败回调方法，用于自行进行其他处理
    //申请权限成功
    void requestPermissionsSuccess();

    //申请权限失败
    void requestPermissionsFail();

    //申请权限的请求码
    int getPermissionsRequestCode();

    //需要申请的权限，这里返回一个string数组。
    String[] getPermissions();

}
