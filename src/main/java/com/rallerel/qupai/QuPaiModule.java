/*
 * Connects a JavaScript page to a short-video SDK: it authenticates, opens a recording screen,
 * loads a music list, uploads results and measures or empties a local work folder. jsmethod_init
 * has to finish first, because its auth listener sets accessToken and isInit. jsmethod_record
 * checks isInit before starting QuPaiActivity, and jsmethod_upload sends accessToken and SPACE
 * with each task. Each JS call stores its UZModuleContext in a field so that a later asynchronous
 * callback (auth listener, onActivityResult or upload listener) can reply to it. Replies are JSON
 * objects that carry a status flag.
 */
package com.rallerel.qupai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.duanqu.qupai.auth.AuthService;
import com.duanqu.qupai.auth.QupaiAuthListener;
import com.duanqu.qupai.bean.QupaiUploadTask;
import com.duanqu.qupai.upload.QupaiUploadListener;
import com.duanqu.qupai.upload.UploadService;
import com.google.common.io.Files;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuPaiModule extends UZModule{

	/**
	 * Receives the auth result; a second init call replaces it, so the reply goes to the latest
	 * caller.
	 */
	private UZModuleContext mInitJsCallback;
	/**
	 * Caller of the last record call, cleared after each activity result so that one result
	 * answers once.
	 */
	private UZModuleContext  mJsCallback;
	private UZModuleContext mUploadCallback;
	static final int ACTIVITY_REQUEST_CODE_A = 100;
	/**
	 * Static, so every module instance shares it; only a successful auth sets it to true.
	 */
	private static boolean isInit=false;

	/**
	 * Auth response message from the SDK, reused for every upload task.
	 */
	public static String accessToken;
	/**
	 * Upload space, either the caller's value or a random 10-character id made in init.
	 */
	public static String SPACE;
	/**
	 * Static, so a record call without a watermark reuses the last one resolved.
	 */
	public static String watermarkImage = "";
	/**
	 * Default music config, resolved by readMusicPathJson each time recording starts.
	 */
	private static String musicPath="widget://res/music.json";

	public QuPaiModule(UZWebView webView) {
		super(webView);
	}

	/**
	 * 初始化
	 *
	 * @param moduleContext
	 */
	@UzJavascriptMethod
	public void jsmethod_init(UZModuleContext moduleContext) {
		mInitJsCallback=moduleContext;
		String appKey = moduleContext.optString("appKey");
		String appsecret = moduleContext.optString("appsecret");
		String space = moduleContext.optString("space");
		if(TextUtils.isEmpty(space)){
			// A UUID has 32 hex digits once the dashes are removed; the first 10 become the space.
			SPACE = UUID.randomUUID().toString().replace("-","").substring(0,10);
		}else{
			SPACE = space;
		}
		AuthService service = AuthService.getInstance();
		service.setQupaiAuthListener(new QupaiAuthListener() {
			@Override
			public void onAuthError(int errorCode, String message) {
				try {
					//false
					JSONObject ret = new JSONObject();
					JSONObject error = new JSONObject();
					ret.put("status", false);
					error.put("msg", message);
					if(mInitJsCallback!=null)
						mInitJsCallback.error(ret, error, true);
				} catch (Exception e) {
				}
			}
			@Override
			public void onAuthComplte(int responseCode, String responseMessage) {
				// The token is stored before the reply, so it is set even if building the JSON
				// fails.
				accessToken = responseMessage;
				try {
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("accessToken", responseMessage);
					if(mInitJsCallback!=null)
						mInitJsCallback.success(ret, true);
				} catch (Exception e) {
				}
				// Set last; record refuses to start until this runs.
				isInit=true;
			}
		});
		service.startAuth(getContext(),appKey,appsecret, space);
	}

	/**
	 * 设置音乐库
	 *
	 * @param moduleContext
	 */
	@UzJavascriptMethod
	public void jsmethod_setMusic(UZModuleContext moduleContext) {
		String _musicPath = moduleContext.optString("musicPath");
		// An empty path leaves the previous musicPath in place; a bad path only shows up later,
		// when record reads it.
		if(!TextUtils.isEmpty(_musicPath)){
			musicPath =_musicPath;
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", true);
			} catch (JSONException e) {

			}
			moduleContext.success(ret,true);
		}else{
			//false
			JSONObject ret = new JSONObject();
			JSONObject error = new JSONObject();
			try {
				ret.put("status", false);
				error.put("msg", "音乐库不能为空!");
			} catch (JSONException e) {

			}
			moduleContext.error(ret, error ,true);
		}
	}

	/**
	 * 录制，配音，导入 视频功能
	 *
	 * @param moduleContext
	 */
	@UzJavascriptMethod
	public void jsmethod_record(UZModuleContext moduleContext) {
		mJsCallback=moduleContext;
		// Defaults apply when JS omits a key: 2 and 8 for the durations and 480x480 for the frame.
		Integer minDuration = moduleContext.optInt("minDuration",2);
		Integer maxDuration = moduleContext.optInt("maxDuration",8);
		Integer videoWidth = moduleContext.optInt("videoWidth",480);
		Integer videoHeight = moduleContext.optInt("videoHeight",480);
		Integer bitRate = moduleContext.optInt("bitRate");

		String _watermarkImage = moduleContext.optString("watermarkImage");
		String watermarkPosition = moduleContext.optString("watermarkPosition");

		Boolean enableImport = moduleContext.optBoolean("enableImport");
		Boolean enableVideoEffect = moduleContext.optBoolean("enableVideoEffect");
		Boolean enableBeautySkinOn = moduleContext.optBoolean("enableBeautySkinOn");
		Integer beautySkinProgress = moduleContext.optInt("beautySkinProgress",80);
		Intent intent = new Intent(getContext(), QuPaiActivity.class);
		intent.putExtra("minDuration",minDuration);
		intent.putExtra("maxDuration",maxDuration);
		intent.putExtra("videoWidth",videoWidth);
		intent.putExtra("videoHeight",videoHeight);
		intent.putExtra("bitRate", bitRate);

		if(!TextUtils.isEmpty(_watermarkImage)) {
			if(_watermarkImage.startsWith("widget")){
				watermarkImage = "assets://"+_watermarkImage.replace("://", "/");
			}else{
				watermarkImage = makeRealPath(_watermarkImage);
			}
		}
		// Passed even when no watermark was given, so the earlier static value is sent.
		intent.putExtra("watermarkImage", watermarkImage);
		intent.putExtra("watermarkPosition",watermarkPosition);
		intent.putExtra("enableImport",enableImport);
		intent.putExtra("enableVideoEffect",enableVideoEffect);
		intent.putExtra("enableBeautySkinOn", enableBeautySkinOn);

		intent.putExtra("beautySkinProgress", beautySkinProgress);
		// Without a finished auth, the caller gets status false through success and no activity
		// opens.
		if(isInit){
			// The music list is read again on every record call, so setMusic changes take effect
			// on the next recording.
			intent.putExtra("musicPath", readMusicPathJson());
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_A);
		}else{
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", false);
			} catch (JSONException e) {
			}
			if(mJsCallback!=null)
				mJsCallback.success(ret, true);
			mJsCallback = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancel, a foreign request code or no data all report status false through success, not error.
		if(resultCode != Activity.RESULT_OK || requestCode != ACTIVITY_REQUEST_CODE_A || data==null){
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", false);
			} catch (JSONException e) {
			}
			if(mJsCallback!=null)
				mJsCallback.success(ret, true);
			mJsCallback = null;
		}else{
			// Path, thumbnails and duration are read out of the returned intent.
			RecordResult result = new RecordResult(data);
			String videoPath = result.getPath();
			String[] thum = result.getThumbnail();
			long duration = result.getDuration();
			JSONObject ret = new JSONObject();
			if(result!=null&&mJsCallback!=null){
				try {
					ret.put("status", true);

					// Only the first thumbnail is kept; an empty array throws, and the catch turns
					// that into status false.
					File fromFile = new File(thum[0]);
					String workspace =FileUtils.getVideoWorksSpace(mContext);
					// The PNG name is the video's name without its extension, added straight onto
					// workspace: "/x/abc.mp4" gives workspace + "abc.png".
					File toFile = new File(workspace + Files.getNameWithoutExtension(videoPath) + ".png");
					Files.copy(fromFile, toFile);

					JSONObject path = new JSONObject();
					path.put("videoPath", videoPath);
					path.put("thumbnailPath", toFile.getPath());
					path.put("duration", duration);
					ret.put("data", path);
				} catch (Exception e) {
					try {
						ret.put("status", false);
					} catch (JSONException e1) {
					}
					e.printStackTrace();
				}
			}else{
				try {
					ret.put("status", false);
				} catch (JSONException e1) {
				}
			}
			// Success and failure both come back through success; status tells them apart.
			if(mJsCallback!=null)
				mJsCallback.success(ret, true);
			mJsCallback = null;
		}
	}
	/**
	 * 读取内置存储的json配置文件内容
	 * @return
	 */
	public String readMusicPathJson(){
		// Starts empty, so a missing config or any failure still returns a JSON array string.
		JSONArray _jsonArray = new JSONArray();
		InputStream fIn = null;
		try {
			StringBuilder ReturnString = new StringBuilder();
			if(!TextUtils.isEmpty(musicPath)) {
				String fileName =makeRealPath(musicPath);
				// makeRealPath turns widget paths into android_asset URLs, which have to be opened
				// through AssetManager by their relative name.
				if(fileName.startsWith("file:///android_asset/")){
					fileName = fileName.replace("file:///android_asset/", "");
					fIn = getContext().getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
				}else{
					File file=new File(fileName);
					fIn = new FileInputStream(file);
				}
				if (fIn != null) {
					ReturnString.append(UZCoreUtil.readString(fIn));
					// Line breaks are removed before parsing; the file must hold
					// {"music":[{"name":...,"resourceUrl":...}]}.
					String str = ReturnString.toString().replaceAll("\r\n", "").replaceAll("\n", "");
					JSONObject musicJson = (JSONObject) UZCoreUtil.parseToJson(str);
					JSONArray jsonArray = musicJson.getJSONArray("music");
					for (int i = 0; i < jsonArray.length(); ++i) {
						JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
						String name = jsonObjectSon.getString("name");
						String path = jsonObjectSon.getString("resourceUrl");
						String realPath=makeRealPath(path);
						if(path.startsWith("widget://")){
							//sdk需要传具体格式的路径：
							realPath = realPath.replace("file:///android_asset", "assets:/");
						}
						JSONObject music = new JSONObject();
						music.put("name", name);
						music.put("resourceUrl", realPath);
						_jsonArray.put(music);
					}

				}
			}
			return _jsonArray.toString();
		}
		catch (Exception e){
			Toast.makeText(getContext(),
					"读取json配置文件异常，请通过平台编译测试音乐库功能!", Toast.LENGTH_LONG)
					.show();
			e.getMessage();
			return _jsonArray.toString();
		}finally {
			// Closes the stream on every path, including the early return from the catch.
			if (fIn!=null){
				try {
					fIn.close();
				}catch (Exception e){
					e.getMessage();
				}
			}
		}
	}

	@UzJavascriptMethod
	public void jsmethod_upload(UZModuleContext moduleContext) {
		// Progress and the final result both go to this context, which later upload calls replace.
		mUploadCallback=moduleContext;
		String videoPath = moduleContext.optString("videoPath");
		String thumbnailPath = moduleContext.optString("thumbnailPath");
		// shareType defaults to 1 when JS omits it.
		Integer shareType = moduleContext.optInt("shareType",1);
		String description = moduleContext.optString("description");
		String tags = moduleContext.optString("tags");
		UploadService uploadService = UploadService.getInstance();
		uploadService.setQupaiUploadListener(new QupaiUploadListener() {
			@Override
			public void onUploadProgress(String uuid, long uploadedBytes, long totalBytes) {
				// Example: 50 of 200 bytes gives (100*50)/200 = 25; multiplying before dividing
				// keeps integer precision.
				int percentsProgress = (int)((100*uploadedBytes)/totalBytes);
				JSONObject ret = new JSONObject();
				try {
					ret.put("progress",percentsProgress);
					if(mUploadCallback!=null)
						mUploadCallback.success(ret, false);
				} catch (Exception e) {
				}
			}

			@Override
			public void onUploadError(String uuid, int errorCode, String message) {
				try {
					//false
					JSONObject ret = new JSONObject();
					JSONObject error = new JSONObject();
					ret.put("status", false);
					error.put("msg", message);
					if(mUploadCallback!=null)
						mUploadCallback.error(ret, error, true);
				} catch (Exception e) {
				}
			}
			@Override
			public void onUploadComplte(String uuid, int responseCode, String responseMessage) {
				try {
					//true
					JSONObject ret = new JSONObject();
					ret.put("status", true);
					ret.put("remoteId", responseMessage);
					if(mUploadCallback!=null)
						mUploadCallback.success(ret, true);
				} catch (Exception e) {
				}
			}
		});
		// A new random uuid names each task, so repeated uploads of one file stay separate.
		String uuid = UUID.randomUUID().toString();
		// No isInit check is made here; accessToken and SPACE are whatever init last stored.
		startUpload(createUploadTask(getContext(), uuid, new File(videoPath), new File(thumbnailPath), accessToken, SPACE, shareType, tags, description));
	}

	private QupaiUploadTask createUploadTask(Context context, String uuid, File videoFile, File thumbnail, String accessToken, String space,int shareType, String tags,String description) {
		UploadService uploadService = UploadService.getInstance();
		QupaiUploadTask data = uploadService.createTask(context, uuid, videoFile, thumbnail, accessToken, space,shareType,tags,description);
		return data;
	}
	/**
	 * Only IllegalArgumentException becomes a JS error; any other exception thrown by startUpload
	 * goes to the caller.
	 */
	private void startUpload(QupaiUploadTask data) {
		try {
			UploadService uploadService = UploadService.getInstance();
			uploadService.startUpload(data);
		} catch (IllegalArgumentException exc) {
			Log.d("upload", "Missing some arguments. " + exc.getMessage());
			try {
				JSONObject ret = new JSONObject();
				JSONObject error = new JSONObject();
				ret.put("status", false);
				error.put("msg", exc.getMessage());
				if(mUploadCallback!=null)
					mUploadCallback.error(ret, error, true);
			} catch (JSONException e) {
			}
		}

	}

	/**
	 * 获取缓存大小
	 * @param moduleContext
	 */
	@UzJavascriptMethod
	public void jsmethod_getCacheSize(UZModuleContext moduleContext ){
		try{
			// Any exception is swallowed, so JS then gets no reply at all.
			String workspace  = FileUtils.getVideoWorksSpace(mContext);
			File work_file = new File(workspace);
			double cacheSize = FileUtils.getDirSize(work_file);
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("cacheSize", cacheSize);
			moduleContext.success(ret, true);
		}catch (Exception e){

		}
	}
	/**
	 * 清除缓存
	 * @param moduleContext
	 */
	@UzJavascriptMethod
	public void jsmethod_clearCache(UZModuleContext moduleContext){
		try{

			String workspace  = FileUtils.getVideoWorksSpace(mContext);
			File work_file = new File(workspace);
			// Deletes the whole work folder, including thumbnails copied by onActivityResult, so
			// paths returned earlier can stop existing.
			FileUtils.deleteDir(work_file);
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			moduleContext.success(ret, true);
		}catch (Exception e){

		}
	}

}
