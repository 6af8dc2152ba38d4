/*
 * Puts MainActivity under Robolectric against the DirbleServer and gives tests touch gestures on
 * its views. The static controller holds the one open activity that every helper reads, so
 * launch() or relaunch() must come first. Each gesture ends with idle(), which drains the main
 * looper so posted and AsyncTask results are on screen before the test checks. launch() also
 * empties the app's static lists, while relaunch() keeps them, as a second start of a live process
 * would.
 */
package com.belbezo.worldwideradio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TableLayout;

import dirble.DirbleServer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as the system would, against the Dirble stand-in; the host's part only. */
final class RadioHost {
	/**
	 * Started on the first launch and kept for the rest of the JVM; later launches reuse it and
	 * its proxy setting.
	 */
	static DirbleServer dirble;
	static ActivityController<MainActivity> controller;

	static MainActivity launch() throws Exception {
		if (dirble == null) {
			dirble = DirbleServer.start();
			dirble.useAsProxy();
		}
		// Runs each AsyncTask's background work inline on the caller, so a fetch the activity
		// starts has returned before idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The device's player: a stream URL prepares at once; an empty one fails as on a device.
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(""))
				? null : new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// A fresh process: the app keeps its lists in static fields.
		MainActivity.categories.clear();
		MainActivity.stationsByCategory.clear();
		return relaunch();
	}

	/** The next launch in the same process. */
	static MainActivity relaunch() {
		if (controller != null)
			close();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		idle();
		return controller.get();
	}

	/** A finger down and up on the view. */
	static void tap(View view) {
		// Same point, 10 ms apart, well under the long-press timeout, so the view reads a click.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** A finger held on the view until the long press fires, then lifted. */
	static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The long-press timeout plus 100 ms lets the view's delayed long-press check run while
		// the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** The row of a category or station table whose name is shown as given. */
	static RadioListItem row(int tableId, String name) {
		TableLayout table = (TableLayout) controller.get().findViewById(tableId);
		for (int i = 0; i < table.getChildCount(); i++) {
			// Every child is cast to RadioListItem; the first exact name match wins.
			if (((RadioListItem) table.getChildAt(i)).getName().equals(name))
				return (RadioListItem) table.getChildAt(i);
		}
		throw new AssertionError("No row " + name);
	}

	static void openCategory(String title) {
		row(R.id.radioListUi, title).performClick();
		idle();
	}

	/** Draws the window frame by frame, as a device does while something animates. */
	static void frames(int count) {
		View window = controller.get().getWindow().getDecorView();
		// Each pass advances the clock 16 ms, about one 60 Hz frame, then draws, so animations
		// step as on screen.
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(canvas);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void close() {
		// Playback is stopped before the app goes, as the exit button does.
		RadioPlayer.stopPlayback();
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
		controller = null;
	}
}
