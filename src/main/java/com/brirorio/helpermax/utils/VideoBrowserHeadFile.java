package com.brirorio.helpermax.utils;

import java.io.File;

/**
 * One SFPX file of the video browser's list: its file, names and the size of its thumbnail.
 */
public class VideoBrowserHeadFile {

	private String filename;
	private String displayfilename;
	private String filepath;
	private int _ThumbnailBytesSize;
	private File file;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** The file name without its extension. */
	public String getDisplayfilename() {
		return displayfilename;
	}

	public void setDisplayfilename(String displayfilename) {
		this.displayfilename = displayfilename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int get_ThumbnailBytesSize() {
		return _ThumbnailBytesSize;
	}

	public void set_ThumbnailBytesSize(int thumbnailBytesSize) {
		this._ThumbnailBytesSize = thumbnailBytesSize;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
