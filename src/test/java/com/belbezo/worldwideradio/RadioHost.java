package com.belbezo.worldwideradio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import dirble.DirbleServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as the system would, against the Dirble stand-in; the host's part only. */
final class RadioHost {
	static DirbleServer dirble;
	static ActivityController<MainActivity> controller;

	static MainActivity launch() throws Exception {
		if (dirble == null) {
			dirble = DirbleServer.start();
			dirble.useAsProxy();
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void close() {
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
		controller = null;
	}
}
