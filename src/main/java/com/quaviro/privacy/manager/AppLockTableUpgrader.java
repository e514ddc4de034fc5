/*
 * Moves files into and out of the vault and keeps their rows in privacy_tab. importFiles,
 * deleteFiles and restoreFiles each start a new thread that works through the list. After every
 * file it posts a percentage, and at the end it posts one result list, so the caller sees several
 * onProgress calls followed by a single onImported, onDeleted or onRestored. A result holds only
 * the files whose step succeeded; the others are dropped without any report. applySavedOrder and
 * saveOrder use the time column as a position. upgrade rewrites c_path values in an open database.
 */
package com.quaviro.privacy.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.model.TipText;
import com.quaviro.privacy.util.FileManager;
import com.quaviro.privacy.util.MediaHelper;
import com.quaviro.privacy.util.StoragePaths;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The vault's file operations: hide (import), delete and restore files, keep their order, and
 * upgrade a version-1 privacy_tab. Work runs on a background thread; callbacks arrive on the main
 * thread.
 */
public class AppLockTableUpgrader {

    /**
     * Every method is called on the main thread. onProgress receives whole percentages that end at
     * 100.
     */
    public interface OperationCallback {
        void onProgress(int progress);

        void onImported(List<PrivacyFile> results);

        void onDeleted(List<PrivacyFile> results);

        void onRestored(List<PrivacyFile> results);
    }

    private static AppLockTableUpgrader instance;

    /**
     * Bound to the main looper. Posts are delivered in order, so the result always arrives after
     * the last progress call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AppLockTableUpgrader() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot create two instances.
     */
    public static synchronized AppLockTableUpgrader getInstance() {
        if (instance == null) {
            instance = new AppLockTableUpgrader();
        }
        return instance;
    }

    /**
     * Moves each file into the .bingo_box of its volume under a unique name, scrambles it and
     * stores its row; reports the files that made it in.
     */
    public void importFiles(final List<String> paths, final OperationCallback callback, final int type, final String folderKey) {
        new Thread() {
            @Override
            public void run() {
                List<PrivacyFile> results = new ArrayList<>();
                Map<String, String> audioNames = new HashMap<>();
                // For type 3, a map from path to name is built once per batch, so importFile looks
                // names up in the map and does not query the device list again for each file.
                if (type == 3) {
                    for (TipText audio : MediaHelper.listAudioFiles(MainApp.getAppContext())) {
                        audioNames.put(audio.path, audio.name);
                    }
                }
                // A null or empty list gives a count of 0. The loop is then skipped, no division
                // happens and an empty result is still posted.
                int count = paths == null ? 0 : paths.size();
                for (int i = 0; i < count; i++) {
                    PrivacyFile file = importFile(paths.get(i), type, folderKey, audioNames);
                    if (file != null) {
                        results.add(file);
                    }
                    // Integer percentage. For 3 files this posts 33, 66 and 100.
                    postProgress(callback, (i + 1) * 100 / count);
                }
                postResult(callback, 0, results);
            }
        }.start();
    }

    private PrivacyFile importFile(String path, int type, String folderKey, Map<String, String> audioNames) {
        File source = new File(path);
        String root = StoragePaths.getInstance().getWritableRoot(path);
        // An empty root means getWritableRoot found no writable volume for this path, and the file
        // is skipped.
        if (!source.isFile() || root.isEmpty()) {
            return null;
        }
        // A random UUID with its dashes removed gives each payload its own name.
        String cachePath = MediaHelper.boxPath(UUID.randomUUID().toString().replace("-", ""));
        // If the move fails, the original file stays where it was and nothing is recorded.
        if (!FileManager.getInstance().moveFile(path, root + cachePath)) {
            return null;
        }
        PrivacyFile file = new PrivacyFile();
        file.name = source.getName();
        // For type 3 the name comes from the audio map. If the path is not in the map, the name
        // becomes a JSON object holding the file name under key d, and if that fails it falls back
        // to the plain file name.
        if (type == 3) {
            file.name = audioNames.get(path);
            if (file.name == null) {
                try {
                    file.name = new JSONObject().put("d", source.getName()).toString();
                } catch (JSONException e) {
                    file.name = source.getName();
                }
            }
        }
        file.path = path;
        file.type = type;
        file.cachePath = cachePath;
        file.folderKey = folderKey;
        // The current time is far larger than any position that saveOrder writes, so a newly
        // imported file sorts after files already placed in order.
        file.time = System.currentTimeMillis();
        // If the row cannot be saved, the payload is moved back to its original path, so no file
        // is left in the box without a row.
        if (!FolderDao.getInstance().savePrivacy(root, "privacy_tab", file)) {
            FileManager.getInstance().restoreFile(root + cachePath, path);
            return null;
        }
        return file;
    }

