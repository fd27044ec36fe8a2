// Plain stand-in for the short-video SDK's record screen (camera, effects, beauty, watermark, music), a device and
// a renderer that no machine here has. It records maxDuration seconds at once: a placeholder video of bitRate x
// seconds and one solid thumbnail of the video's size, both in the workspace. It takes the other options and does
// nothing with them.
package com.duanqu.qupai.recorder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Recorder {

	/** The recording's result: extras path, thumbnail (String[]) and duration (milliseconds). */
	public static Intent record(Bundle options, String workspace) throws IOException {
		int seconds = options.getInt("maxDuration");
		int bitRate = options.getInt("bitRate") > 0 ? options.getInt("bitRate") : 2000000;
		Bitmap bitmap = Bitmap.createBitmap(options.getInt("videoWidth"), options.getInt("videoHeight"), Bitmap.Config.ARGB_8888);
		String id = UUID.randomUUID().toString();
		File video = new File(workspace, id + ".mp4");
		RandomAccessFile file = new RandomAccessFile(video, "rw");
		try {
			file.setLength((long) bitRate / 8 * seconds);
		} finally {
			file.close();
		}
		bitmap.eraseColor(Color.DKGRAY);
		File thumbnail = new File(workspace, id + "-thumbnail.png");
		OutputStream out = new FileOutputStream(thumbnail);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return new Intent().putExtra("path", video.getPath()).putExtra("thumbnail", new String[] {thumbnail.getPath()})
				.putExtra("duration", seconds * 1000L);
	}
}
