/*
 * Deletes a file by removing its row from the MediaStore files table rather than calling
 * File.delete, escalating through more steps while the file still exists. Success is always judged
 * from File.exists afterwards, not from the row counts the resolver returns, and errors inside the
 * steps are printed or ignored.
 */
package com.quaviro.privacy.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;

import com.quaviro.privacy.MainApp;

import java.io.File;

public class MediaFileDeleter {
 
  private final File file;
  private final ContentResolver resolver;
  private final Uri filesUri;

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public MediaFileDeleter(ContentResolver resolver, File file) {
    this.file = file;
    this.resolver = resolver;
    filesUri = Files.getContentUri( "external" );
    Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public boolean deleteFile() {
    // A file that is already absent counts as deleted.
    if( !file.exists() ) {
      return true;
    }

    final String path = file.getAbsolutePath();
    String[] arg = {path};

    String where = Files.FileColumns.DATA + "=?";
    // first
    try {
      // The steps rely on the provider removing the file along with its row: delete by path, and
      // if the file remains, insert a fresh row for the path, mark it as an image and delete it
      // again.
      resolver.delete(filesUri, where, arg);
      if (file.exists()) {
        // second
        ContentValues values = new ContentValues();
        values.put(Files.FileColumns.DATA,file.getAbsolutePath());
        resolver.insert(filesUri,values);
        // third
        ContentValues values0 = new ContentValues();
        values0.put(Files.FileColumns.MEDIA_TYPE,Files.FileColumns.MEDIA_TYPE_IMAGE);
        resolver.update(filesUri,values0,where,arg);
        // FOURTH
        resolver.delete(filesUri, Files.FileColumns.DATA + "=?", arg);
      }
      // Last resort, using a row that queryOrInsertFileUri looks up or creates.
      if (file.exists()) {
        deleteFromMediaStore();
      }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return !file.exists();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private static Uri queryOrInsertFileUri(Context context, String filename) {
    Uri uri = null;
    try {
      Cursor cursor = context.getContentResolver().query( Files.getContentUri( "external" ), new String[]{
          Files.FileColumns._ID
      }, Files.FileColumns.DATA + "=" + "?", new String[] { filename }, null );
      try {
        if( cursor != null && cursor.getCount() == 1 ) {
          cursor.moveToFirst();
          uri = Files.getContentUri( "external", cursor.getLong( cursor.getColumnIndex( BaseColumns._ID ) ) );
        } else {
          ContentValues values = new ContentValues();
          values.put( Files.FileColumns.DATA, filename );
          uri = context.getContentResolver().insert( Files.getContentUri( "external" ), values );
        }
      } finally {
        if( cursor != null ) {
          cursor.close();
        }
      }
    } catch (Exception e) {
      return uri;
    }
    return uri;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private boolean deleteFromMediaStore() {
    Context context = MainApp.getAppContext();
    Uri uri = MediaFileDeleter.queryOrInsertFileUri( context, file.getPath() );
    if( uri != null ) {
      try {
        ContentValues values = new ContentValues();
        // Retypes the row as a playlist, then deletes it by its own URI; errors are ignored and
        // the result again comes from File.exists.
        values.put( MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST );
        context.getContentResolver().update( uri, values, null, null );
        context.getContentResolver().delete( uri, null, null );
      } catch( Exception ignore ) {}
    }
    return !file.exists();
  }

}
