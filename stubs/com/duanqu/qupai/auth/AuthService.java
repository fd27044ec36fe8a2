// Stand-in for the short-video SDK's sign-in service: any app key and secret that are given get a new random
// access token, which the video cloud's replacement (UploadService) then accepts.
package com.duanqu.qupai.auth;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AuthService {

	private static final AuthService INSTANCE = new AuthService();
	private final Set<String> mIssued = new HashSet<String>();
	private QupaiAuthListener mListener;

	public static AuthService getInstance() {
		return INSTANCE;
	}

	public void setQupaiAuthListener(QupaiAuthListener listener) {
		mListener = listener;
	}

	public void startAuth(Context context, String appKey, String appsecret, String space) {
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appsecret)) {
			mListener.onAuthError(400, "appKey and appsecret are required");
			return;
		}
		String token = UUID.randomUUID().toString();
		mIssued.add(token);
		mListener.onAuthComplte(200, token);
	}

	public boolean isIssued(String token) {
		return mIssued.contains(token);
	}
}
