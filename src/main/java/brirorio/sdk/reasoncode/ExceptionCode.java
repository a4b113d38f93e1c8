package brirorio.sdk.reasoncode;

public class ExceptionCode {

     //登入失败异常代码
    public static final int LoginException = 2001;  //登入失败代码

    /**
     * The 2000-range codes are raised from exceptions, separate from ResultCode values.
     */
    public static final   int IintQttExceptionErrorKey = 2002;  //qtt 网络初始异常 检测so与jar版本是否匹配

}
