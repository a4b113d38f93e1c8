package com.brirorio.helpermax.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the SFPX video browser.
 */
public class FileUtil {

	/**
	 * Reads an SFPX file without its head (and thumbnail): the compressed content.
	 *
	 * @param filePath   the SFPX file
	 * @param fileName   its name, only for the error message
	 * @param headLength bytes of head to skip (SfpxFileHead.getLength())
	 */
	public static byte[] RemoveFileHead(String filePath, String fileName, int headLength) throws IOException {
		File file = new File(filePath);
		long length = file.length() - headLength;
		if (headLength < 0 || length < 0) {
			throw new IOException("SFPX file " + fileName + " is shorter than its head");
		}
		byte[] data = new byte[(int) length];
		InputStream in = new FileInputStream(file);
		try {
			long skipped = 0;
			while (skipped < headLength) {
				long n = in.skip(headLength - skipped);
				if (n <= 0) {
					throw new IOException("SFPX file " + fileName + " is shorter than its head");
				}
				skipped += n;
			}
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	/**
	 * Writes data to dirPath/fileName (creating the folder) and returns that file.
	 */
	public static File getFile(byte[] data, String dirPath, String fileName) throws IOException {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return file;
	}

	/** "name.ext" gives "name"; a name without a dot is returned whole. */
	public static String getFileNameNoEx(String fileName) {
		if (fileName == null) {
			return null;
		}
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * Unpacks a zip file into folderPath/&lt;zip file name&gt;/, the folder VideoBrowserManager
	 * reads the pages from. Entries that would land outside that folder are skipped.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File target = new File(folderPath, zipFile.getName());
		target.mkdirs();
		String targetPath = target.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(target, entry.getName());
				if (!out.getCanonicalPath().startsWith(targetPath)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try {
					int n;
					while ((n = zis.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
