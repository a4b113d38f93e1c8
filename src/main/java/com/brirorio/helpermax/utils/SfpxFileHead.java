/*
 * Holds a fixed 114-byte SFPX header in a byte array, with an optional thumbnail that follows it.
 * The constructors fill the array from a default template, a byte array, a file path or an open
 * stream. Getters and setters then read or write fixed byte offsets in place, so HeadBytes()
 * reflects every setter call. The thumbnail length stored at offsets 110 to 113 decides how many
 * thumbnail bytes are read, and also feeds getLength(), which callers use to skip past the header
 * and thumbnail.
 */
package com.brirorio.helpermax.utils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import brirorio.helpermax.util.tools.Util;

/***
 * SFPX 文件表头格式
 *
 * 0-3 标识 PX40, 4 内容类型, 5-6 页宽, 7-8 页高, 9-10 页数,
 * 11 压缩类型, 12 加密类型, 13 校验区长度, 14 起为校验区,
 * 110-113 缩略图长度, 表头之后为缩略图
 */
public class SfpxFileHead {

	/**
	 * 0x72 is 114, covering offsets 0 through 113 and ending just after the thumbnail length
	 * field.
	 */
	public static int HEAD_WITHOUT_THUMBNSIL_LENGTH = 0x72;
	public static byte[] HEAD_DEFINITION_BUFFER = new byte[] { 80, 88, 52, 48 };
	public static String SECURITY_CHECK_STRING = "SFSC";
	private byte[] _HeadBytes = null;
	public int pageWidth = 0;
	public int pageHeight = 0;
	public int pageCount = 0;
	private byte[] _ThumbnailBytes = null;

	/**
	 * Every field apart from the signature starts as zero, so the page sizes, the codes and the
	 * thumbnail length all read as 0 until set.
	 */
	public SfpxFileHead() {
		_HeadBytes = new byte[HEAD_WITHOUT_THUMBNSIL_LENGTH];
		System.arraycopy(HEAD_DEFINITION_BUFFER, 0, _HeadBytes, 0, HEAD_DEFINITION_BUFFER.length);
	}

	/**
	 * Rejects null input, anything shorter than 114 bytes, and input whose first four bytes differ
	 * from the signature.
	 */
	public SfpxFileHead(byte[] data) throws Exception {
		if (data == null || data.length < HEAD_WITHOUT_THUMBNSIL_LENGTH 
				|| data[0] != HEAD_DEFINITION_BUFFER[0] || data[1] != HEAD_DEFINITION_BUFFER[1] 
						|| data[2] != HEAD_DEFINITION_BUFFER[2] || data[3] != HEAD_DEFINITION_BUFFER[3]) {
			throw new Exception("SFE: SFPX File format error!");
		}
		if (data.length == HEAD_WITHOUT_THUMBNSIL_LENGTH) {
			// An input of exactly 114 bytes is kept as the header itself, so setters on this
			// object write into the caller's array.
			_HeadBytes = data;
			return;
		}
		_HeadBytes = new byte[HEAD_WITHOUT_THUMBNSIL_LENGTH];
		System.arraycopy(data, 0, _HeadBytes, 0, HEAD_WITHOUT_THUMBNSIL_LENGTH);
		// The thumbnail is copied only when its declared length is positive and enough bytes
		// follow. For example, 214 bytes with a length of 100 copies bytes 114 to 213, while 150
		// bytes leaves _ThumbnailBytes null.
		if (getThumbnailLength() > 0 && (data.length - HEAD_WITHOUT_THUMBNSIL_LENGTH) >= getThumbnailLength()) {
			_ThumbnailBytes = new byte[getThumbnailLength()];
			System.arraycopy(data, HEAD_WITHOUT_THUMBNSIL_LENGTH, _ThumbnailBytes, 0, getThumbnailLength());
		}
	}

	public SfpxFileHead(String fileName) throws IOException {
		_HeadBytes = new byte[HEAD_WITHOUT_THUMBNSIL_LENGTH];
		// 读取文件内容
		FileInputStream fin = new FileInputStream(fileName);
		DataInputStream inputStream = new DataInputStream(fin);
		inputStream.read(_HeadBytes, 0, HEAD_WITHOUT_THUMBNSIL_LENGTH);
		int thumbnailLength = getThumbnailLength();
		// available() after the header read stands for the bytes left in the file. Unlike the
		// other constructors, a missing or short thumbnail gives an empty array here rather than
		// null.
		int length = fin.available();
		if (thumbnailLength > 0 && length >= thumbnailLength) {
			_ThumbnailBytes = new byte[thumbnailLength];
			inputStream.read(_ThumbnailBytes);
		} else {
			_ThumbnailBytes = new byte[0];
		}
		inputStream.close();
		fin.close();
	}

	public SfpxFileHead(FileInputStream stream) throws IOException {
		_HeadBytes = new byte[HEAD_WITHOUT_THUMBNSIL_LENGTH];
		// Leaves the caller's stream open, positioned after the header and, when one was read,
		// after the thumbnail.
		stream.read(_HeadBytes, 0, HEAD_WITHOUT_THUMBNSIL_LENGTH);
		if (getThumbnailLength() > 0 && stream.available() >= getThumbnailLength()) {
			_ThumbnailBytes = new byte[getThumbnailLength()];
			stream.read(_ThumbnailBytes, 0, getThumbnailLength());
		}
	}

