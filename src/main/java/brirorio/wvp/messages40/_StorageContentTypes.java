package brirorio.wvp.messages40;

/**
 * 存储内容类型
 */
public class _StorageContentTypes
{
    /**
     * 存储主要文件
     */
    public static final int MainFile = 0;
    /**
     * 存储次级文件
     */
    public static final int SubFile = 1;
    /**
     * 优先存储主要文件
     */
    public static final int MainOrSubFile = 2;
    /**
     * 优先存储次级文件
     */
    public static final int SubOrMainFile = 3;
}
