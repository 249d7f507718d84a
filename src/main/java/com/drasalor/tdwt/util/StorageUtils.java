/*
 * Resolves app storage directories, reads files and streams fully into byte arrays, and converts
 * between image files and MediaStore content URIs. The directory methods use the static context
 * that initContext sets, so initContext must run before them. The two URI methods look up
 * MediaStore's images table by its DATA column, which holds an absolute path. getUriFromFile
 * inserts a new row when the file exists but has no entry yet.
 */
package com.drasalor.tdwt.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.drasalor.tdwt.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtils {

	/**
	 * Null until initContext runs; later calls to initContext keep the first value.
	 */
	private static Context appContext;
	
	public static void initContext()
	{
		if( appContext == null ) 
		appContext = MainApp.getInstance();
	}
	
	public static boolean isStorageAvailable()
	{
		// Both checks are needed because getExternalFilesDir(null) returns null when shared
		// storage is unavailable.
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED  ) 
		 && appContext.getExternalFilesDir(null) != null)
			return true;
		else
			return false;
	}
	
	public static String getExternalDirPath( String subFolder )
	{
		// Callers check isStorageAvailable first, since getExternalFilesDir can return null. The
		// folder is not created; "logs" gives an absolute path ending in "/files/logs/".
		return appContext.getExternalFilesDir(null).getAbsolutePath() + "/" + subFolder + "/";
	}
	
	public static String getInternalDirPath( String subFolder )
	{
		return appContext.getFilesDir().getAbsolutePath() + "/" + subFolder + "/";
	}
	
	public static byte[] readFileBytes( File file ) throws IOException
	{
		// The whole file is held in memory, and the stream is closed only after a successful read.
		InputStream asStream = new FileInputStream( file );
		byte[] bStream = readStreamBytes( asStream );
		asStream.close();
		
		return bStream;
	}
	
	public static byte[] readStreamBytes(InputStream stream) throws IOException 
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Reads 4096-byte chunks until read returns -1, copying only the count actually read, so a
		// 10000-byte stream is copied as 4096 + 4096 + 1808. The caller keeps ownership of the
		// stream and closes it.
		byte[] buffer = new byte[4096];      
		 
		int number = 0;      
		while ((number = stream.read(buffer)) != -1) 
		{      
			outputStream.write(buffer, 0, number);      
		}      
		return outputStream.toByteArray();      
	} 
	
	/**
	 * 通过uri获取文件
	 */
	public static File getFileFromUri(Uri uri, Context context) {
		String path = null;
		// For file URIs the decoded path is looked up in MediaStore; a matching row's DATA
		// replaces it, otherwise the decoded path itself is returned.
		if ("file".equals(uri.getScheme())) {
		    path = uri.getEncodedPath();
		    if (path != null) {
		        // Decoding turns escapes such as %20 back into characters so the path can equal a
		        // stored DATA value.
		        path = Uri.decode(path);
		        ContentResolver cr = context.getContentResolver();
		        StringBuffer buff = new StringBuffer();
		        buff.append("(")
		                .append(MediaStore.Images.ImageColumns.DATA).append("=")
		                .append("?")
		                .append(")");
		        Cursor cur = cr.query(
		                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
		                buff.toString(), new String[]{path}, null);
		        int index = 0;
		        int dataIdx = 0;
		        cur.moveToFirst();
		        // On an empty cursor moveToFirst leaves it after the last row, so the loop is
		        // skipped. With several matches, the id and path of the last row are kept.
		        while (!cur.isAfterLast()) {
		            index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
		            dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		            path = cur.getString(dataIdx);
		            cur.moveToNext();
		        }
		        cur.close();
		        if (index != 0) {
		            Uri u = Uri.parse("content://media/external/images/media/" + index);
		        }
		    }
		    if (path != null) {
		        return new File(path);
		    }
		} else if ("content".equals(uri.getScheme())) {
		    // For content URIs, the DATA column of the first row gives the path; a null cursor or
		    // an empty result leaves path null.
		    String[] proj = {MediaStore.Images.ImageColumns.DATA};
		    Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		    if (cursor != null && cursor.moveToFirst()) {
		        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
		        path = cursor.getString(column_index);
		    }
		    if (cursor != null) {
		        cursor.close();
		    }

		    if (path != null) {
		        return new File(path);
		    }
		}
		
		// Reached for schemes other than file and content, or when no path was found.
		return null;
	}
	
	public static Uri getUriFromFile(Context context, File file) {
		Uri uri = null;
		String absolutePath=file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
		        MediaStore.Images.Media.DATA+"=? ",
		        new String[]{absolutePath}, null);
		if (cursor != null && cursor.moveToFirst()) {
		    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		    Uri baseUri = Uri.parse("content://media/external/images/media");
		    uri = Uri.withAppendedPath(baseUri, "" + id);
		} else {
		    // Only a file that exists is registered; a missing file with no row returns null.
		    if (file.exists()) {
		        ContentValues values = new ContentValues();
		        values.put(MediaStore.Images.Media.DATA, absolutePath);
		        uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    }
		}
		return uri;
	}
}
