/*
 * Asks to download a file, naming the file ID, the content type, a starting byte offset and the
 * largest block size per stream chunk; it is built with base code 1085.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 文件下载请求 <<--- 服务器
 * {"T":"T","CT":0,"FID":"FID","SO":0,"MS":0}
 */
@Description(method = "FD")
public class FileDownloadRequest extends WvpXmlMessage {

	public FileDownloadRequest() {
		super(1085);
	}

	@Fields(name = "FID", type = "String")
	public String fileID; // 文件ID

	@Fields(name = "CT", type = "int")
	public int contentType; // 文件类型，参考CallSession.ContentType

	/**
	 * A long, so offsets past about 2 GB fit, while MS stays an int.
	 */
	@Fields(name = "SO", type = "long")
	public long startOffset; // 起始值

	@Fields(name = "MS", type = "int")
	public int maxStreamBlockSize; // 单块数据最大尺寸

	@Fields(name = "T", type = "String")
	public String tag; // 消息标记（可选）


	public static FileDownloadRequest Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(FileDownloadRequest.class, bodyBuffer);
	}

}
