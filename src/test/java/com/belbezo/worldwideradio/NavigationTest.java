/*
 * Robolectric tests for the main screen's controls: the nav and action buttons on each pager page,
 * the back key, the volume bar and speaker, and the drawer's About and header rows. Page changes
 * are checked through the title's text and colour and the resource IDs behind the plus and
 * nextScreen images. Volume checks compare the knob's x position with the music stream volume.
 */
package com.belbezo.worldwideradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	@After
	public void tearDown() {
		RadioHost.close();
	}

	private static int image(MainActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Running the looper lets work posted by the click finish before the caller asserts.
		RadioHost.idle();
	}

	@Test
	public void navButtonFabBackAndPageChanges() throws Exception {
		MainActivity activity = RadioHost.launch();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View drawer = activity.findViewById(R.id.left_drawer);
		TextView title = (TextView) activity.findViewById(R.id.radioTitle);

		click(activity, R.id.nextScreen);
		// The drawer slides, so 40 frames pass before it is checked as open.
		RadioHost.frames(40);
		assertTrue(drawerLayout.isDrawerOpen(drawer));
		// Back with the drawer open closes the drawer instead of leaving the screen.
		activity.onBackPressed();
		RadioHost.frames(40);
		assertFalse(drawerLayout.isDrawerVisible(drawer));

		// On page 0 the fab jumps to page 1, hides itself, and turns plus into refresh and
		// nextScreen into back.
		click(activity, R.id.fab);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
		assertEquals("Categories", title.getText().toString());
		assertEquals(Color.parseColor("#ffe51998"), title.getCurrentTextColor());
		assertEquals(R.drawable.refresh, image(activity, R.id.plus));
		assertEquals(R.drawable.back, image(activity, R.id.nextScreen));

		RadioHost.openCategory("News");
		// From the stations page (2), back goes to the categories (1) and then to the player (0),
		// where the icons, colour and fab return.
		click(activity, R.id.nextScreen);
		assertEquals(1, pager.getCurrentItem());
		click(activity, R.id.nextScreen);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("World Wide Radio", title.getText().toString());
		assertEquals(Color.parseColor("#ffee9d53"), title.getCurrentTextColor());
		assertEquals(R.drawable.exit, image(activity, R.id.plus));
		assertEquals(R.drawable.switch_page, image(activity, R.id.nextScreen));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());

		// On the player page the back key is consumed and moves the task to the back without
		// finishing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void volumeBarSpeakerAndVolumeKeys() throws Exception {
		MainActivity activity = RadioHost.launch();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		View bar = activity.findViewById(R.id.linearLayout_t);
		View knob = activity.findViewById(R.id.button_t);
		// track is how far the knob can travel, so one volume step spans track / max pixels.
		float track = bar.getWidth() - knob.getWidth();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// x is the knob's centre, so its left edge lands two thirds along the track. For example,
		// track 300 and max 15 give 20 px per step, and a left edge at 200 sets volume 10.
		float x = track * 2 / 3 + knob.getWidth() / 2;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 5, 0));
		assertEquals((int) ((x - knob.getWidth() / 2) / (track / max)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(x - knob.getWidth() / 2, knob.getX(), 0.01);
		assertEquals(R.drawable.volume_on, image(activity, R.id.speaker));
		// A touch at the far left gives volume 0 and the muted speaker icon.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 5, 0));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.volume_muted, image(activity, R.id.speaker));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// After the key the knob sits at track / max * 5, the position for stream volume 5.
		assertEquals(track / max * 5, knob.getX(), 0.01);

		View speaker = activity.findViewById(R.id.speaker);
		// A first tap on the speaker mutes and parks the knob at 0. A second tap restores the
		// volume 5 set before.
		speaker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, knob.getX(), 0.01);
		assertEquals(R.drawable.volume_muted, image(activity, R.id.speaker));
		speaker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.volume_on, image(activity, R.id.speaker));
	}

	@Test
	public void aboutDialogLeadsToTheRateDialogAndTheMarket() throws Exception {
		MainActivity activity = RadioHost.launch();
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("About 1.0", shadowOf(about).getTitle().toString());
		assertTrue(((TextView) about.findViewById(R.id.ettext)).getText().toString().contains("Dirble"));
		// OK on the About dialog opens the rate dialog.
		about.findViewById(R.id.dialogButtonOK).performClick();
		RadioHost.idle();

		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Rate World Wide Radio", shadowOf(rate).getTitle().toString());
		// Accepting opens the store page for the app's package with an ACTION_VIEW intent.
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RadioHost.idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.belbezo.worldwideradio", market.getDataString());
	}

	@Test
	public void drawerHeaderOpensTheWebSiteOrSaysThereIsNoBrowser() throws Exception {
		MainActivity activity = RadioHost.launch();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Position 0 is the drawer header. With no activity able to handle the web intent, an
		// alert reports it.
		drawer.performItemClick(null, 0, 0);
		RadioHost.idle();
		assertEquals("Could not find a web browser to handle this action",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radioapps.example/"));
		// Registering a handler for exactly this ACTION_VIEW intent makes the same click start it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
		drawer.performItemClick(null, 0, 0);
		assertEquals("http://www.radioapps.example/", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
