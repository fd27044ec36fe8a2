// Small working replacement of the short-video SDK's video cloud: an upload is copied in chunks into the app's
// folder cloud/<space>/<uuid>/, and its remote id is that folder's path under cloud/.
package com.duanqu.qupai.upload;

import android.content.Context;

import com.duanqu.qupai.auth.AuthService;
import com.duanqu.qupai.bean.QupaiUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadService {

	private static final UploadService INSTANCE = new UploadService();
	private static final int CHUNK = 256 * 1024;
	private QupaiUploadListener mListener;

	public static UploadService getInstance() {
		return INSTANCE;
	}

	public void setQupaiUploadListener(QupaiUploadListener listener) {
		mListener = listener;
	}

	public QupaiUploadTask createTask(Context context, String uuid, File videoFile, File thumbnail, String accessToken,
			String space, int shareType, String tags, String description) {
		return new QupaiUploadTask(context, uuid, videoFile, thumbnail, accessToken, space);
	}

	public void startUpload(QupaiUploadTask task) {
		if (task.accessToken == null || task.space == null) {
			throw new IllegalArgumentException("accessToken and space are required");
		}
		if (!AuthService.getInstance().isIssued(task.accessToken)) {
			mListener.onUploadError(task.uuid, 401, "access token not issued");
			return;
		}
		String remoteId = task.space + "/" + task.uuid;
		File dir = new File(task.context.getFilesDir(), "cloud/" + remoteId);
		long total = task.videoFile.length() + task.thumbnail.length();
		long done = 0;
		try {
			dir.mkdirs();
			for (File file : new File[] {task.videoFile, task.thumbnail}) {
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(new File(dir, file.getName()));
				try {
					byte[] chunk = new byte[CHUNK];
					for (int n; (n = in.read(chunk)) > 0; ) {
						out.write(chunk, 0, n);
						done += n;
						mListener.onUploadProgress(task.uuid, done, total);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			mListener.onUploadError(task.uuid, 500, e.getMessage());
			return;
		}
		mListener.onUploadComplte(task.uuid, 200, remoteId);
	}
}
