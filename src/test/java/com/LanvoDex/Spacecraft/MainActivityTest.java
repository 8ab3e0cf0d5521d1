/*
 * Plays MainActivity as the launcher starts it and checks the game by setting and reading the
 * activity's fields directly: title ticks, the language corner, starting a flight, steering, what
 * each ball kind does, saving the best distance, and pausing while hidden. Each test gets a fresh
 * activity from launch(). Phone.idle moves the main looper's clock, so posted ticks run, while
 * frame() runs one frame at once without moving the clock.
 */
package com.LanvoDex.Spacecraft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The game's jobs, played through MainActivity as the launcher starts it on a 1080x2340 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MainActivityTest {
	/**
	 * Kept so that tests can drive the lifecycle (pause, stop, restart, destroy) of the activity
	 * held in a.
	 */
	ActivityController<? extends Activity> app;
	MainActivity a;

	@Before
	public void launch() throws Exception {
		app = Phone.launch();
		// The cast throws ClassCastException if the launcher activity is not a MainActivity.
		a = (MainActivity) app.get();
	}

	/**
	 * The tests use a tap at the screen centre to leave the title screen and start a flight (state
	 * 1).
	 */
	void fly() {
		Phone.tap(a, a.winx / 2, a.winy / 2);
	}

	void ball(int i, int kind, int x, int y) {
		a.ballkind[i] = kind;
		// Size 10 is the size that the hit and heal amounts worked in ballRulesForOneFrame come
		// from.
		a.ballsize[i] = 10;
		a.ballx[i] = x;
		a.bally[i] = y;
		a.ballspeed[i] = 0;
	}

	void frame() {
		// A fresh Message is handed straight to the frame handler, so the frame runs without
		// looper time passing.
		a.fps.handleMessage(Message.obtain());
	}

	@Test
	public void startsOnTitleScreenAndTicks() {
		assertEquals(0, a.state);
		int t = a.time;
		Phone.idle(100); // one loop: a tick every 10 ms
		// 100 ms gives 10 ticks and time wraps at 50, so a t of 45 ends at 5.
		assertEquals((t + 10) % 50, a.time);
	}

	@Test
	public void cornerTapSwitchesLanguage() {
		// On 1080x2340 the bottom strip is winx/15 = 72 high, so bottom is 2268 and the corner is
		// x > 756, y > 2268; the taps on exactly 756 or 2268 must not switch.
		int bottom = a.winy - a.winx / 15;
		Phone.tap(a, a.winx * 7 / 10 + 1, bottom + 1);
		assertEquals(1, a.chinese);
		Phone.tap(a, a.winx - 1, a.winy - 1);
		assertEquals(0, a.chinese);
		Phone.tap(a, a.winx * 7 / 10, a.winy - 1);
		Phone.tap(a, a.winx - 1, bottom);
		assertEquals(0, a.chinese);
		assertEquals(0, a.state);
	}

	@Test
	public void playTapStartsFreshFlight() {
		// A leftover ball and distance, which the new flight must clear.
		a.ballkind[7] = 1;
		a.dist = 50;
		Phone.tap(a, a.winx / 2 + a.winx / 4 - 1, a.winy / 2);
		assertEquals(1, a.state);
		assertEquals(100, a.mehealth);
		assertEquals(0, a.dist);
		// The ship starts at (540, 2106) on this screen.
		assertEquals(a.winx / 2, a.mex);
		assertEquals(a.winy * 9 / 10, a.mey);
		assertEquals(0, a.ballkind[7]);
		Phone.idle(500); // too short for any ball to reach the ship
		assertTrue(a.dist > 0);
		// The title loop on timemove has stopped once flying.
		assertFalse(a.timemove.hasMessages(0));
	}

	@Test
	public void dragNearShipArmsThenSteers() {
		fly();
		// A finger down 540 px from the ship does not arm steering.
		Phone.drag(a, a.winx - 1, a.mey);
		assertEquals(0, a.onmove);
		// Within mesize*3 = 108 px it arms, but the ship does not jump to the finger.
		Phone.drag(a, a.mex + a.mesize * 3 - 1, a.mey);
		assertEquals(1, a.onmove);
		assertEquals(a.winx / 2, a.mex);
		// Once armed, a new down far from the ship keeps steering and sets mex to the finger's x;
		// only ACTION_UP disarms.
		Phone.drag(a, 100, a.mey);
		assertEquals(100, a.mex);
		Phone.touch(a, MotionEvent.ACTION_UP, 100, a.mey);
		assertEquals(0, a.onmove);
	}

	@Test
	public void ballRulesForOneFrame() {
		fly(); // mesize 36, so a ball of size 10 hits or heals 1+100/36 = 3
		ball(0, 1, a.mex, a.mey);
		ball(1, 2, a.mex, a.mey);
		ball(2, 2, a.mex - 500, 0);
		ball(3, 1, 0, a.winy + a.winx / 4);
		frame();
		// Kinds 1 and 2 both hit for 3 (100 - 6), the ball below winy + winx/4 is dropped, and the
		// far kind 2 stays but steps 1 px toward the ship's x.
		assertEquals(94, a.mehealth);
		assertArrayEquals(new int[] {0, 0, 2, 0}, Arrays.copyOf(a.ballkind, 4));
		assertEquals(a.mex - 499, a.ballx[2]);

		a.protect = 5;
		ball(0, 1, a.mex, a.mey);
		frame();
		assertEquals(94, a.mehealth);

		a.protect = 0;
		ball(0, 3, a.mex, a.mey);
		frame();
		assertEquals(10, a.protect, 1); // the shield may wear down by one in the same frame

		ball(0, 4, a.mex, a.mey);
		frame();
		assertEquals(97, a.mehealth);

		ball(0, 5, a.mex, a.mey); // clears within winy*10/36 = 650
		ball(1, 1, a.mex, a.mey - 600);
		ball(2, 1, a.mex, a.mey - 700);
		frame();
		assertArrayEquals(new int[] {0, 0, 1}, Arrays.copyOf(a.ballkind, 3));
	}

	@Test
	public void crashKeepsBestDistanceInSaveFile() throws Exception {
		assertEquals(0, a.best); // no save file yet
		Phone.tap(a, a.winx - 1, a.winy - 1);
		fly();
		Phone.idle(50); // the title loop stops
		a.dist = 69999;
		a.mehealth = 0;
		Phone.idle(100);
		assertEquals(0, a.state);
		assertTrue(a.timemove.hasMessages(0));
		// The test expects 70000, not the 69999 that was set.
		assertEquals(70000, a.best);
		byte[] saved = {1, 17, 112, 1};
		assertArrayEquals(saved, Files.readAllBytes(a.getFileStreamPath("save").toPath()));

		app.pause().stop().destroy();
		// A fresh launch must read best and the language back from the save file.
		launch();
		assertEquals(70000, a.best);
		assertEquals(1, a.chinese);
		fly();
		// This flight starts at distance 0, so the lower result must leave best and the file's
		// bytes unchanged.
		a.mehealth = 0;
		Phone.idle(100);
		assertEquals(0, a.state);
		assertEquals(70000, a.best);
		assertArrayEquals(saved, Files.readAllBytes(a.getFileStreamPath("save").toPath()));
	}

	@Test
	public void backKeyMovesTaskToBackAndHiddenGameWaits() {
		assertTrue(Phone.back(a, KeyEvent.ACTION_DOWN));
		Phone.back(a, KeyEvent.ACTION_UP);
		// Back sends the task behind others without finishing the activity.
		assertTrue(shadowOf(a).isTaskMovedToBack());
		assertFalse(a.isFinishing());
		app.pause().stop(); // the system hides the task
		int t = a.time;
		Phone.idle(100);
		// While stopped, no title ticks run.
		assertEquals(t, a.time);
		app.restart().resume();
		Phone.idle(95); // one title loop: a tick now and every 10 ms
		assertEquals((t + 10) % 50, a.time);

		fly();
		app.pause().stop();
		int d = a.dist;
		Phone.idle(500);
		assertEquals(d, a.dist);
		app.restart().resume();
		Phone.idle(500);
		// The flight resumes where it stopped, and the title loop stays off.
		assertTrue(a.dist > d);
		assertFalse(a.timemove.hasMessages(0));
	}
}
