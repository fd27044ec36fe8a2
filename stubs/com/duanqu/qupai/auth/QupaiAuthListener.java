// Stand-in for the short-video SDK's sign-in listener.
package com.duanqu.qupai.auth;

public interface QupaiAuthListener {

	void onAuthError(int errorCode, String message);

	void onAuthComplte(int responseCode, String responseMessage);
}
