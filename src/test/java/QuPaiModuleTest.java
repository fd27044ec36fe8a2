import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.rallerel.qupai.QuPaiModule;
import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drives QuPaiModule as the example host does. Sign-in is static and outlives a test: the test before it runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuPaiModuleTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private Activity host;
	private QuPaiModule module;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		module = new QuPaiModule(new UZWebView(host, temp.getRoot()));
	}

	private JSONObject[] only(String method, String params) throws Exception {
		List<JSONObject[]> answers = QuPaiExample.call(module, method, params);
		QuPaiExample.handOn(host, module);
		// Exactly one answer is required, so a call that answers twice or never fails here instead
		// of returning a stale entry.
		assertEquals(1, answers.size());
		return answers.get(0);
	}

	@Test
	public void beforeInitRecordAnswersFalseThenInitAnswersToken() throws Exception {
		// Before any init, record is expected to answer with status false.
		assertFalse(only("record", "{}")[0].getBoolean("status"));
		// An empty appKey is expected to fail with a non-empty message and leave the module signed
		// out, so record still gives false and starts no activity.
		assertFalse(only("init", "{appKey:'',appsecret:'s'}")[1].getString("msg").isEmpty());
		assertFalse(only("record", "{}")[0].getBoolean("status"));
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		assertFalse(only("init", "{appKey:'k',appsecret:'s'}")[0].getString("accessToken").isEmpty());
	}

	@Test
	public void recordAnswersTheRecordingWithTheMusicLibrary() throws Exception {
		only("init", "{appKey:'k',appsecret:'s'}");
		Files.write("{\"music\":[{\"name\":\"a\",\"resourceUrl\":\"widget://a.mp3\"},\n{\"name\":\"b\",\"resourceUrl\":\"/b.mp3\"}]}", temp.newFile("m.json"), Charsets.UTF_8);
		// An empty musicPath is expected to be rejected with this exact message.
		assertEquals("{\"msg\":\"音乐库不能为空!\"}", only("setMusic", "{musicPath:''}")[1].toString());
		only("setMusic", "{musicPath:'widget://m.json'}");

		// The call is made without `handOn`, so the launched intent can be inspected first; `peek`
		// leaves it queued for the `handOn` below.
		List<JSONObject[]> answers = QuPaiExample.call(module, "record", "{maxDuration:2,videoWidth:32,videoHeight:24,bitRate:80000}");
		Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
		assertEquals(32, intent.getIntExtra("videoWidth", 0));
		JSONArray music = new JSONArray(intent.getStringExtra("musicPath"));
		assertEquals(new File(temp.getRoot(), "a.mp3").getPath(), music.getJSONObject(0).getString("resourceUrl"));
		assertEquals("/b.mp3", music.getJSONObject(1).getString("resourceUrl"));

		QuPaiExample.handOn(host, module);
		JSONObject data = answers.get(0)[0].getJSONObject("data");
		File video = new File(data.getString("videoPath"));
		File thumbnail = new File(data.getString("thumbnailPath"));
		// 80000 bits/s ÷ 8 × 2 s = 20000 bytes, the length `Recorder` gives the video.
		assertEquals(20000, video.length());
		// The thumbnail is expected beside the video, with the same name ending .png instead of
		// .mp4.
		assertEquals(video.getPath().replace(".mp4", ".png"), thumbnail.getPath());
		// A maxDuration of 2 seconds is expected to come back as 2000 ms.
		assertEquals(2000, data.getLong("duration"));
		// The bytes of every file in the video's folder are summed; converted to MB they must
		// match getCacheSize within 1e-9.
		double bytes = 0;
		for (File file : video.getParentFile().listFiles()) {
			bytes += file.length();
		}
		assertTrue(thumbnail.length() > 0);
		assertEquals(bytes / 1024 / 1024, only("getCacheSize", "{}")[0].getDouble("cacheSize"), 1e-9);
		only("clearCache", "{}");
		// After clearCache the reported size must be exactly 0.
		assertEquals(0, only("getCacheSize", "{}")[0].getDouble("cacheSize"), 0);

		only("setMusic", "{musicPath:'" + new File(temp.getRoot(), "m.json") + "'}");
		// `Bitmap.createBitmap` rejects a zero width, so the recording fails and `QuPaiActivity`
		// returns `RESULT_CANCELED`; record is then expected to answer status false.
		answers = QuPaiExample.call(module, "record", "{videoWidth:0}");
		assertEquals(2, new JSONArray(shadowOf(host).peekNextStartedActivityForResult().intent.getStringExtra("musicPath")).length());
		QuPaiExample.handOn(host, module);
		assertFalse(answers.get(0)[0].getBoolean("status"));
	}

	@Test
	public void uploadCopiesBothFilesToTheCloud() throws Exception {
		only("init", "{appKey:'k',appsecret:'s',space:'sp'}");
		// 600 KB of seeded random bytes copied in 256 KB chunks gives reads of 256, 256 and 88 KB,
		// then one for the thumbnail's single byte. That produces several progress answers before
		// the final one.
		byte[] bytes = new byte[600 * 1024];
		new Random(1).nextBytes(bytes);
		File video = temp.newFile("v.mp4");
		Files.write(bytes, video);
		Files.write(new byte[] {1}, temp.newFile("v.png"));

		List<JSONObject[]> answers = QuPaiExample.call(module, "upload", "{videoPath:'" + video + "',thumbnailPath:'" + video.getPath().replace("mp4", "png") + "'}");
		int last = 0;
		// Every answer but the last is progress, and each must be strictly greater than the one
		// before, ending at 100.
		for (JSONObject[] answer : answers.subList(0, answers.size() - 1)) {
			assertTrue(answer[0].getInt("progress") > last);
			last = answer[0].getInt("progress");
		}
		assertEquals(100, last);
		// The remote id is space/uuid, the folder under cloud/ in the host's files folder where
		// both files were copied.
		File cloud = new File(host.getFilesDir(), "cloud/" + answers.get(answers.size() - 1)[0].getString("remoteId"));
		assertArrayEquals(bytes, Files.toByteArray(new File(cloud, "v.mp4")));
		assertArrayEquals(new byte[] {1}, Files.toByteArray(new File(cloud, "v.png")));

		// Missing files are expected to give a single error whose message names the missing video.
		assertTrue(only("upload", "{videoPath:'/no.mp4',thumbnailPath:'/no.png'}")[1].getString("msg").contains("no.mp4"));
	}
}
