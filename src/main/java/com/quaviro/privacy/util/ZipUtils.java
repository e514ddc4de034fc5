/*
 * Unpacks a zip archive into a directory and packs a set of files into a flat zip. extractZip
 * writes each entry under the target directory and skips entries whose canonical path falls
 * outside it. zipFiles stores each existing input file at maximum compression under its bare name,
 * then reopens the result as a ZipFile before returning.
 */
package com.quaviro.privacy.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip工具箱
 *
 */
public class ZipUtils {
    /**
     * 提取zip
     * @param zipFile File
     * @param path String
     */
    public static void extractZip(File zipFile, String path) throws IOException {
        ZipFile zf = null;
        OutputStream out = null;
        try {
            zipFile.exists();
            zf = new ZipFile(zipFile);
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                File outFile = new File(path, zipEntryName);
                // Entry names such as ../x resolve outside the target and are skipped. Comparing
                // against the base path plus a separator keeps a target /data/out from accepting
                // /data/output/a.
                if (!isInsideDir(new File(path, "."), outFile)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }
                // Parent folders are created because a file entry may appear without its own
                // directory entry.
                outFile.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);

                // out holds the latest stream so the finally block can close it if copying fails
                // midway.
                out = new FileOutputStream(outFile);
                // 读写字节流数据
                byte[] buf = new byte[8 * 1024];
                int len = -1;
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            // Any failure stops extraction at the current entry; files already written stay, and
            // the caller gets the exception.
            e.printStackTrace();
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            // Closing the ZipFile also closes the entry input streams it handed out.
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links, so both sides are compared in resolved form.
     * If resolution fails, the IOException aborts extraction.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    /**
     * zip
     * @param files File[]
     * @param destZip File
     */
    public static void zipFiles(File[] files, File destZip) throws IOException {
        int i = 0;
        byte[] buffer = new byte[8 * 1024];
        ZipOutputStream zos = null;
        ZipFile zf = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(destZip));
            // Level 9 is the Deflater maximum, trading speed for size.
            zos.setLevel(9);
            while (true) {
                if (i < files.length) {
                    // Missing files are skipped silently. Two inputs with the same name give a
                    // duplicate entry, which ZipOutputStream rejects by throwing ZipException.
                    if (files[i].exists()) {
                        FileInputStream fileInputStream = null;
                        try {
                            fileInputStream = new FileInputStream(files[i]);
                            zos.putNextEntry(new ZipEntry(files[i].getName()));
                            while (true) {
                                int numRead = fileInputStream.read(buffer);
                                // read returns -1 at end of file; zero is also treated as the end.
                                if (numRead <= 0) {
                                    break;
                                }
                                zos.write(buffer, 0, numRead);
                            }
                            zos.closeEntry();
                        } finally {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                        }
                    }
                    i++;
                } else {
                    zos.close();
                    // Cleared so the finally block does not close the stream a second time.
                    zos = null;
                    // 重新打开生成的zip以校验
                    zf = new ZipFile(destZip);
                    // Opening throws if the written archive cannot be read as a zip, and that
                    // exception reaches the caller.
                    zf.close();
                    break;
                }
            }
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e2) {
                    // 忽略
                }
            }
        }
    }
}
