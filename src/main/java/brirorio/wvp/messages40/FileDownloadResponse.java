/*
 * Replies to a download request by describing the file: size, storage category, extension, owner
 * and file ID. It also gives the offset and block size for the transfer, a result code and the
 * tag, and is built with base code 1086.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 文件下载响应 <<--- 服务器
 */
@Description(method = "FDR")
public class FileDownloadResponse extends WvpXmlMessage {
	@Fields(name = "FS", type = "long")
	public long fileSize; // 文件大小

	@Fields(name = "SC", type = "int")
	public int storageCategory; // 存储分类，参考CallSession.StorageCategory

	/**
	 * With an MS of 256000, valid starting offsets are 0, 256000, 512000 and so on.
	 */
	@Fields(name = "SO", type = "long")
	public long startOffset; // 起始值，也就是第一个要传输的数据块的字节值，从0开始，每个要传输的数据块的起始值要是maxStreamBlockSize值的倍数

	@Fields(name = "EN", type = "String")
	public String extensionName; // 文件后缀名

	@Fields(name = "FID", type = "String")
	public String fileID; // 文件标识，WVP内唯一值

	@Fields(name = "OID", type = "String")
	public String ownerID; // 所属者User

	@Fields(name = "MS", type = "int")
	public int maxStreamBlockSize; // 单块数据最大尺寸，字节为单位

	@Fields(name = "R", type = "int")
	public String resultCode; // 响应代码，参考代码定义表

	@Fields(name = "T", type = "String")
	public String tag; // 消息标记（可选）

	public FileDownloadResponse() {
		super(1086);
	}
	
	public static FileDownloadResponse Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(FileDownloadResponse.class, bodyBuffer);
	}

}
