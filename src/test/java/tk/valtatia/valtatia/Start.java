/*
 * Lets a person use MainActivity from the console. run, which JUnit starts under Robolectric,
 * reads standard input a line at a time, turns each line into a click, waits with settle and
 * prints what changed. Each output line is tagged with a view's resource name, or with dialog,
 * toast, adView or share. MainActivityTest also uses settle as its wait after every click.
 */
package tk.valtatia.valtatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: MainActivity under Robolectric, used by lines typed on standard input
 * ("1" to "5" tap a suggestion, "share" taps Share, any other line is asked). Run by ./start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * The position gives the digit: line "3" picks index '3' - '1' = 2, which is thirdop.
	 */
	private static final int[] OPTIONS = {R.id.firstop, R.id.secondop, R.id.thirdop, R.id.fourthop, R.id.fifthop};
	/**
	 * Print order; each view is printed only while it is visible.
	 */
	private static final int[] VIEWS = {R.id.answer, R.id.didyoumean, R.id.interested, R.id.firstop, R.id.secondop,
			R.id.thirdop, R.id.fourthop, R.id.fifthop};

	/** Runs the main looper until the progress dialog, if one shows, is gone. */
	static void settle() throws InterruptedException {
		// Up to 3000 rounds, each of which runs the main looper's queued tasks and sleeps 10 ms,
		// so at least 30 s pass before giving up.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("the progress dialog never went");
	}

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("Type a question, 1 to 5 for a suggestion, or share.");
		for (String line; (line = in.readLine()) != null; ) {
			// Taken before the action and compared by identity afterwards, so only a dialog or
			// toast that is new gets printed.
			Dialog dialog = ShadowDialog.getLatestDialog();
			Toast toast = ShadowToast.getLatestToast();
			if (line.matches("[1-5]")) {
				activity.findViewById(OPTIONS[line.charAt(0) - '1']).performClick();
			} else if (line.equals("share")) {
				activity.findViewById(R.id.share).performClick();
			} else {
				((EditText) activity.findViewById(R.id.question)).setText(line);
				activity.findViewById(R.id.ask).performClick();
			}
			settle();
			if (ShadowDialog.getLatestDialog() != dialog) {
				System.out.println("[dialog] " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());
			}
			for (int id : VIEWS) {
				TextView view = activity.findViewById(id);
				if (view.getVisibility() == View.VISIBLE) {
					System.out.println("[" + activity.getResources().getResourceEntryName(id) + "] " + view.getText());
				}
			}
			if (activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
				System.out.println("[adView] shown");
			}
			if (ShadowToast.getLatestToast() != toast) {
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			}
			// Taking the next started activity consumes it, so each Share tap is printed once,
			// with the chooser title and the wrapped send text.
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			if (chooser != null) {
				Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("[share] " + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\n" + send.getStringExtra(Intent.EXTRA_TEXT));
			}
		}
	}
}
