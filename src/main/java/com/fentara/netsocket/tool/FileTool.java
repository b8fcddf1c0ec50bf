/*
 * Static file helpers for deleting, creating, reading, writing, copying and listing files, and for
 * measuring folder sizes. readText and writeText choose gzip or plain UTF-8 from the file name, so
 * a file must be read the same way it was written. Most methods catch IOException, print it and
 * carry on. Callers then get an empty string, a partly written file or a partial size instead of
 * an exception.
 */
package com.fentara.netsocket.tool;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileTool {

	/**
	 * Children are deleted first, so a directory is empty by the time it is deleted at the end.
	 */
	public static void deleteRecursive(File file) {
		if (!file.exists())
			return;
		if (file.isFile())
			file.delete();
		else if (file.isDirectory()) {
			File sub[] = file.listFiles();
			for (int i = 0; i < sub.length; i++)
				deleteRecursive(sub[i]);
		}
		file.delete();
	}

	/**
	 * The File is returned even if creating it failed. The error is only printed.
	 */
	public static File createFileIfAbsent(String file_path) {
		File f = new File(file_path);
		if (!f.exists())
			try {
				File parent = new File(f.getParent());
				parent.mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return f;
	}

	public static void writeText(File f, String text, boolean append) {
		// The check is true when ".dat" appears anywhere after the first character, so "a.dat" and
		// "a.dat.bak" are gzipped, while a name of just ".dat" (index 0) is written plain.
		if (f.getName().indexOf(".dat") > 0)
			writeGzip(f, text, append);
		else
			writePlain(f, text, append);
	}

	public static void writePlain(File f, String text, boolean append) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f, append);
			out.write(text.getBytes("utf-8"));
			// Closing here flushes the bytes, and closeQuietly below also covers the path where
			// write throws.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null)
			try {
				c.close();
			} catch (IOException e) {
			}
	}

	public static void writeGzip(File f, String text, boolean append) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(f, append);
			GZIPOutputStream out = new GZIPOutputStream(fout);
			out.write(text.getBytes("utf-8"));
			// Closing the gzip stream writes the gzip trailer and also closes fout. Without it the
			// file would be truncated.
			out.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fout);
		}
	}

	/**
	 * readGzip decodes with the platform default charset, not GB2312, so this output needs its own
	 * reader.
	 */
	public static void writeGzipGb2312(File f, String text, boolean append) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(f, append);
			GZIPOutputStream out = new GZIPOutputStream(fout);
			out.write(text.getBytes("GB2312"));
			out.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fout);
		}
	}

	public static String readText(File f) {
		if (f == null)
			return "";
		if (!f.exists())
			return "";
		if (f.getName().indexOf(".dat") > 0)
			return readGzip(f);
		else
			return readPlain(f);
	}

	public static String readPlain(File f) {
		if (f == null)
			return "";
		if (!f.exists())
			return "";
		String text = "";
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			byte buffer[] = new byte[in.available()];
			in.read(buffer);
			in.close();
			text = new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}

		return text;
	}

	public static String readGzip(File f) {
		if (f == null)
			return "";
		if (!f.exists())
			return "";
		// This stays empty on any failure, because every exception below is swallowed.
		String text = "";
		FileInputStream raw = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPInputStream in = new GZIPInputStream(raw = new FileInputStream(f));
			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			out.close();
			in.close();
			// The decompressed bytes are decoded with the platform default charset.
			text = out.toString();
		} catch (Exception e) {
		} finally {
			closeQuietly(raw);
		}

		return text;
	}

	/**
	 * Overwrites dest_path and creates its parent folders first. The callback receives dest_path
	 * only after a complete copy.
	 */
	public static void copyAsset(Context ctx, String asset_path,
			String dest_path, StringHandler callback) {
		File destFile = null;
		OutputStream os = null;
		InputStream isrc = null;
		try {
			destFile = new File(dest_path);
			if (!destFile.exists()) {
				if (!destFile.getParentFile().exists())
					destFile.getParentFile().mkdirs();
				destFile.createNewFile();
			}
			os = new FileOutputStream(dest_path);
			isrc = ctx.getAssets().open(asset_path);
			byte buffer[] = new byte[1024];
			// Copying stops when read returns -1 at end of stream, or returns 0.
			for (int i = isrc.read(buffer); i > 0; i = isrc.read(buffer))
				os.write(buffer, 0, i);
			os.flush();
			isrc.close();
			os.close();
			if (callback != null)
				callback.handle(dest_path);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(isrc);
			closeQuietly(os);
		}
	}

	/**
	 * A plain file comes back as a one-element list. A directory's children are sorted with
	 * case-sensitive String.compareTo, so "B" sorts before "a". That list comes from Arrays.asList
	 * and cannot grow or shrink.
	 */
	public static List<File> listSorted(File path) {
		List<File> list = new ArrayList<File>();
		if (path.isFile())
			list.add(path);
		else {
			File ls[] = path.listFiles();
			list = Arrays.asList(ls);
			Collections.sort(list, new Comparator<File>() {

				public int compare(File f1, File f2) {
					return compareByName(f1, f2);
				}

				public int compareByName(File f1, File f2) {
					return f1.getName().compareTo(f2.getName());
				}
			});
		}
		return list;
	}

	/**
	 * The target is truncated and overwritten. createFileIfAbsent makes missing parent folders
	 * first.
	 */
	public static void copyFile(String source, String targert) {
		File srcFile = new File(source);
		File dstFile = new File(targert);
		if (!dstFile.exists())
			createFileIfAbsent(targert);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {

			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(dstFile);
			FileChannel iChannel = fis.getChannel();
			FileChannel oChannel = fos.getChannel();
			iChannel.transferTo(0, iChannel.size(), oChannel);
			oChannel.close();
			iChannel.close();
			fos.close();
			fis.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(fos);
			closeQuietly(fis);
		}
	}

	public static String getFolderSize(String path) {
		File f = new File(path);
		return formatFolderSize(f);
	}

	/**
	 * A missing path gives "0B".
	 */
	public static String formatFolderSize(File f) {
		if (f.exists())
			return formatBytes(folderBytes(f));
		else
			return "0B";
	}

	/**
	 * Sums file lengths recursively. Any exception, such as listFiles failing, is printed and the
	 * sum so far is returned.
	 */
	private static long folderBytes(File f) {
		if (!f.exists())
			return 0;
		long bytes = 0;
		File list[];
		try {
			list = f.listFiles();
			for (int i = 0; i < list.length; i++)
				if (list[i].isDirectory())
					bytes += folderBytes(list[i]);
				else
					bytes += list[i].length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Empty or non-numeric text gives "", and "2048" gives "2.00Kb".
	 */
	public static String formatSizeText(String sizetext) {
		if (TextUtils.isEmpty(sizetext))
			return "";
		try {
			long bytes = Long.parseLong(sizetext);
			return formatBytes(bytes);
		} catch (Exception e) {
		}
		return "";
	}

	public static String formatBytes(long bytes) {
		double kb = 0.0D;
		DecimalFormat fnum = new DecimalFormat("0.00");
		kb = (double) bytes / 1024.0D;
		String s;
		// The thresholds are strict comparisons. 1536 gives kb=1.5 and "1.50Kb", 3145728 gives
		// kb=3072 and "3.00M", while 1024 gives kb=1.0, which is not >1, so "1024.00B".
		if (kb > 1024D)
			s = fnum.format(new BigDecimal(kb / 1024D)) + "M";
		else if (kb > 1.0D)
			s = fnum.format(new BigDecimal(kb)) + "Kb";
		else
			s = fnum.format(new BigDecimal(bytes)) + "B";
		return s;
	}
}
