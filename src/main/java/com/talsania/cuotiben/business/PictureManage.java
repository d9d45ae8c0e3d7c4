/*
 * Deletes the temporary or saved photo folder on a new background thread for each call, and counts
 * the files in the saved folder synchronously.
 */
package com.talsania.cuotiben.business;

import com.talsania.cuotiben.tools.FileUtils;

public class PictureManage {

	public static void removeTempPics() {
		// No handle or callback is kept, so callers cannot tell when deletion ends; a count taken
		// right after removePhonePics may still include files.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtils.getInst().delete(
						FileUtils.getInst().getPhotoTempPath());
			}
		}).start();
	}

	public static void removePhonePics() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtils.getInst().delete(
						FileUtils.getInst().getPhotoSavedPath());
			}
		}).start();
	}

	public static int getCountPhonePics() {
		// Counts the saved-photos folder, the same folder removePhonePics deletes.
		return FileUtils.getInst().getFolderFileCount(
				FileUtils.getInst().getPhotoSavedPath());
	}

}
