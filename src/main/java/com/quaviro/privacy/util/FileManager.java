/*
 * Moves files into and out of hidden storage while disguising them: each bit of the first bytes
 * read, up to 1024, is inverted, which spoils the header. Because inversion is its own inverse,
 * the same xorBytes routine later undoes it. moveFile renames the file and inverts its header in
 * place, or falls back to copyFile, which writes an inverted header plus the unchanged remainder
 * to the destination and then deletes the source. moveAndTransform renames with optional
 * inversion, and restoreFile renames and inverts again. Callers share one lazily created instance
 * through getInstance.
 */
package com.quaviro.privacy.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.privacy.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileManager {

    private static FileManager instance;


    private FileManager(){

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized FileManager getInstance(){
        if(instance==null){
            instance= new FileManager();
        }
        return instance;
    }

    /**
     * 广播通知系统的多媒体数据库更新该媒体文件
     */
    private void scanFile(final Context context, final String filePath)
    {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 复制文件
     * @param oldName 源文件路径
     * @param newName 目标文件路径
     */
    private boolean copyFile(String oldName, String newName) {


        File oldFile=new File(oldName);
        if(!oldFile.exists()){
            return false;
        }
        FileInputStream mInput = null;
        FileOutputStream mOutput = null;
        try {
            mInput = new FileInputStream(oldName);
            mOutput = new FileOutputStream(newName);
			// Only the first read, at most 1024 bytes, is inverted; for a shorter file just its
			// size bytes are written, and an empty file yields an empty destination.
			byte[] buffer = new byte[1024];
			int size = mInput.read(buffer);
			if (size > 0) {
				byte[] valid = xorBytes(buffer);
				mOutput.write(valid, 0, size);
			}
			// The rest is copied unchanged in 5048-byte chunks, so if the first read fills its
			// buffer, a 3000-byte file gets bytes 0 to 1023 inverted and bytes 1024 to 2999 copied
			// as they are.
			buffer = new byte[5048];
			while ((size = mInput.read(buffer)) > 0) {
				mOutput.write(buffer, 0, size);
			}

            // 删除源文件，失败时删除已复制的目标文件
            MediaFileDeleter deleter = new MediaFileDeleter(MainApp.getAppContext().getContentResolver(), oldFile);
            // The source is removed only after the whole copy is written; if that deletion fails
            // the new copy is deleted too, so the file does not end up in both places.
            boolean result = deleter.deleteFile();
            if(!result) {
                new File(newName).delete();
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any copy error discards the partial destination, and the method then returns false
            // below.
            new File(newName).delete();
        }finally {
			try {
				if (mOutput!=null) {
					try {
						mOutput.flush();
						mOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (mInput!=null){
					mInput.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return false;
    }

    /**
     * 移动文件并对文件头做异或变换，变换失败时还原文件位置
     */
    public boolean moveFile(String oldName, String newName) {
        // A source path that lies under no known volume root skips the rename and goes straight to
        // the copy path.
        if(TextUtils.isEmpty(StoragePaths.getInstance().findVolumeRoot(oldName))) {
            return copyFile(oldName, newName);
        }
        File file = new File(oldName);
        // renameTo can fail, for example across different mount points; copyFile already inverts
        // the header and deletes the source, so its result is returned directly.
        if (!file.renameTo(new File(newName))) {
            return copyFile(oldName, newName);
        }

        file.delete();
        InputStream input = null;
        RandomAccessFile output = null;

        try {
            // The renamed file is opened twice: a stream reads the original header, and a
            // RandomAccessFile overwrites those same bytes from offset 0, leaving the rest of the
            // file untouched.
            input = new FileInputStream(newName);
            output = new RandomAccessFile(new File(newName), "rw");
            byte[] buffer = new byte[1024];
            int size = input.read(buffer);
            if (size > 0) {
                output.seek(0);
                byte[] valid = xorBytes(buffer);
                output.write(valid, 0, size);
            }
            // Asks the media scanner to rescan the old path, which no longer holds the file.
            scanFile(MainApp.getAppContext(), oldName);
            return true;
        } catch (Exception ex) {
            new File(newName).renameTo(new File(oldName));
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    /**
     * 移动文件，需要时对文件头做异或变换
     */
    public boolean moveAndTransform(boolean transform, String srcPath, String destPath) {

        File srcFile = new File(srcPath);
        // Creates the destination directory first, because renameTo does not create missing parent
        // directories.
        File parentDir = new File(destPath).getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        // Unlike moveFile there is no copy fallback; if the rename fails the method returns false
        // and nothing is transformed.
        if(srcFile.renameTo(new File(destPath))) {
            srcFile.delete();
            if(!transform) {
                scanFile(MainApp.getAppContext(), destPath);
                return true;
            } else {
                InputStream input = null;
                RandomAccessFile output = null;

                try {
                    input = new FileInputStream(destPath);
                    output = new RandomAccessFile(new File(destPath), "rw");
                    byte[] buffer = new byte[1024];
                    int size = input.read(buffer);
                    if(size > 0) {
                        output.seek(0L);
                        byte[] valid = xorBytes(buffer);
                        output.write(valid, 0, size);
                    }

                    scanFile(MainApp.getAppContext(), destPath);
                    return true;
                } catch (Exception ex) {
                    new File(destPath).renameTo(new File(srcPath));
                } finally {
                    if(output != null) {
                        try {
                            output.close();
                        } catch (Exception ex) {
                        }
                    }

                    if(input != null) {
                        try {
                            input.close();
                        } catch (Exception ex) {
                        }
                    }

                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 异或加密
     *
     * @param value
     *            byte数组
     * @return byte数组
     */
    public byte[] xorBytes(byte[] value) {
        // Each byte is sign-extended to int and XORed with all ones, which flips every bit: 0x4A
        // becomes 0xB5, and flipping again gives 0x4A back. The array is changed in place, and the
        // same array is returned.
        for (int i = 0; i < value.length; i++)
            value[i] = (byte) (value[i] ^ 0xFFFFFFFF);
        return value;
    }

    /**
     * 移动文件并还原文件头的异或变换
     */
    public boolean restoreFile(String oldName, String newName) {
        File file = new File(oldName);
        // Restoring depends on the header having been inverted exactly once, since a second
        // inversion returns the original bytes; there is no copy fallback and no media scan here.
        if (!file.renameTo(new File(newName))) {
            return false;
        }
        file.delete();
        InputStream input = null;
        RandomAccessFile output = null;
        try {
            input = new FileInputStream(newName);
            output = new RandomAccessFile(new File(newName), "rw");
            byte[] buffer = new byte[1024];
            int size = input.read(buffer);
            if (size > 0) {
                output.seek(0);
                byte[] valid = xorBytes(buffer);
                output.write(valid, 0, size);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new File(newName).renameTo(new File(oldName));
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ex) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }
        }
        return true;
    }
}
