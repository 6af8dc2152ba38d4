/*
 * Launches MainActivity once and checks the starting screen: a five-row drawer, a three-page pager
 * on its first page with the app title, a running wallpaper animation, and a filled category
 * table.
 */
package com.belbezo.worldwideradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void tearDown() {
		RadioHost.close();
	}

	@Test
	public void launchBuildsDrawerPagerAndTitle() throws Exception {
		MainActivity activity = RadioHost.launch();

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// With nothing played yet there are no Last Played rows. Those rows are inserted from
		// index 2, before Options, which is why other tests read them from there.
		assertEquals(5, drawer.getAdapter().getCount());
		assertEquals(true, ((DrawerItem) drawer.getAdapter().getItem(0)).isHeader());
		assertEquals("Last Played", ((DrawerItem) drawer.getAdapter().getItem(1)).getTitle());
		assertEquals("Options", ((DrawerItem) drawer.getAdapter().getItem(2)).getTitle());
		assertEquals("Add Station", ((DrawerItem) drawer.getAdapter().getItem(3)).getName());
		assertEquals("About", ((DrawerItem) drawer.getAdapter().getItem(4)).getName());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Page 0 is the player, page 1 the categories and page 2 a category's stations, as the
		// other tests navigate them.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("World Wide Radio", ((TextView) activity.findViewById(R.id.radioTitle)).getText().toString());
		// A non-null animation shows that the wallpaper animation was started during launch.
		assertNotNull(activity.findViewById(R.id.wallpaper).getAnimation());
		// First focus filled the category table: the stand-in's five and favorites.
		assertEquals(6, ((TableLayout) activity.findViewById(R.id.radioListUi)).getChildCount());
	}
}
