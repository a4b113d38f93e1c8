/*
 * Integer codes that name a device's operating system type.
 */
package brirorio.wvp.messages40;

/**
 * 操作系统类型
 */
public class _OSTypes
{
    /**
     * An int field left unset defaults to 0, which matches this code.
     */
    public static final int Unknow = 0;
    public static final int Android = 1;
    public static final int iOS = 2;
    public static final int Windows = 3;
}
