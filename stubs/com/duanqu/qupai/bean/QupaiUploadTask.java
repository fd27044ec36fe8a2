// Stand-in for the short-video SDK's upload task: what UploadService.createTask was given.
package com.duanqu.qupai.bean;

import android.content.Context;

import java.io.File;

public class QupaiUploadTask {

	public final Context context;
	public final String uuid;
	public final File videoFile;
	public final File thumbnail;
	public final String accessToken;
	public final String space;

	public QupaiUploadTask(Context context, String uuid, File videoFile, File thumbnail, String accessToken, String space) {
		this.context = context;
		this.uuid = uuid;
		this.videoFile = videoFile;
		this.thumbnail = thumbnail;
		this.accessToken = accessToken;
		this.space = space;
	}
}
