/*
 * Replies to an upload request with the storage category, maximum block size, file ID, starting
 * offset, a result code and the tag; it is built with base code 1084.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 文件上传响应 <<--- 服务器
 * {"SC":"0","MS":"256000","R":"1","T":"TAG","FID":"FID","SO":"0"}
 */
@Description(method = "FUR")
public class FileUploadResponse extends WvpXmlMessage {

	@Fields(name = "SC", type = "int")
	public int storageCategory; // 存储分类，参考CallSession.StorageCategory

	@Fields(name = "MS", type = "int")
	public int maxStreamBlockSize; // 单块数据最大尺寸，字节为单位

	@Fields(name = "FID", type = "String")
	public String fileID; // 文件标识

	/**
	 * Must be a multiple of MS, for example 512000 when MS is 256000.
	 */
	@Fields(name = "SO", type = "long")
	public long startOffset; // 起始值，也就是第一个要传输的数据块的字节值，从0开始，每个要传输的数据块的起始值要是maxStreamBlockSize值的倍数

	@Fields(name = "R", type = "int")
	public int resultCode; // 响应代码，参考代码定义表

	@Fields(name = "T", type = "String")
	public String tag; // 消息标记（可选）
	
	public FileUploadResponse() {
		super(1084);
	}
	
	public static FileUploadResponse Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(FileUploadResponse.class, bodyBuffer);
	}

}
