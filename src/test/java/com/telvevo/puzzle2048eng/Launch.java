/*
 * Runs MainActivity in Robolectric as a scripted session and supplies the device helpers that
 * MainActivityTest imports. The launch test reads a comma list of action names from the actions
 * property and performs each one through these helpers. After each action it prints the visible
 * texts, the board, any showing dialog and the last toast, and saves a screenshot.
 */
package com.telvevo.puzzle2048eng;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Arrays;

/** The start (see README). It plays the device's part, and the tests use its device calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	/** Online: WIFI connected; offline: WIFI and MOBILE disconnected. */
	static void network(boolean online) {
		// Types 0 and 1 are ConnectivityManager's TYPE_MOBILE and TYPE_WIFI, so only WIFI is ever
		// connected, and only when online is true.
		for (int type = 0; type < 2; type++) {
			NetworkInfo.State state = online && type == 1 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
			NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
			ReflectionHelpers.setField(info, "mTypeName", type == 1 ? "WIFI" : "MOBILE");
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(type, info);
		}
	}

	/**
	 * Kept so tests can drive the lifecycle further, as the home-and-back step in MainActivityTest
	 * does.
	 */
	static ActivityController<MainActivity> controller;

	/** Starts MainActivity through its lifecycle; AsyncTasks run as soon as they are started. */
	static MainActivity start(boolean online) {
		network(online);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start and resume and makes it visible before
		// it is returned.
		return (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
	}

	static void settle() {
		// Runs the tasks queued on the main looper, including results that finished background
		// threads have posted there.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		view.performClick();
		settle();
	}

	/** A finger down at the middle of the view, then up 200 px away along dx, dy. */
	static void swipe(GameView view, int dx, int dy) {
		// GameView needs a swipe of a tenth of its width, so 200 px counts only while the view is
		// at most 2000 px wide.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x + 200 * dx, y + 200 * dy, 0));
		settle();
	}

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so only a dialog that is still showing is
		// returned.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void launch() throws Exception {
		MainActivity activity = start(!Boolean.getBoolean("offline"));
		int step = 0;
		// start is put first so step 0 records the first screen; with no actions property,
		// splitting "start," gives just that step.
		for (String action : ("start," + System.getProperty("actions", "")).split(",")) {
			Dialog dialog = dialog();
			int id = activity.getResources().getIdentifier(action, "id", activity.getPackageName());
			switch (action) {
				case "start": break;
				case "left": swipe(activity.gameView, -1, 0); break;
				case "right": swipe(activity.gameView, 1, 0); break;
				case "up": swipe(activity.gameView, 0, -1); break;
				case "down": swipe(activity.gameView, 0, 1); break;
				case "back": activity.onBackPressed(); break;
				case "yes": ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); break;
				case "no": ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); break;
				// Any other action is taken as a view id name, looked up in the showing dialog if
				// there is one, else in the activity.
				default: (dialog != null ? dialog.findViewById(id) : activity.findViewById(id)).performClick();
			}
			// About half a second of looper drains and sleeps lets background downloads finish and
			// post their results before the snapshot.
			for (int i = 0; i < 20; i++) {
				settle();
				Thread.sleep(25);
			}
			View root = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder("step " + step + " (" + action + "):");
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			collect(root, texts);
			root.draw(new Canvas(bitmap));
			// A dialog has its own window, so its views are collected from its decor view, not
			// from the activity's.
			if ((dialog = dialog()) != null) collect(dialog.getWindow().getDecorView(), texts.append("\n  dialog:"));
			System.out.println(texts.append("\n  last toast: ").append(ShadowToast.getTextOfLatestToast()));
			try (FileOutputStream out = new FileOutputStream("target/launch-" + step++ + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			texts.append("\n  [").append(((TextView) view).getText()).append(']');
		if (view instanceof GameView)
			texts.append("\n  score ").append(((GameView) view).score).append(", board ").append(Arrays.deepToString(((GameView) view).board));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
