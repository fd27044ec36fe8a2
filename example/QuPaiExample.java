/*
 * Each script line goes through the same two steps. `call` finds the public `jsmethod_<name>` by
 * reflection and runs it with a context whose callback appends every answer to a list. Then
 * `handOn` runs any activity the module started and passes its result to `onActivityResult`. Any
 * answer given from `onActivityResult` therefore lands in the list before the line's answers are
 * printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.rallerel.qupai.QuPaiModule;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The start: does the host engine's part for one QuPaiModule, under Robolectric. It reads a script
 * (example/calls.txt, or -Dcalls=FILE), one call a line, "method {json parameters}", passes each call to the module,
 * runs an activity that the module starts for result and hands its result back, and prints every answer as
 * "method -> ret [err]".
 */
@RunWith(RobolectricTestRunner.class)
public class QuPaiExample {

	@Test
	public void run() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QuPaiModule module = new QuPaiModule(new UZWebView(host, new File("example/widget").getAbsoluteFile()));
		for (String line : Files.readLines(new File(System.getProperty("calls", "example/calls.txt")), Charsets.UTF_8)) {
			// The limit of 2 keeps JSON that contains spaces whole: "init {appKey:'k',
			// appsecret:'s'}" splits into "init" and "{appKey:'k', appsecret:'s'}".
			String[] call = line.trim().split("\\s+", 2);
			// A blank line trims and splits to a single empty token, so it is skipped rather than
			// looked up as a method.
			if (call[0].isEmpty()) {
				continue;
			}
			List<JSONObject[]> answers = call(module, call[0], call.length > 1 ? call[1] : "{}");
			// This must run before printing, or answers that come back only with the activity's
			// result would be missing from the output.
			handOn(host, module);
			for (JSONObject[] answer : answers) {
				// A plain success has a null err, so only ret is printed.
				System.out.println(call[0] + " -> " + answer[0] + (answer[1] == null ? "" : " " + answer[1]));
			}
		}
	}

	/** Calls jsmethod_<method>; the list it gives fills with the answers, each {ret, err}. */
	public static List<JSONObject[]> call(QuPaiModule module, String method, String params) throws Exception {
		final List<JSONObject[]> answers = new ArrayList<JSONObject[]>();
		// Every success and error passes through `callback`, and the delete flag is ignored, so a
		// call that answers several times, such as repeated progress, leaves several entries.
		UZModuleContext context = new UZModuleContext(new JSONObject(params)) {
			@Override
			protected void callback(JSONObject ret, JSONObject err, boolean delete) {
				answers.add(new JSONObject[] {ret, err});
			}
		};
		// Only a public method taking exactly one `UZModuleContext` matches; an unknown name
		// throws `NoSuchMethodException` and stops the run.
		QuPaiModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
		return answers;
	}

	/** Runs the activity that the module started for result, if any, and hands its result to the module. */
	public static void handOn(Activity host, QuPaiModule module) throws Exception {
		// The launch is taken off the shadow's queue, so the next line does not run the same
		// activity again.
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		if (started != null) {
			Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
			// `setup` drives create, start and resume; an activity that finishes in `onCreate` has
			// its result set by the time this returns.
			Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
			module.onActivityResult(started.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		}
	}
}