	public byte[] HeadBytes() {
		return _HeadBytes;
	}

	public EnumSfpxContentTypes getEnumSfpxContentTypes() {
		// The byte is signed, so valueOf receives a value from -128 to 127; any code outside the
		// enum gives null.
		return EnumSfpxContentTypes.valueOf((int) _HeadBytes[4]);
	}

	public void setEnumSfpxContentTypes(EnumSfpxContentTypes enumSfpxContentTypes) {
		_HeadBytes[4] = (byte) enumSfpxContentTypes.getState();
	}

	public int getPageWidth() {
		int start = 5;
		int end = 7;
		byte[] shortwiedth = new byte[2];
		// The width lives at offsets 5 and 6. Unlike the height and count getters, reading it does
		// not update the public pageWidth field.
		System.arraycopy(_HeadBytes, start, shortwiedth, 0, end - start);
		int width = Util.byteArrayToShort(shortwiedth);
		return width;
	}



	public void setPageWidth(int pageWidth) {
		int start = 5;
		int end = 7;
		byte[] shortwiedth = Util.intToByteArray16(pageWidth);
		System.arraycopy(shortwiedth, 0, _HeadBytes, start, end - start);
	}

	public int getPageHeight() {
		int start = 7;
		int end = 9;
		byte[] shortHeight = new byte[2];
		System.arraycopy(_HeadBytes, start, shortHeight, 0, end - start);
		// Also refreshes the public pageHeight field; setPageHeight writes only the bytes, so the
		// field stays stale until this getter runs.
		this.pageHeight = Util.byteArrayToShort(shortHeight);
		return pageHeight;
	}

	public void setPageHeight(int pageHeight) {
		int start = 7;
		int end = 9;
		byte[] pageheight = Util.intToByteArray16(pageHeight);
		System.arraycopy(pageheight, 0, _HeadBytes, start, end - start);
	}

	public int getPageCount() {
		int start = 9;
		int end = 11;
		byte[] shortPageCount = new byte[2];
		System.arraycopy(_HeadBytes, start, shortPageCount, 0, end - start);
		// Refreshes pageCount in the same way getPageHeight refreshes pageHeight.
		this.pageCount = Util.byteArrayToShort(shortPageCount);
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		int start = 9;
		int end = 11;
		byte[] count = Util.intToByteArray16(pageCount);
		System.arraycopy(count, 0, _HeadBytes, start, end - start);
	}

	public EnumEncryptionTypes getEnumEncryptionTypes() {
		return EnumEncryptionTypes.valueOf((int) _HeadBytes[12]);
	}

	public void setEnumEncryptionTypes(EnumEncryptionTypes enumSfpxContentTypes) {
		_HeadBytes[12] = (byte) enumSfpxContentTypes.getState();
	}

	public EnumSfpxContentCompressTypes getCompressType() {
		return EnumSfpxContentCompressTypes.valueOf((int) _HeadBytes[11]);
	}

	public void setCompressType(EnumSfpxContentCompressTypes enumSfpxContentCompressTypes) {
		_HeadBytes[11] = (byte) enumSfpxContentCompressTypes.getState();
	}

	public byte SecurityCheckAreaLength() {
		return _HeadBytes[13];
	}

	public byte[] SecurityCheckArea() {
		byte[] result = null;
		// The length is a signed byte, so 0 or any stored value above 127 gives null. The copy
		// starts at offset 14 and must end by offset 114.
		if (SecurityCheckAreaLength() > 0) {
			result = new byte[SecurityCheckAreaLength()];
			System.arraycopy(_HeadBytes, 14, result, 0, result.length);
		}
		return result;
	}

	public int getThumbnailLength() {
		int start = 110;
		int end = 114;
		byte[] thumbnailLength = new byte[4];
		System.arraycopy(_HeadBytes, start, thumbnailLength, 0, end - start);
		int lenght = Util.bytesToInt32(thumbnailLength, 0);
		return lenght;
	}

	public byte[] getThumbnailBytes() {
		return _ThumbnailBytes;
	}

	public void setThumbnailBytes(byte[] value) {
		int start = 110;
		// Null and empty input both record a length of 0. The field still keeps the given value,
		// so getThumbnailBytes may then return null or an empty array.
		if (value == null || value.length == 0) {
			byte[] byteArray = Util.intToByteArray32(0);
			System.arraycopy(byteArray, 0, _HeadBytes, start, byteArray.length);
		} else {
			// 表头中记录缩略图长度
			byte[] byteArray = Util.intToByteArray32(value.length);
			System.arraycopy(byteArray, 0, _HeadBytes, start, byteArray.length);
		}
		_ThumbnailBytes = value;
	}

	public int getLength() {
		// For example, a 2000-byte thumbnail gives 2114, the offset where the data after the
		// header begins in the file.
		return HEAD_WITHOUT_THUMBNSIL_LENGTH + getThumbnailLength();
	}

	/**
	 * 从一个文件流中读取表头数据
	 * 
	 * @param stream
	 * @return
	 * @throws IOException
	 */
	public static SfpxFileHead FromStream(FileInputStream stream) throws IOException {
		return new SfpxFileHead(stream);
	}

}
