/*
 * Picks a drawable icon for a file name from its extension, using a static map of lowercase
 * extensions to icon resources that the static block fills once when the class loads. Names with
 * no usable extension, extensions missing from the map, and any failure during lookup all get the
 * unknown-file icon. The class also probes the cameras once for a front-facing one and keeps the
 * answer in two static flags for later calls.
 */
package com.quaviro.privacy.util;

import android.hardware.Camera;

import com.quaviro.privacy.R;

import java.util.HashMap;

/**
 * Suppresses the warnings raised by the android.hardware.Camera calls in hasFrontCamera.
 */
@SuppressWarnings("deprecation")
public class FileIcons {

	public static final HashMap<String, Integer> iconMap = new HashMap<String, Integer>();

	static {
		iconMap.put("doc", R.drawable.squirrel_ic_file_type_doc);
		iconMap.put("mp3", R.drawable.squirrel_ic_file_type_audio);
		iconMap.put("wav", R.drawable.squirrel_ic_file_type_audio);
		iconMap.put("m4a", R.drawable.squirrel_ic_file_type_audio);
		iconMap.put("aac", R.drawable.squirrel_ic_file_type_audio);
		iconMap.put("mid", R.drawable.squirrel_ic_file_type_audio);
		iconMap.put("midi", R.drawable.squirrel_ic_file_type_audio);
		iconMap.put("wbmp", R.drawable.squirrel_ic_file_type_audio);
		iconMap.put("pdf", R.drawable.squirrel_ic_file_type_unknown);
		iconMap.put("rar", R.drawable.squirrel_ic_file_type_unknown);
		iconMap.put("zip", R.drawable.squirrel_ic_file_type_unknown);
		iconMap.put("gzip", R.drawable.squirrel_ic_file_type_unknown);
		iconMap.put("rmvb", R.drawable.squirrel_ic_file_type_video);
		iconMap.put("rm", R.drawable.squirrel_ic_file_type_video);
		iconMap.put("flv", R.drawable.squirrel_ic_file_type_video);
		iconMap.put("mp4", R.drawable.squirrel_ic_file_type_video);
		iconMap.put("wmv", R.drawable.squirrel_ic_file_type_video);
		iconMap.put("mpeg", R.drawable.squirrel_ic_file_type_video);
		iconMap.put("avi", R.drawable.squirrel_ic_file_type_video);
		iconMap.put("3gp", R.drawable.squirrel_ic_file_type_video);
		iconMap.put("jpg", R.drawable.squirrel_ic_file_type_image);
		iconMap.put("bmp", R.drawable.squirrel_ic_file_type_image);
		// This second put for wbmp replaces the audio icon set above, so wbmp resolves to the
		// image icon.
		iconMap.put("wbmp", R.drawable.squirrel_ic_file_type_image);
		iconMap.put("gif", R.drawable.squirrel_ic_file_type_image);
		iconMap.put("jpeg", R.drawable.squirrel_ic_file_type_image);
		iconMap.put("png", R.drawable.squirrel_ic_file_type_image);
		iconMap.put("apk", R.drawable.squirrel_ic_file_type_unknown);
		iconMap.put("txt", R.drawable.squirrel_ic_file_type_text);
	}

	public static int getFileIconRes(String fileType) {

		try {
			// A name with no dot, such as "README", has no extension and gets the unknown icon; a
			// null name throws here and is caught below, with the same result.
			if (fileType.lastIndexOf(".") < 0) {
				return R.drawable.squirrel_ic_file_type_unknown;
			}

			// Takes the text after the last dot and lowercases it to match the map's keys:
			// "Trip.MP4" gives "mp4" and the video icon, while "a.tar.gz" gives "gz", which is not
			// a key.
			fileType = fileType.substring(fileType.lastIndexOf(".") + 1,
					fileType.length()).toLowerCase();
			// A trailing dot, as in "notes.", leaves an empty extension.
			if (fileType.equals("")) {
				return R.drawable.squirrel_ic_file_type_unknown;
			}

			for (int i = 0; i < iconMap.size(); i++) {
				if (iconMap.get(fileType) != null) {
					return iconMap.get(fileType);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return R.drawable.squirrel_ic_file_type_unknown;
	}

	private static boolean cameraChecked = false;
	private static boolean frontCameraFound = false;

	public static boolean hasFrontCamera() {
		// The flag is set before probing, so if the camera query throws, the false result is kept
		// and the probe is never retried.
		if (!cameraChecked) {
			cameraChecked = true;
			try {
				Camera.CameraInfo info = new Camera.CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();
				for (int i = 0; i < cameraCount; i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						frontCameraFound = true;
						break;
					}
				}
			} catch (Throwable t) {
				// Ignore
			}
		}
		return frontCameraFound;
	}
}
