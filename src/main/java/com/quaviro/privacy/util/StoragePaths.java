/*
 * Keeps a single process-wide list of mounted storage volumes, plus the subset the app can use,
 * and maps a file path to the volume root it lives on. refresh rebuilds both lists from
 * /proc/mounts and StorageManager's volume paths. It then drops volumes that are not writable or
 * whose .bingo_box folder fails the check in checkDatabasePath. Non-forced refreshes run at most
 * once every ten minutes. findVolumeRoot, getWritableRoot, isUncovered and containsUncoveredPath
 * all read that cached state.
 */
package com.quaviro.privacy.util;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.db.FolderDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SD卡存储工具类，读取所有挂载的存储目录
 *
 */
public class StoragePaths {
    /**
     * Created lazily by getInstance, whose synchronization keeps it to a single instance.
     */
    private static StoragePaths instance = null;
    /**
     * Mount paths that passed the write and database checks in refresh. Each refresh assigns a new
     * list here, so a list handed out earlier keeps its old contents.
     */
    private List<String> writablePaths;
    private long lastRefreshTime;
    /**
     * Every mount path found by the last refresh. The same list object is cleared and refilled, so
     * callers of getMountPaths see updates in place.
     */
    private List<String> mountPaths;

    private StoragePaths() {
        mountPaths = new ArrayList<>();
        writablePaths = new ArrayList<>();
        lastRefreshTime = 0;
        // The constructor forces a first scan, so the lists are filled before getInstance returns.
        refresh(true);
    }
    /**
     * 单例
     * @return StoragePaths
     */
    public static synchronized StoragePaths getInstance() {
        if (instance == null) {
            instance = new StoragePaths();
        }
        return instance;
    }
    /**
     * 查找
     * @return String
     */
    public String findVolumeRoot(String path) {
        // Rescans only if the last refresh is more than ten minutes old.
        refresh(false);

        if (writablePaths != null && writablePaths.size() != 0) {
            for (String root : writablePaths) {
                // The root itself or a path below it, so a root "/storage/sdcard1" does not claim
                // "/storage/sdcard10/a"; the first matching root wins.
                if ((path + "/").startsWith(root + "/")) {
                    return root;
                }
            }
        }

        // An empty string, not null, means no usable volume holds the path; callers test it with
        // TextUtils.isEmpty.
        return "";
    }
    /**
     * 读取
     * @param storageManager StorageManager
     * @return ArrayList<String>
     */
    public ArrayList<String> readMountPaths(StorageManager storageManager) {
        ArrayList<String> mountPoints = new ArrayList<>();
        ArrayList<String> devices = new ArrayList<>();

        BufferedReader lineBuffer = null;
        FileReader fileReader = null;

        try {
            fileReader = new FileReader("/proc/mounts");
            lineBuffer = new BufferedReader(fileReader, 8192);

            String line;
            while ((line = lineBuffer.readLine()) != null) {
                // Keeps only lines with uid=1000, gid 1015 or 1023, and no asec. Only the first
                // mount point seen for each device is kept, so a device mounted at several places
                // is listed once.
                if (line.contains("uid=1000") && (line.contains("gid=1015")
                        || line.contains("gid=1023")) && !line.contains("asec")) {
                    String[] fields = line.split("\\s+");
                    if(!devices.contains(fields[0])){
                        devices.add(fields[0]);
                        mountPoints.add(fields[1]);
                    }
                }
            }

            // On API levels above ICE_CREAM_SANDWICH, the getVolumePaths and getVolumeState
            // methods are called by reflection. Each volume reported as mounted and not already
            // listed is appended.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && storageManager != null) {
                String[] paths = (String[]) StorageManager.class.getMethod("getVolumePaths").invoke(storageManager);
                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        Method getVolumeState = StorageManager.class.getMethod("getVolumeState", new Class[] { String.class });
                        String path = paths[i];
                        String state = (String)getVolumeState.invoke(storageManager, path);
                        if (("mounted".equals(state)) && (!mountPoints.contains(path))) {
                            mountPoints.add(path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any error here, including a missing reflective method, ends the scan but keeps the
            // paths gathered so far.
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }

                if (lineBuffer != null) {
                    lineBuffer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mountPoints;
    }
    /**
     * 挂载路径
     * @return List<String>
     */
    public List<String> getMountPaths() {
        return mountPaths;
    }
    /**
     * 刷新
     * @param force boolean
     */
    public synchronized void refresh(boolean force) {
        // Example: a non-forced call five minutes after the last scan returns at once, while one
        // at eleven minutes rescans. The time is recorded before scanning, so a failed scan also
        // waits ten minutes.
        if (force == false && System.currentTimeMillis() - lastRefreshTime < 10 * 60 * 1000) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
        Context context = MainApp.getAppContext();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        writablePaths = readMountPaths(storageManager);
        // mountPaths gets every found path before filtering, so comparing its size with
        // writablePaths later reveals the volumes dropped below.
        mountPaths.clear();
        mountPaths.addAll(writablePaths);
        if (writablePaths != null && writablePaths.size() != 0) {
            Iterator<String> iter = writablePaths.iterator();
            while (iter.hasNext()) {
                String path = iter.next();
                File file = new File(path);
                // The check short-circuits, so the .bingo_box folder is touched only on volumes
                // that report canWrite.
                if (!file.canWrite() || !checkDatabasePath(file, path)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Returns true when .bingo_box already exists, is writable and FolderDao opens a database for
     * the volume path. Also returns true when the folder is absent and mkdirs creates it; a newly
     * created folder is not opened as a database here.
     */
    private boolean checkDatabasePath(File volumeFile, String path) {
        File file = new File(volumeFile, ".bingo_box");
        if (file.exists()) {
            if (file.canWrite() && FolderDao.getInstance().openDatabase(path) != null) {
                return true;
            }
            return false;
        }
        return file.mkdirs();
    }
    /**
     * 包含无覆盖路径
     * @param path ArrayList<String>
     * @return boolean
     */
    public boolean containsUncoveredPath(ArrayList<String> path) {
        if (AppConfig.getInstance().isUnrestricted()) {
            return false;
        }

        // With fewer than two volumes, or with every volume usable, no path counts as uncovered.
        if (!hasUnwritableVolume()) {
            return false;
        }

        // Returns true on the first path with no usable volume root; an empty list gives false.
        for (String itemPath : path) {
            String volumeRoot = findVolumeRoot(itemPath);

            if (TextUtils.isEmpty(volumeRoot)) {
                return true;
            }
        }
        return false;

    }
    /**
     * 获取可写根目录
     * @param path String
     * @return String
     */
    public String getWritableRoot(String path) {
        String volumeRoot = findVolumeRoot(path);
        if (TextUtils.isEmpty(volumeRoot) == false) {
            return volumeRoot;
        }

        // A path on no usable volume falls back to the first usable root. For example, a path on a
        // dropped SD card maps to writablePaths.get(0).
        if (writablePaths != null && writablePaths.size() != 0) {
            return writablePaths.get(0);
        }

        return "";
    }
    /**
     * 获取可写路径强制
     * @return List<String>
     */
    public List<String> getWritablePathsForced() {
        // Rescans regardless of the ten-minute window, which rereads /proc/mounts and touches each
        // volume.
        refresh(true);
        return writablePaths;
    }
    /**
     * 获取可写路径
     * @return List<String>
     */
    public List<String> getWritablePaths() {
        refresh(false);
        return writablePaths;
    }
    /**
     * 是否未覆盖
     * @param path String
     * @return boolean
     */
    public boolean isUncovered(String path) {
        if (AppConfig.getInstance().isUnrestricted()) {
            return false;
        }

        if (!hasUnwritableVolume()) {
            return false;
        }

        String root = findVolumeRoot(path);
        if (TextUtils.isEmpty(root) == false) {
            return false;
        }

        return true;
    }
    /**
     * 是否含有只读的卷
     * @return boolean
     */
    public boolean hasUnwritableVolume() {
        // 少于两个存储卷，没有未覆盖的情况
        if (mountPaths.size() < 2) {
            return false;
        }
        // SDK小于19，不检查此项
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        // Compares the lists from the last refresh without rescanning. writablePaths is filtered
        // from the same scan, so any size difference means at least one volume was dropped.
        if (mountPaths.size() != writablePaths.size()) {
            return true;
        }

        return false;

    }
}
