package zta4.serverII;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the launcher's part in the host, Robolectric. It opens the app's launcher
 * activity and prints what the screen then shows. Run it with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The launch intent names the activity the manifest marks for the launcher; without one
		// this is null and the run fails.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("zta4.serverII");
		// The activity class is loaded by the name in the intent, so the run follows the manifest.
		Activity app = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) // such as why the engine's library did not load
			if (item.type == Log.ERROR)
				System.out.println("log:        " + item.tag + ": " + item.msg.split("\n")[0]);
		System.out.println("title:      " + app.getTitle());
		System.out.println("text field: [" + ((TextView) app.findViewById(R.id.InputPanel)).getText() + "]");
		System.out.println("row 1:      " + texts(app.findViewById(R.id.cand1_panel)));
		ViewGroup row2 = app.findViewById(R.id.cand2_panel);
		// A hidden row 2 is reported as such rather than listing its spare items.
		System.out.println("row 2:      " + (!row2.isShown() ? "(not shown)" : texts(row2)));
	}

	private static String texts(ViewGroup row) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof TextView)
				shown.append(((TextView) row.getChildAt(i)).getText()).append(' ');
		return shown.length() == 0 ? "(empty)" : shown.toString();
	}
}
