/*
 * Extracts every entry of a zip file in stream order, creating directory entries and writing file
 * entries into the destination directory, overwriting any files already there.
 */
package com.zalvono.finance.comp.util;

import com.zalvono.finance.update.unzip.UnCompressZip;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

/**
 * 把 zip 解压到目录（库文件 comp_data.db 等），条目路径由 UnCompressZip.resolveEntry 检查
 */
public class ZipCompress {

	public static void unCompress(String zipPath, String destDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry ze;
			while ((ze = in.getNextEntry()) != null) {
				java.io.File target = UnCompressZip.resolveEntry(destDir, ze.getName());
				if (ze.isDirectory()) {
					target.mkdirs();
					continue;
				}
				OutputStream os = new FileOutputStream(target);
				try {
					int n;
					// read returns -1 at the end of the current entry, not of the whole zip, so
					// each pass of this loop copies exactly one entry.
					while ((n = in.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
