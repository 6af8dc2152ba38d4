/*
 * Robolectric tests for user stations. They cover adding a station through the drawer's Add
 * Station dialog, how its URL field checks and rewrites input, and adding a Dirble station by long
 * press. They also cover deleting or dimming a station by long press, and how added stations are
 * named in Last Played. Saved favorites are read back as XML records under the user_<n> keys of
 * the StationCategories preferences. Helpers run the main looper after their clicks so results can
 * be asserted at once.
 */
package com.belbezo.worldwideradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	@After
	public void tearDown() {
		RadioHost.close();
	}

	/**
	 * Returns "" when slot n is empty, which the tests use to show that a save was refused or a
	 * slot was cleared.
	 */
	private static String saved(int n) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("StationCategories", 0)
				.getString("user_" + n, "");
	}

	private static int favorites(MainActivity activity) {
		// Opening favorites refills the stations table, so its row count is the number of
		// favorites.
		RadioHost.openCategory("User / Favorites");
		return ((TableLayout) activity.findViewById(R.id.stationsListUi)).getChildCount();
	}

	/** Fills the Add Station dialog and presses its save button. */
	private static Dialog addStation(MainActivity activity, String name, String url) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Drawer position 3 is the Add Station entry.
		drawer.performItemClick(null, 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialogradioListName)).setText(name);
		((EditText) dialog.findViewById(R.id.dialogRadioUrl)).setText(url);
		dialog.findViewById(R.id.confirm).performClick();
		RadioHost.idle();
		return dialog;
	}

	@Test
	public void addStationSavesPlainAndPlaylistUrlsAndRejectsOthers() throws Exception {
		MainActivity activity = RadioHost.launch();
		Dialog dialog = addStation(activity, "Asx Radio", "http://asx.example/live.asx");
		EditText url = (EditText) dialog.findViewById(R.id.dialogRadioUrl);
		// A .asx address is refused: the URL text turns red and the dialog stays open.
		assertEquals(Color.RED, url.getCurrentTextColor());
		assertTrue(dialog.isShowing());
		url.setText("http://http://double.example/live");
		assertEquals("http://double.example/live", url.getText().toString());
		url.setText("a");
		assertEquals("http://a", url.getText().toString());
		// An empty name is refused too, so slot 0 stays empty.
		addStation(activity, "", "http://empty.example/live");
		assertEquals("", saved(0));

		addStation(activity, "My Radio", "my.example/live");
		assertTrue(saved(0).contains("<id>0</id><name>My Radio</name><url>http://my.example/live</url>"));
		// The playlist is read in the background: the dialog closes before the download.
		CountDownLatch download = new CountDownLatch(1);
		ExecutorService background = Executors.newSingleThreadExecutor();
		// Each background task blocks on the latch in its own thread, so the assertions just below
		// see the state before the playlist is downloaded.
		ShadowPausedAsyncTask.overrideExecutor(task -> background.execute(() -> {
			try {
				download.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			task.run();
		}));
		// The dialog has already closed and the .pls file has not been requested yet.
		assertFalse(addStation(activity, "Desk", "http://api.dirble.com/v2/station/2201.pls").isShowing());
		assertFalse(RadioHost.dirble.getRequests().contains("/v2/station/2201.pls"));
		// Direct execution is restored before the latch opens, so later tasks run at once. Waiting
		// for termination lets the held download finish first.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		download.countDown();
		background.shutdown();
		background.awaitTermination(5, TimeUnit.SECONDS);
		RadioHost.idle();
		// The saved record holds the stream URL read from the playlist, not the .pls address.
		assertTrue(saved(1).contains("<name>Desk</name><url>http://streams.radio.example/news.mp3</url>"));
		assertEquals(2, favorites(activity));

		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "My Radio"));
		assertTrue(RadioPlayer.isPlaying());
		assertEquals("My Radio", ((TextView) activity.findViewById(R.id.mainRadioName)).getText().toString());
	}

	@Test
	public void lastPlayedNamesEachAddedStationByTheUrlItPlays() throws Exception {
		MainActivity activity = RadioHost.launch();
		// Added stations are saved with id 0, as the record above shows, so only the URL tells
		// these two apart.
		addStation(activity, "Harbor Beat", "http://harbor.bars.example/beat.mp3");
		addStation(activity, "Kitchen Radio", "http://kitchen.bars.example/radio.aac");
		favorites(activity);
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Harbor Beat"));
		RadioHost.tap(RadioHost.row(R.id.stationsListUi, "Kitchen Radio"));

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Drawer item 2 is the newest Last Played row, and it must carry the name of the station
		// whose URL played last.
		assertEquals("Kitchen Radio", ((DrawerItem) drawer.getAdapter().getItem(2)).getName());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("StationCategories", 0)
				.getString("latest_1", "").contains("<name>Kitchen Radio</name>"));
	}

	@Test
	public void longPressOnAStationAddsItToFavorites() throws Exception {
		MainActivity activity = RadioHost.launch();
		RadioHost.openCategory("jazz");
		// A long press on a Dirble station asks about it by name instead of starting playback.
		RadioHost.longPress(RadioHost.row(R.id.stationsListUi, "Bebop Corner"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Bebop Corner", ((TextView) dialog.findViewById(R.id.dialogQuestion)).getText().toString());
		assertFalse(RadioPlayer.isPlaying());
		dialog.findViewById(R.id.confirm).performClick();
		RadioHost.idle();

		assertEquals(1, favorites(activity));
		activity = RadioHost.relaunch();
		// The favorite survives a relaunch, so it was written to the preferences, not only kept in
		// memory.
		assertEquals(1, favorites(activity));
		assertEquals("Bebop Corner", RadioHost.row(R.id.stationsListUi, "Bebop Corner").getName());
	}

	@Test
	public void longPressOnAUserStationDeletesItOrDimsIt() throws Exception {
		MainActivity activity = RadioHost.launch();
		RadioHost.openCategory("User / Favorites");
		// With no user stations yet, opening favorites offers the Add to Favorites alert.
		assertEquals("Add to Favorites", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		addStation(activity, "First", "first.example/live");
		addStation(activity, "Second", "second.example/live");
		assertEquals(2, favorites(activity));

		RadioHost.longPress(RadioHost.row(R.id.stationsListUi, "First"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling a delete keeps the station but dims its name to #92798f.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Color.parseColor("#92798f"), ((TextView) RadioHost.row(R.id.stationsListUi, "First")
				.findViewById(R.id.radioListName)).getCurrentTextColor());
		assertEquals(2, favorites(activity));

		RadioHost.longPress(RadioHost.row(R.id.stationsListUi, "First"));
		// Confirming deletes First. Second moves down into user_0 and user_1 is emptied, so slots
		// stay filled from 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		RadioHost.idle();
		assertEquals(1, ((TableLayout) activity.findViewById(R.id.stationsListUi)).getChildCount());
		assertTrue(saved(0).contains("Second"));
		assertEquals("", saved(1));
	}
}
