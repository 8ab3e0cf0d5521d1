/*
 * Starts the app as its launcher would, by resolving the package's launch intent to an activity
 * class, then sends it synthetic touches, back keys and looper time. MainActivityTest uses the
 * static helpers. play() is a test of its own: it runs the steps in the play system property in
 * order, for example "tap:540,1170 wait:500 back restart". It then draws the window into
 * target/screen.png, and NATIVE graphics mode makes that drawing real pixels.
 */
package com.LanvoDex.Spacecraft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Plays the phone: starts the app from its launcher, plays -Dplay's steps and saves the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	/**
	 * Kept across steps so that restart can replace it.
	 */
	ActivityController<? extends Activity> app;

	static ActivityController<? extends Activity> launch() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		Class<? extends Activity> a = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(a, i).setup();
	}

	static void touch(Activity a, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are the same, with no meta keys.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void tap(Activity a, int x, int y) {
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
	}

	static void drag(Activity a, int x, int y) { // the finger stays down
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		// The move at the same point makes move handlers see the finger's position.
		touch(a, MotionEvent.ACTION_MOVE, x, y);
	}

	static void idle(long ms) {
		// Runs, in time order, every main looper message that falls due within ms, including ones
		// posted meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static boolean back(Activity a, int action) {
		return a.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void play() throws Exception {
		app = launch();
		// An empty property or leading space gives an empty step, which is skipped; a step that
		// lacks numbers throws ArrayIndexOutOfBoundsException.
		for (String step : System.getProperty("play", "").split("\\s+")) {
			String[] s = step.split("[:,]");
			if (s[0].equals("tap")) {
				tap(app.get(), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
			} else if (s[0].equals("drag")) {
				drag(app.get(), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
			} else if (s[0].equals("wait")) {
				idle(Long.parseLong(s[1]));
			} else if (s[0].equals("back")) {
				back(app.get(), KeyEvent.ACTION_DOWN);
				back(app.get(), KeyEvent.ACTION_UP);
			} else if (s[0].equals("restart")) {
				// Destroys the activity and launches a new one, so a run can check what the save
				// file restores.
				app.pause().stop().destroy();
				app = launch();
			} else if (!step.isEmpty()) {
				throw new IllegalArgumentException("unknown step: " + step);
			}
		}
		View window = app.get().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(b));
		// The path is relative to the working directory.
		File f = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(f.getAbsolutePath() + " " + b.getWidth() + "x" + b.getHeight());
	}
}
