/*
 * Builds the item lists the UI shows: media files from the MediaStore grouped into TipGroup
 * folders for images and videos, audio rows, and plain directory listings. Items carry a type
 * code, set here to 0 for images, 1 for videos, 2 for folders, 3 for other files and 4 for audio.
 * It also lays out the hidden .bingo_box tree on each writable volume, maps paths to and from
 * volume roots through StoragePaths, and moves files left in a volume's temp folder back into the
 * box through FileManager.restoreFile. Directory listings end with sortFoldersFirst.
 */
package com.quaviro.privacy.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quaviro.privacy.model.TipGroup;
import com.quaviro.privacy.model.TipText;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MediaHelper {

	public static String resolveBoxPath(String rootPath, String type) {
		String boxPathRoot = "";
		List<String> mountPaths = StoragePaths.getInstance().getWritablePaths();
		for(String root : mountPaths) {
			// Appending "/" to both sides keeps root "/storage/sd" from matching
			// "/storage/sdcard1/x"; there is no break, so if several roots match, the last one
			// wins.
			if((rootPath + "/").startsWith(root + "/")) {
				boxPathRoot = root;
			}
		}
		// With no matching root the first writable path is used, and with none at all the result
		// is only the relative box path. For example, rootPath "/storage/emulated/0/DCIM" under
		// root "/storage/emulated/0" with type "audio" gives
		// "/storage/emulated/0/.bingo_box/audio".
		if(TextUtils.isEmpty(boxPathRoot) && mountPaths != null && !mountPaths.isEmpty()) {
			boxPathRoot = mountPaths.get(0);
		}
		return boxPathRoot + boxPath(type);
	}

    public static List<TipText> listAudioFiles(Context context) {
        List<TipText> result = new ArrayList<>();
        try {
            // Column 2 is DATA, which is read below as the item's path.
            final String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,"year", "album", "title"};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            if (cursor == null) {
                return result;
            } else {
                while (cursor.moveToNext()){
                    String path = cursor.getString(2);
                    // The display fields are packed into a JSON string with the short keys t, ar,
                    // d, y and al, and that string becomes the item's name, so the name holds JSON
                    // rather than plain text.
                    JSONObject object = new JSONObject();
                    object.put("t", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    object.put("ar", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    object.put("d", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                    object.put("y", cursor.getString(cursor.getColumnIndex("year")));
                    object.put("al", cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    result.add(new TipText(path, 4, object.toString()));
                }
                if(cursor != null){
                    cursor.close();
                }
            }
        } catch (Exception ex) {
        }
        // Any query or JSON error is swallowed, so the list may hold only the rows read before the
        // failure.
        return result;
    }

    public static List<TipText> listDirectory(File directory) {
        List<TipText> files = new ArrayList<>();
        if(directory == null) {
            return files;
        }
        File[] fileArr =  directory.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read; that and an
        // empty folder both yield an empty list.
        if(fileArr == null || fileArr.length == 0) {
            return files;
        }
        for(File file : fileArr) {
            if(!TextUtils.isEmpty(file.getName())) {
                // Folders whose names start with a dot are left out, while hidden files are kept
                // as type 3; entries that are neither a visible folder nor a file are skipped.
                if(!file.isFile() && !file.getName().startsWith(".")) {
                    TipText tipText = new TipText(file.getAbsolutePath(), 2, file.getName());
                    files.add(tipText);
                } else if(file.isFile()){
                    TipText tipText = new TipText(file.getAbsolutePath(), 3, file.getName());
                    files.add(tipText);
                }
            }
        }
        sortFoldersFirst(files);
        return files;
    }

	public static void ensureBoxDirectories() {
		// Uses getWritablePathsForced and, on each volume, creates .bingo_box with its temp and
		// book subfolders; the temp folder is where restoreTempFiles looks for files to put back.
		List<String> mountPaths = StoragePaths.getInstance().getWritablePathsForced();
		if(mountPaths == null || mountPaths.isEmpty()) return;
		for(String root : mountPaths) {
            File boxFolder = new File(root, ".bingo_box");
            if(!boxFolder.exists()) {
                boxFolder.mkdirs();
            }
            File tempFolder = new File(boxFolder, "temp");
            if(!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
            File bookFolder = new File(boxFolder, "book");
            if(!bookFolder.exists()) {
                bookFolder.mkdirs();
            }
            // This is an empty marker file, not a folder, whose name warns users not to delete the
            // box; a failure to create it is only logged.
            File readMeFolder = new File(boxFolder, "此目录是隐私保险箱重要文件,勿删除");
            if(!readMeFolder.exists()) {
                try {
                    readMeFolder.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
	}

    private static TipGroup findFolderByPath(List<TipGroup> files, String path) {
        // Linear search by exact path, so grouping n media rows into m folders costs about n times
        // m comparisons.
        for(TipGroup folder : files) {
            if(path.equals(folder.path)) {
                return folder;
            }
        }
        return null;
    }

	/**
	 * 把文件夹放到列表前面
	 */
	public static void sortFoldersFirst(List<TipText> files) {
		// Collections.sort is stable, so the second sort, which only separates folders (type 2)
		// from everything else, keeps the name order from the first sort within each group. For
		// example, files b.txt and a.jpg with folders Zoo and Apps end up as Apps, Zoo, a.jpg,
		// b.txt.
		if(files == null || files.isEmpty()) return;
		Collections.sort(files, new NameComparator());
		Collections.sort(files, new Comparator<TipText>() {
			@Override
			public int compare(TipText o1, TipText o2) {
				if(o1.type == 2 && o2.type != 2) {
					return -1;
				} else if(o1.type != 2 && o2.type == 2) {
					return 1;
				}else {
					return 0;
				}
			}
		});
	}

	/**
	 * 获得保险箱子文件夹路径，如：/.bingo_box/audio
	 */
	public static String boxPath(String dir) {
		return "/.bingo_box/" + dir;
	}

    public static String tempFilePath(String rootPath, String fileName){
        // Matches the temp folder that ensureBoxDirectories creates and restoreTempFiles scans;
        // rootPath needs to be a volume root without a trailing slash, or the result contains a
        // double slash.
        return rootPath + "/.bingo_box/temp/" + fileName;
    }


    public static List<TipGroup> listImageFolders(Context context) {
        List<TipGroup> result = new ArrayList<>();
        try {
            final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
            ContentResolver contentResolver = context.getContentResolver();
            // No selection or sort order is given, so every image row is read, and folders appear
            // in the order in which their first image comes back.
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            if (cursor == null) {
                return result;
            } else {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(2);
                    if (TextUtils.isEmpty(path)) continue;
                    File file = new File(path);
                    // Images are grouped by parent directory; each new directory becomes a
                    // TipGroup of type 0, and its images are added as type 0 children.
                    File parent = file.getParentFile();
                    String parentPath = parent.getAbsolutePath();
                    TipGroup folder = findFolderByPath(result, parentPath);
                    if (folder == null) {
                        folder = new TipGroup(parentPath, parent.getName(), 0);
                        result.add(folder);
                    }
                    TipText item = new TipText(cursor.getString(2), 0, file.getName());
                    folder.addChild(item);
                }
                if(cursor != null){
                    cursor.close();
                }
            }
        }catch (Exception ex){

        }
        return result;
    }

    public static List<TipText> listImageFiles(File imageDir){
        List<TipText> result = new ArrayList<>();
        if (imageDir == null) {
            return result;
        }

        File[] children = imageDir.listFiles();
        if (children == null || children.length == 0) {
            return result;
        }

        for(File child : children) {
            if(!TextUtils.isEmpty(child.getName())) {
                // Visible subfolders are listed as type 2; other entries are kept only when their
                // lowercased name ends with one of the image extensions below.
                if(!child.isFile() && !child.getName().startsWith(".")) {
                    TipText tipText = new TipText(child.getAbsolutePath(), 2, child.getName());
                    result.add(tipText);
                } else {
                    // Lowercasing makes the check case-insensitive, so "IMG_01.JPG" is accepted.
                    String name = child.getName().toLowerCase();
                    if (name.endsWith(".jpg") || name.endsWith(".png") ||
                            name.endsWith(".jpeg") || name.endsWith(".jif") ||
                            name.endsWith(".bmp") || name.endsWith(".tif")||
                            name.endsWith(".wbmp") || name.endsWith(".gif")) {
                        TipText tipText = new TipText(child.getAbsolutePath(), 0, child.getName());
                        result.add(tipText);
                    }
                }
            }
        }

        sortFoldersFirst(result);

        return result;
    }

    /**
     * Synchronized so that two calls cannot restore the same temp files at once. Each file in a
     * volume's .bingo_box/temp is moved to .bingo_box/<name> on that volume, and restoreFile
     * inverts its header again; restoreFile's result is ignored.
     */
    public static synchronized void restoreTempFiles(){
        List<String> mountPaths = StoragePaths.getInstance().getWritablePaths();
        if(mountPaths == null || mountPaths.isEmpty()) return;
        for (String path : mountPaths){
            File temp = new File(path + "/.bingo_box/temp");
            // A missing temp folder is created, and that volume is skipped because there is
            // nothing in it to restore.
            if (!temp.exists()){
                temp.mkdirs();
                continue;
            }

            File[] files = temp.listFiles();
            if (files == null || files.length == 0) continue;
            for (File f : files){
                String filename = f.getName();
                if (TextUtils.isEmpty(filename)) continue;
                String tempFile = f.getAbsolutePath();
                String oldPath = path + "/.bingo_box/" + filename;
                FileManager.getInstance().restoreFile(tempFile, oldPath);
            }
        }
    }

    public static String removeRootPrefix(String filePath) {
        List<String> mountPaths = StoragePaths.getInstance().getMountPaths();
        // Removes the first mount root that contains filePath:
        // "/storage/emulated/0/.bingo_box/a.mp3" under "/storage/emulated/0" becomes
        // "/.bingo_box/a.mp3". A path under no root is returned unchanged.
        for(String root : mountPaths) {
           if((filePath + "/").startsWith(root + "/")) {
               filePath = filePath.replaceFirst(root, "");
               break;
           }
        }
        return filePath;
    }

    private static String stripNonPrintable(String str) {
        // Null or empty input becomes "", so the comparator never works on null names.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        final char[] arr = str.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c : arr) {
            // TextUtils.isGraphic rejects control characters and space separators, so "My Photos"
            // and "MyPhotos" compare as the same string.
            if (TextUtils.isGraphic(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Orders items by name with a Collator for Locale.CHINA, after stripping non-graphic
     * characters, so names are compared by the collator's locale rules rather than by raw char
     * codes.
     */
    private static class NameComparator implements Comparator<TipText> {
        private Collator mCollator;

        public NameComparator() {
            mCollator = Collator.getInstance(Locale.CHINA);
        }

        @Override
        public int compare(TipText lhs, TipText rhs) {
            String str1 = lhs.name;
            String str2 = rhs.name;
            str1 = MediaHelper.stripNonPrintable(str1);
            str2 = MediaHelper.stripNonPrintable(str2);
            if (mCollator != null) {
                return mCollator.compare(str1, str2);
            } else {
                // No collator available, so do something basic
                return str1.compareToIgnoreCase(str2);
            }
        }
    }

    /**
     * 列出手机中所有的视频文件
     */
    public static List<TipGroup> listVideoFolders(Context context) {
        List<TipGroup> videos = new ArrayList<>();
        try {
            final String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            if (cursor == null) {
                return videos;
            } else {
                // Same grouping as listImageFolders, but groups and children get type 1, and the
                // path is looked up by column name.
                while (cursor.moveToNext()) {
                    String path = cursor.getString(2);
                    if (TextUtils.isEmpty(path)) continue;
                    File file = new File(path);
                    File parent = file.getParentFile();
                    String parentPath = parent.getAbsolutePath();
                    TipGroup folder = findFolderByPath(videos, parentPath);
                    if (folder == null) {
                        folder = new TipGroup(parentPath, parent.getName(), 1);
                        videos.add(folder);
                    }
                    TipText item = new TipText(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)), 1, file.getName());
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    folder.addChild(item);
                }
                if(cursor != null){
                    cursor.close();
                }
            }
        }catch (Exception ex){
        }
        return videos;
    }

    /**
     * 列出指定文件夹下所有的视频文件
     */
    public static List<TipText> listVideoFiles(File folder) {
        List<TipText> videos = new ArrayList<>();
        if (folder == null) {
            return videos;
        }
        File[] files = folder.listFiles();
        if(files == null || files.length == 0) {
            return videos;
        }
        if (files == null) {
            return null;
        }
        for (File file : files) {
            // Visible folders become type 2; every other entry, including hidden folders, is kept
            // as a type 1 video only when its lowercased name ends with one of the listed
            // suffixes, so "Clip.MKV" is accepted.
            if(!file.isFile() && !file.getName().startsWith(".")) {
                if (!TextUtils.isEmpty(file.getName())) {
                    TipText tipText = new TipText(file.getAbsolutePath(), 2, file.getName());
                    videos.add(tipText);
                }
            } else {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".mp4") || name.endsWith(".avi") ||
                        name.endsWith(".rmvb") || name.endsWith("rm") ||
                        name.endsWith("wmv") || name.endsWith("3gp") ||
                        name.endsWith("mpg") || name.endsWith("mkv")|| name.endsWith("flv")) {
                    TipText tipText = new TipText(file.getAbsolutePath(), 1, file.getName());
                    videos.add(tipText);
                }
            }
        }
        sortFoldersFirst(videos);
        return videos;
    }

}