    /**
     * Removes each file's payload and row for good.
     */
    public void deleteFiles(final List<PrivacyFile> files, final OperationCallback callback) {
        new Thread() {
            @Override
            public void run() {
                List<PrivacyFile> results = new ArrayList<>();
                int count = files == null ? 0 : files.size();
                for (int i = 0; i < count; i++) {
                    PrivacyFile file = files.get(i);
                    File payload = new File(file.extra + file.cachePath);
                    // A payload that is already missing counts as deleted. Because of
                    // short-circuit evaluation, the row is deleted only once the payload is gone,
                    // and the decoded copy is removed only after both steps succeed.
                    if ((!payload.exists() || payload.delete())
                            && FolderDao.getInstance().deletePrivacy("privacy_tab", file)) {
                        if (file.filePath != null) {
                            new File(file.filePath).delete();
                        }
                        results.add(file);
                    }
                    postProgress(callback, (i + 1) * 100 / count);
                }
                postResult(callback, 1, results);
            }
        }.start();
    }

    /**
     * Puts each file back at its original path, unscrambled, and drops its row.
     */
    public void restoreFiles(final List<PrivacyFile> files, final OperationCallback callback) {
        new Thread() {
            @Override
            public void run() {
                List<PrivacyFile> results = new ArrayList<>();
                int count = files == null ? 0 : files.size();
                for (int i = 0; i < count; i++) {
                    PrivacyFile file = files.get(i);
                    String payload = file.extra + file.cachePath;
                    // A copy decoded for viewing is scrambled again before it goes back.
                    if (file.filePath != null && new File(file.filePath).exists() && !new File(payload).exists()) {
                        FileManager.getInstance().restoreFile(file.filePath, payload);
                    }
                    File target = new File(file.path);
                    // Recreates the original folder in case it was removed while the file was
                    // hidden.
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    // An existing file at the original path is never overwritten. In that case the
                    // file stays in the vault, its row is kept, and it is left out of the results.
                    if (!target.exists() && FileManager.getInstance().restoreFile(payload, file.path)) {
                        // The result of the row delete is not checked, so the file is counted as
                        // restored once its payload is back.
                        FolderDao.getInstance().deletePrivacy("privacy_tab", file);
                        results.add(file);
                    }
                    postProgress(callback, (i + 1) * 100 / count);
                }
                postResult(callback, 2, results);
            }
        }.start();
    }

    /**
     * Sorts the files into their saved order (kept in the time column; new files go last).
     */
    public void applySavedOrder(List<PrivacyFile> files) {
        if (files == null) {
            return;
        }
        Collections.sort(files, new Comparator<PrivacyFile>() {
            @Override
            public int compare(PrivacyFile o1, PrivacyFile o2) {
                // Ascending time. Collections.sort is stable, so files with equal times keep their
                // current order.
                return Long.compare(o1.time, o2.time);
            }
        });
    }

    /**
     * Saves the list's order as each file's time (its position).
     */
    public void saveOrder(List<PrivacyFile> files) {
        if (files == null) {
            return;
        }
        // Example: a list of A, B, C stores times 0, 1 and 2. A file imported later has a
        // currentTimeMillis time and sorts after all three.
        for (int i = 0; i < files.size(); i++) {
            PrivacyFile file = files.get(i);
            file.time = i;
            // One database update per file, run on the caller's thread.
            FolderDao.getInstance().updatePrivacy("privacy_tab", file);
        }
    }

    /**
     * A version-1 database kept payloads in sub folders of .bingo_box; they move to the flat
     * layout (.bingo_box/name) and c_path follows.
     */
    public void upgrade(SQLiteDatabase db) {
        // The database file sits inside the box folder. root is the box folder's parent, which is
        // the same prefix that c_path values are appended to.
        File box = new File(db.getPath()).getParentFile();
        String root = box.getParent();
        Cursor cursor = db.query("privacy_tab", new String[]{"_id", "c_path"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String cachePath = cursor.getString(1);
                File payload = new File(root + cachePath);
                // Skips a row with no path, a payload that already sits directly in the box, or a
                // payload that is missing. Running the method again therefore leaves rows that
                // were already moved untouched.
                if (cachePath == null || box.equals(payload.getParentFile()) || !payload.isFile()) {
                    continue;
                }
                String newPath = MediaHelper.boxPath(UUID.randomUUID().toString().replace("-", ""));
                // If the rename fails, the row keeps its old c_path, which still points at the
                // file.
                if (payload.renameTo(new File(root + newPath))) {
                    ContentValues values = new ContentValues();
                    values.put("c_path", newPath);
                    db.update("privacy_tab", values, "_id=?", new String[]{String.valueOf(cursor.getInt(0))});
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if a rename or update throws.
            cursor.close();
        }
    }

    private void postProgress(final OperationCallback callback, final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress);
            }
        });
    }

    private void postResult(final OperationCallback callback, final int operation, final List<PrivacyFile> results) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 0 is import and 1 is delete; any other code is treated as restore.
                if (operation == 0) {
                    callback.onImported(results);
                } else if (operation == 1) {
                    callback.onDeleted(results);
                } else {
                    callback.onRestored(results);
                }
            }
        });
    }
}
