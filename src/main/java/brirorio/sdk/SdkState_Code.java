/*
 * Public static integer status codes, 100000 through 100005, with no behavior; each value appears
 * once.
 */
package brirorio.sdk;

public class SdkState_Code {
      public static final int getGroupCountScuesse = 100001;
      public static final int getLoginStateNo = 100002;
      public static final int ResponseStateNo = 100003;
      public static final int LoginScuesse = 100000;
      public static final int UserInfoScuesse = 100004;
      public static final int UserInfonError = 100005;
}
