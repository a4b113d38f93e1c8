/*
 * Loads SFPX packages from a directory and lists them for browsing. upZipFile reads a package's
 * header, strips the header and thumbnail, writes the rest to a temporary file and unzips it. It
 * records the package name, its MD5 and the output directory in fields. getZip_path and
 * getSpeekTextData build on those fields, so they only give useful results after a successful
 * upZipFile.
 */
package com.brirorio.helpermax.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages.SfpxPageInfo;

 public class VideoBrowserManager {
	public Context mContext;
	public String file_name_zip = "";
	public String zip_path = "";
	public String file_path_zip = "";
	public String md5file = "";

	public SfpxFileHead sfpxFileHead;
	private List<VideoBrowserHeadFile> mVideoBrowserHeadFileList = new ArrayList<VideoBrowserHeadFile>();
	public VideoBrowserManager(Context mContext){
		this.mContext =mContext;
	}
	
	/**
	 * Returns a status text instead of throwing when the path is missing or is not a directory. An
	 * empty directory returns an empty string and leaves the fields untouched. IOExceptions during
	 * loading are caught and reported as the failure text.
	 */
	public String upZipFile(String path_zip,String file_name, String file_path_zip) throws IOException{
		String returnText = "";
        File file = new File(path_zip);
        if(!file.exists()){
        	returnText = "文件不存在!";
        	return returnText;
        }
        if(!file.isDirectory()){
        	returnText = "文件目录不存在!";
        	return returnText;
        }
		this.file_path_zip = file_path_zip;
        File[] subfiles = file.listFiles();  
        if (subfiles.length != 0) {  
        	this.file_name_zip = file_name;
            try {
				SfpxFileHead sfpxFileHead = new SfpxFileHead(path_zip+"/"+this.file_name_zip);
				this.sfpxFileHead = sfpxFileHead;
				//去掉文件表头后为压缩数据
				int length = sfpxFileHead.getLength();
				byte [] datafile = FileUtil.RemoveFileHead(path_zip+"/"+this.file_name_zip, this.file_name_zip,length);
				this.md5file = Util.getMd5(this.file_name_zip);
	            // The temporary file is named with the MD5 of the package name plus "temp", and it
	            // is deleted once it has been unzipped.
	            File f = FileUtil.getFile(datafile, path_zip, md5file+"temp");
	            FileUtil.upZipFile(f, this.file_path_zip);
	            //删除缓存文件
	            f.delete();
				returnText = "加载完成!";
			} catch (IOException e) {
				returnText = "加载失败!";
				e.printStackTrace();
			}
        }
        return returnText;
	}

	public List<SfpxPageInfo> getSpeekTextData() throws FileNotFoundException {
		if( file_name_zip!= null && file_name_zip.length() > 0){
			// Returns null when no package has been loaded, or when index.pgi is absent from the
			// extracted folder.
			String patch = this.getZip_path()+ "/"+"index.pgi";
			File f = new File(patch);
			List<SfpxPageInfo> sfpxPageInfos =null;
			if( f.exists()){
				FileInputStream fis = new FileInputStream(patch);
				sfpxPageInfos = DOM4XML_Utils.queryXML(mContext,fis);
			}
			return sfpxPageInfos;
		}
		else{
			return null;
		}
	}

	 public String getZip_path() {
		 // Built from fields that upZipFile sets; before any load it resolves to "/temp".
		 return file_path_zip+"/"+ this.md5file+"temp";
	}

	public static byte[] getBytesByFilePath(String filePath) {
		File file = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		// File 对象
		file = new File(filePath);
		// 打开通道
		byte[] buffer = null;
		try {
			fis = new FileInputStream(file);

			bos = new ByteArrayOutputStream(1000);
			// The read buffer is sized to the file length. On an open or read failure the error is
			// printed and null is returned.
			byte[] b = new byte[(int) file.length()];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}

			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	public List<VideoBrowserHeadFile> getVideoBrowserHeadFile(String path) {
		// The same list instance is cleared and returned on every call, so a list obtained earlier
		// changes when this method runs again.
		mVideoBrowserHeadFileList.clear();
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		if (!file.isDirectory()) {
			return null;
		}
		File[] subfiles = file.listFiles();
		VideoBrowserHeadFile videoBrowserHeadFile;
		for (int i = 0; i < subfiles.length; i++) {
			file = subfiles[i];
			videoBrowserHeadFile = new VideoBrowserHeadFile();
			videoBrowserHeadFile.setFilename(file.getName());
			videoBrowserHeadFile.setDisplayfilename(FileUtil
					.getFileNameNoEx(file.getName()));
			videoBrowserHeadFile.setFilepath(file.getPath());
			SfpxFileHead sfpxFileHead;
			// A file whose header cannot be read is still listed, with its thumbnail size left
			// unset.
			try {
				sfpxFileHead = new SfpxFileHead(file.getPath());
				int lenght = sfpxFileHead.getThumbnailLength();
				videoBrowserHeadFile.set_ThumbnailBytesSize(lenght);
			} catch (IOException e) {
				e.printStackTrace();
			}
			videoBrowserHeadFile.setFile(file);
			mVideoBrowserHeadFileList.add(videoBrowserHeadFile);
		}
		return mVideoBrowserHeadFileList;
	}

	public List<List<VideoBrowserHeadFile>> splitList(
			List<VideoBrowserHeadFile> messagesList, int groupSize) {
		// Ceiling division decides the group count: 10 items with groupSize 4 give 3 groups,
		// [0,4), [4,8) and [8,10). A groupSize of 0 throws ArithmeticException.
		int length = messagesList.size();
		// 计算可以分成多少组
		int num = (length + groupSize - 1) / groupSize;
		List<List<VideoBrowserHeadFile>> newList = new ArrayList<List<VideoBrowserHeadFile>>(
				num);
		for (int i = 0; i < num; i++) {
			// 开始位置
			int fromIndex = i * groupSize;
			// 结束位置
			int toIndex = (i + 1) * groupSize < length ? (i + 1) * groupSize
					: length;
			// subList returns views backed by messagesList, so structural changes to the original
			// list invalidate the groups.
			newList.add(messagesList.subList(fromIndex, toIndex));
		}
		return newList;
	}
}
