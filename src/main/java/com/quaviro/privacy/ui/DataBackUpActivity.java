/*
 * Backs up, restores and deletes one archive on each writable storage path. Each archive holds the
 * files in that path's ".bingo_box" directory plus JSON records of the folder and file rows. A
 * backup exports the rows as JSON into app-private files, then zips those files with the box files
 * into "bingo_backup/bp_backup.dat". A restore extracts each archive into a temp directory,
 * inserts only the rows that are missing, and moves the extracted files into the box directory.
 * Both jobs run on a worker thread under the shared progress dialog, which showToast closes on the
 * UI thread; backupInfoView shows whether any archive exists.
 */
package com.quaviro.privacy.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.db.Folder;
import com.quaviro.privacy.db.FolderDao;
import com.quaviro.privacy.db.PrivacyFile;
import com.quaviro.privacy.util.AppConfig;
import com.quaviro.privacy.util.MediaHelper;
import com.quaviro.privacy.util.StoragePaths;
import com.quaviro.privacy.util.ZipUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBackUpActivity extends BaseActivity {

    /**
     * Shared by showProgress, which creates it when null, and showToast, which dismisses it and
     * sets it to null, so the next job builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    private TextView backupInfoText;
    /**
     * Made visible by showBackupInfo only when at least one archive exists, and hidden by
     * deleteBackups; the click listener reads it to decide whether a new backup is allowed.
     */
    private View backupInfoView;

    /**
     * 删除文件夹以及目录下的文件
     */
    private void deleteDirectory(File directory) {
        // Deletes only the direct children and then the directory itself; File.delete fails on a
        // non-empty child directory, and the parent delete then fails as well.
        if (directory != null && directory.exists()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                file.delete();
            }
            directory.delete();
        }
    }

    private void showToast(final String text) {
        // Called from the backup and restore worker threads, so the dialog and toast work is
        // posted to the UI thread; it is skipped once the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                Toast.makeText(DataBackUpActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.backup_btn:
                    // A visible archive list means a backup already exists, so a new backup is
                    // refused until the user deletes it.
                    if (backupInfoView.getVisibility() == View.VISIBLE) {
                        Toast.makeText(DataBackUpActivity.this, R.string.back_up_delete_hint, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showConfirmDialog(true);
                    break;

                case R.id.recovery_btn:
                    showConfirmDialog(false);
                    break;

                case R.id.recovery_del_btn:
                    // Asks for confirmation first; the files are removed only by deleteBackups
                    // from the positive button.
                    confirmDeleteBackup();
                    break;
            }
        }
    };

    private void showConfirmDialog(final boolean isBackup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(isBackup ? R.string.back_backup_hint : R.string.back_recovery_hint);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isBackup) {
                    startBackup();
                } else {
                    startRestore();
                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private boolean writeFile(String fileName, String content) {
        // Resolves the name inside the app-private files directory, the same place startBackup
        // later reads with getFileStreamPath, so the names must match.
        File file = getFileStreamPath(fileName);
        if (file != null && file.exists()) {
            file.delete();
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(content);
            // Returns true only when the whole string was written; an IOException falls through to
            // false, which makes the export fail and aborts the backup.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * 判断文件夹内是否有同名的文件
     */
    private boolean containsFileName(File[] files, String name) {
        // A null array, for example when the box directory cannot be listed, counts as "no such
        // name", so the caller moves the file. Names are compared exactly and case-sensitively.
        if(files == null){
            return false;
        }
        for (File file : files) {
            if (name.equals(file.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 遍历文件目录下的所有文件
     */
    private List<File> listBackupFiles(File directory) {
        // Returns null when the directory is missing and an empty list when it has no entries;
        // startBackup replaces null with an empty list.
        if (directory == null || !directory.exists()) {
            return null;
        }

        List<File> result = new ArrayList<File>();
        File[] files = directory.listFiles();
        if (files == null || files.length == 0) {
            return result;
        }

        for (File file : files) {
            // Subdirectories are skipped, so only the directory's top-level files go into the
            // archive.
            if (file.isDirectory()) {
                continue;
            }

            String name = file.getName();

            // This is a substring match, so a name such as "privacy.db-journal" is also left out
            // of the archive.
            if (name.contains("false_privacy.db") || name.contains("privacy.db")
                    || name.contains("pas.ks")) {
                continue;
            }

            result.add(file);
        }
        return result;
    }

    private void showProgress(String msg) {
        // The existing dialog is reused if showToast has not yet cleared it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The dialog cannot be cancelled by the user; it stays up until the worker thread calls
        // showToast.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private String readFile(File file) {
        StringBuffer result = new StringBuffer();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            String line;
            // readLine strips line terminators and the lines are joined with nothing between them.
            // This is enough for the single-line text that JSONArray.toString writes.
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception e) {
            // On any read error the text read so far is returned, possibly empty, so the JSON
            // parse in startRestore is where the failure shows up.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    private boolean exportFolders(String mode) {
        // The storage path is passed as the query argument, so each path exports its own folder
        // rows.
        final List<Folder> folders = FolderDao.getInstance().queryFolders(mode);
        // A null result writes no file and still counts as success.
        if (folders != null) {
            JSONArray jsonArray = new JSONArray();

            for (Folder folder : folders) {
                JSONObject obj = new JSONObject();
                try {
                    // These keys ("name", "key", "type") must match the ones startRestore reads
                    // back.
                    obj.put("name", folder.name);
                    obj.put("key", folder.key);
                    obj.put("type", folder.type);
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed put stops the export and returns false, which makes startBackup
                    // throw for this path.
                    return false;
                }
            }

            return writeFile("bingo_privacy_folder", jsonArray.toString());
        }

        return true;
    }

    private boolean exportMedia(String mode) {
        // Same pattern as exportFolders, applied to the file rows of the given path.
        List<PrivacyFile> list = FolderDao.getInstance().queryAllPrivacies(mode);
        if (list != null) {
            JSONArray jsonArray = new JSONArray();
            for (PrivacyFile privacyFile : list) {
                JSONObject obj = new JSONObject();
                try {
                    // Keys must match startRestore, which also uses "cpath" to spot rows that
                    // already exist.
                    obj.put("sname", privacyFile.name);
                    obj.put("spath", privacyFile.path);
                    obj.put("cpath", privacyFile.cachePath);
                    obj.put("type", privacyFile.type);
                    obj.put("folderkey", privacyFile.folderKey);
                    obj.put("time", privacyFile.time);
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return writeFile("bingo_privacy_media", jsonArray.toString());
        }
        return true;
    }

    private void deleteBackups() {
        try {
            // Removes only the archive file under each path; the "bingo_backup" directory itself
            // is left in place.
            List<String> paths = StoragePaths.getInstance().getWritablePaths();
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths) {
                    File directory = new File(path + "/bingo_backup");
                    File backupFile = new File(directory, "bp_backup.dat");
                    if (backupFile.exists()) {
                        backupFile.delete();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs even when listing or deleting threw, because the Throwable is caught above.
        backupInfoView.setVisibility(View.GONE);
    }

    private void confirmDeleteBackup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.recovery_del_hint);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Runs on the UI thread from the dialog button, so it can safely hide
                // backupInfoView.
                deleteBackups();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void showBackupInfo() {
        try {
            // Collects one absolute archive path per line; for example, archives on two storage
            // paths give two lines joined by "\n".
            String fileName = "";
            List<String> paths = StoragePaths.getInstance().getWritablePaths();
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths) {
                    File directory = new File(path + "/bingo_backup");
                    File backupFile = new File(directory, "bp_backup.dat");
                    if (backupFile.exists()) {
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = fileName + backupFile.getAbsolutePath();
                        } else {
                            fileName = fileName + "\n" + backupFile.getAbsolutePath();
                        }
                    }
                }
            }

            // This only ever shows the view and never hides it, so a stale list stays until
            // deleteBackups hides it.
            if (!TextUtils.isEmpty(fileName)) {
                backupInfoView.setVisibility(View.VISIBLE);
                backupInfoText.setText(fileName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void startBackup() {
        // Records an analytics event named "backup".
        MobclickAgent.onEvent(this, "backup");

        showProgress(getString(R.string.start_backup_hint));
        // File listing, JSON export and zipping run off the UI thread; all results come back
        // through showToast and runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<String> paths = StoragePaths.getInstance().getWritablePaths();
                    if (paths != null && !paths.isEmpty()) {
                        for (String path : paths) {
                            // The source files for this path's archive.
                            File directory = new File(path + "/.bingo_box");

                            // 导出文件夹和隐私文件记录
                            if (!exportFolders(path) || !exportMedia(path)) {
                                throw new IOException(path);
                            }
                            File jsonFile = getFileStreamPath("bingo_privacy_media");
                            File folderFile = getFileStreamPath("bingo_privacy_folder");
                            List<File> fileList = listBackupFiles(directory);
                            if (fileList == null) {
                                fileList = new ArrayList<File>();
                            }
                            // The two JSON record files go into the same flat archive as the box
                            // files, and startRestore finds them there by name.
                            if (jsonFile != null) {
                                fileList.add(jsonFile);
                            }
                            if (folderFile != null) {
                                fileList.add(folderFile);
                            }

                            // Only gives toArray a typed array of the right length; its elements
                            // are filled in by toArray.
                            File[] files = new File[fileList.size()];
                            File backupDir = new File(path + "/bingo_backup");

                            // 创建文件夹
                            if (!backupDir.exists()) {
                                backupDir.mkdir();
                            }
                            File backupFile = new File(backupDir, "bp_backup.dat");

                            ZipUtils.zipFiles(fileList.toArray(files), backupFile);
                        }
                    }
                    // showToast also dismisses the progress dialog, on the UI thread.
                    showToast(getString(R.string.backup_success_hint));
                    // Reached only after every path has been zipped without an exception.
                    AppConfig.getInstance().setBackupStatus(0);

                    // showBackupInfo changes views, so it must run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBackupInfo();
                        }
                    });
                } catch (Throwable e) {
                    // Any failure on one path stops the whole loop; archives already written for
                    // earlier paths remain. The exception message, such as the path for a failed
                    // export, is appended to the toast.
                    showToast(getString(R.string.backup_file_error_info) + " " + e.getMessage());
                }
            }
        }.start();
    }

    private void startRestore() {
        // Records an analytics event named "restore".
        MobclickAgent.onEvent(this, "restore");
        showProgress(getString(R.string.recovery_progress_info));
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Stays empty until a path is processed. A path with no archive sets "no file"
                    // only if the message is still empty, and a restored path always sets
                    // "success". Paths A (no archive) then B (archive) end as success; A (archive)
                    // then B (none) also ends as success; only when every path lacks an archive
                    // does "no file" remain.
                    String message = "";
                    List<String> paths = StoragePaths.getInstance().getWritablePaths();
                    if (paths != null && !paths.isEmpty()) {
                        for (String path : paths) {
                            File directory = new File(path + "/bingo_backup");
                            File backupFile = new File(directory, "bp_backup.dat");
                            if (!backupFile.exists()) {
                                if (TextUtils.isEmpty(message)) {
                                    message = getString(R.string.recovery_no_file);
                                }
                            } else {
                                // Each path gets its own temp directory next to its backup
                                // directory.
                                String dir = path + "/bingo_backup_temp";
                                File tempDir = new File(dir);
                                if (!tempDir.exists()) {
                                    tempDir.mkdir();
                                }
                                ZipUtils.extractZip(backupFile, dir);
                                File mediaFile = new File(tempDir, "bingo_privacy_media");
                                File folderFile = new File(tempDir, "bingo_privacy_folder");
                                String content = "";
                                // Folder rows are restored before file rows.
                                if (folderFile.exists()) {
                                    content = readFile(folderFile);
                                    try {
                                        JSONArray array = new JSONArray(content);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            // A folder whose key already exists for this path is
                                            // skipped, not updated.
                                            Folder dbFolder = FolderDao.getInstance().queryFolderByKey(path, obj.optString("key"));
                                            if (dbFolder == null) {
                                                Folder folder = new Folder();
                                                folder.name = obj.optString("name");
                                                folder.type = obj.optInt("type");
                                                folder.key = obj.optString("key");
                                                // A failed insert throws; the catch below wraps it
                                                // in a RuntimeException, which ends the whole
                                                // restore with the failure toast.
                                                if (!FolderDao.getInstance().saveFolder(folder)) {
                                                    throw new IOException(folder.name);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        throw new RuntimeException(e);
                                    }
                                }

                                if (mediaFile.exists()) {
                                    content = readFile(mediaFile);
                                    try {
                                        JSONArray array = new JSONArray(content);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            // The cache path identifies a file row; an existing
                                            // row with the same cache path is left unchanged.
                                            PrivacyFile f = FolderDao.getInstance().queryPrivacyByPath(path, obj.optString("cpath"));
                                            if (f == null) {
                                                PrivacyFile file = new PrivacyFile();
                                                file.name = obj.optString("sname");
                                                file.folderKey = obj.optString("folderkey");
                                                file.path = obj.optString("spath");
                                                file.type = obj.optInt("type");
                                                file.time = obj.optLong("time");
                                                file.cachePath = obj.optString("cpath");
                                                if (!FolderDao.getInstance().savePrivacy(path, "privacy_tab", file)) {
                                                    throw new IOException(file.path);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        throw new RuntimeException(e);
                                    }
                                }

                                String boxPath = path + "/.bingo_box";
                                File file = new File(boxPath);
                                // This may be null when the box directory is missing;
                                // containsFileName treats null as empty.
                                File[] files = file.listFiles();
                                File[] tempFiles = tempDir.listFiles();
                                if (tempFiles.length > 0) {
                                    for (File f : tempFiles) {
                                        // The two JSON record files are never moved into the box;
                                        // they are deleted with the temp directory.
                                        if (!"bingo_privacy_media".equals(f.getName())
                                                && !"bingo_privacy_folder".equals(f.getName())) {
                                            // Files already in the box are not overwritten by
                                            // their archived copies.
                                            if (!containsFileName(files, f.getName())) {
                                                f.renameTo(new File(boxPath, f.getName()));
                                            }
                                        }
                                    }
                                }
                                // Removes whatever is left in the temp directory: the JSON records
                                // and any files that were not moved.
                                deleteDirectory(tempDir);
                                message = getString(R.string.recovery_success_hint);
                            }
                        }
                    }

                    if (TextUtils.isEmpty(message)) {
                        // Also covers the case of no writable paths at all, where the loop never
                        // ran.
                        message = getString(R.string.recovery_success_hint);
                    }
                    showToast(message);
                } catch (Throwable e) {
                    // Reports the first failure from any path, including JSON or insert errors
                    // that were rethrown above.
                    showToast(getString(R.string.recovery_fail_info) + " " + e.getMessage());
                }
            }
        }.start();
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaHelper.restoreTempFiles();

        setContentView(R.layout.activity_back_up_layout);

        backupInfoView = findViewById(R.id.backup_info_view);
        backupInfoText = (TextView) findViewById(R.id.recovery_textview);

        findViewById(R.id.backup_btn).setOnClickListener(clickListener);
        findViewById(R.id.recovery_btn).setOnClickListener(clickListener);
        findViewById(R.id.recovery_del_btn).setOnClickListener(clickListener);

        // Sets the initial archive list and visibility when the screen opens.
        showBackupInfo();
    }
}
