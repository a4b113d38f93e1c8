/*
 * Asks to upload a file, describing it by ID, extension, size, creator and owner IDs and storage
 * category, together with the tag; it is built with base code 1083.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 文件上传请求 <<--- 服务器
 */
@Description(method = "FU")
public class FileUploadRequest extends WvpXmlMessage {
	@Fields(name = "FID", type = "String")
	public String fileID; // 文档代码 MD5 生成唯一的不重复处理的标志

	@Fields(name = "EN", type = "String")
	public String extensionName; // 文档后缀名

	/**
	 * A long, so files larger than about 2 GB can be stated.
	 */
	@Fields(name = "FS", type = "long")
	public long fileSize; ////需要上传文件大小 ；小于等于 0 表示文件未知大小

	@Fields(name = "CID", type = "String")
	public String creatorID; // 创建者User ID
	
	@Fields(name = "OID", type = "String")
	public String ownerID; // 所属者User ID。当creatorID等于ownerID的时候，表明上传文件是公有的

	/**
	 * Uses the same SC key and int type as the upload and download replies.
	 */
	@Fields(name = "SC", type = "int")
	public int storageCategory; // 存储分类，参考CallSessionContext.StorageCategory

	@Fields(name = "T", type = "String")
	public String tag; // 消息标记（可选）

	public FileUploadRequest() {
		super(1083);
	}
	
	public static FileUploadRequest Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(FileUploadRequest.class, bodyBuffer);
	}

}
