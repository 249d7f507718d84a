/*
 * Writes JSON text into the directory at Constant.JSON_PATH and reads it back, and also reads
 * files bundled in the app's assets. Both readers drop line breaks. If reading fails, they return
 * whatever was read so far, which is an empty string when the file cannot be opened.
 */
package com.drasalor.tdwt.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.drasalor.tdwt.constant.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AssetUtil {

	/**
	 * Shared by writeToFile and readFromFile, so a name written by one is found by the other.
	 */
	public static File jsonDir = new File(Constant.JSON_PATH);

	public static void writeToFile(String jsonName, String json) {
		// MEDIA_MOUNTED means mounted with write access; in any other state nothing is written and
		// only a log line is produced.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 写sdcard文件
			try {
				// Creates the directory and any missing parents on first use; an existing
				// directory is left as it is.
				jsonDir.mkdirs();
				File dir = new File(jsonDir, jsonName);
				// FileOutputStream truncates an existing file, so each call replaces the whole
				// file rather than appending.
				OutputStream os = new FileOutputStream(dir);
				// Encoded with the platform default charset, which the InputStreamReader in both
				// readers also uses to decode.
				byte[] buffer = json.getBytes();
				os.write(buffer);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("InfoMessage", "保存失败" );
			}
		} else {
			Log.i("InfoMessage", "SDCard不存在或者为写保护状态" );
		}
	}

	public static String readFromFile(String filePath) {
		StringBuilder sb = new StringBuilder();
		try {
			File file = new File(jsonDir + "/" + filePath);
			InputStream instream = new FileInputStream(file);
			InputStreamReader inputreader = new InputStreamReader(instream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line = "";
			// readLine strips line terminators and none are added back, so a file holding "a\nb"
			// is returned as "ab".
			while ((line = buffreader.readLine()) != null) {
				sb.append(line);
			}
			buffreader.close();
			inputreader.close();
			instream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static String readAssetFile(Context context, String fileName) {
		StringBuilder sb = new StringBuilder();
		try {
			// The name is resolved relative to the app's assets folder, not to jsonDir.
			InputStream instream = context.getResources().getAssets().open(fileName);
			InputStreamReader inputreader = new InputStreamReader(instream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line = "";
			while ((line = buffreader.readLine()) != null) {
				sb.append(line);
			}
			buffreader.close();
			inputreader.close();
			instream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
