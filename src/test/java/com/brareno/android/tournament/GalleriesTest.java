/*
 * Robolectric tests of the photo and video galleries. Each test opens a gallery list from the main
 * menu, taps the first gallery and follows it into a pager activity, built here from the intent
 * the previous screen started. page finds a pager page by its text, and sharedBy taps that page's
 * share button and unwraps the chooser intent. Two tests change the ApiServer data before the
 * start through item, to cover a photo whose picture never loads and a video without its playable
 * link.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.PhotoViewPagerActivity;
import com.brareno.android.tournament.ui.VideoViewPagerActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import apistub.ApiData;
import apistub.ApiServer;

/**
 * Photo galleries and video galleries, each opened from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

	/** Opens a main-menu row, checks the galleries it lists and taps the first. */
	private static void openFirstGallery(MainMenuActivity menu, String row, String... names) {
		Fragment screen = AppRunner.openMenuRow(menu, row);
		ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
		// The list loads in the background; waiting for the exact count also checks that no extra
		// gallery shows.
		AppRunner.waitFor("the galleries", () -> list.getCount() == names.length);
		assertEquals(Arrays.asList(names), AppRunner.texts(list));
		list.performItemClick(null, 0, 0);
	}

	/** The pager's page that shows this description. */
	private static View page(Activity pager, String description) {
		// A ViewPager holds only the pages near the current one as children, so the wanted page
		// must be among them.
		ViewGroup pages = (ViewGroup) pager.findViewById(R.id.view_pager);
		for (int i = 0; i < pages.getChildCount(); i++)
			if (AppRunner.texts(pages.getChildAt(i)).contains(description))
				return pages.getChildAt(i);
		throw new AssertionError("no page shows " + description);
	}

	private static Intent sharedBy(Activity activity, View page) {
		page.findViewById(R.id.btn_share).performClick();
		// Sharing goes through a chooser, and the intent it wraps is what gets shared.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void photosOpenGridThenPagerThatSwipesAndShares() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		openFirstGallery(menu, "Photos", "Opening Day", "Fan Photos");
		AppRunner.idle();
		GridView grid = (GridView) AppRunner.top(menu).getView().findViewById(R.id.grid_view);
		// Four photos are in the grid, and the last thumbnail has loaded as a bitmap.
		AppRunner.waitFor("the thumbnails", () -> grid.getChildCount() == 4
				&& ((ImageView) grid.getChildAt(3).findViewById(R.id.iv_gallery_thumb)).getDrawable() instanceof BitmapDrawable);

		// This is the second photo; the title counts from one, so it reads 2 of 4.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		PhotoViewPagerActivity pager = Robolectric.buildActivity(PhotoViewPagerActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		TextView title = (TextView) pager.findViewById(R.id.tv_title);
		assertEquals("2 of 4", title.getText().toString());
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.view_pager);
		// A fast leftward drag across 280 px in 100 ms, which moves the pager on by one page.
		AppRunner.swipe(viewPager, 300, 20, 100);
		assertEquals(2, viewPager.getCurrentItem());
		assertEquals("3 of 4", title.getText().toString());

		View page = page(pager, "Pool A kick-off");
		// The spinner being gone marks the photo as loaded, and the bitmap check then confirms it.
		AppRunner.waitFor("the photo", () -> page.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
		assertTrue(((ImageView) page.findViewById(R.id.iv_photo)).getDrawable() instanceof BitmapDrawable);
		Intent share = sharedBy(pager, page);
		assertEquals("image/*", share.getType());
		assertEquals("Pool A kick-off", share.getStringExtra(Intent.EXTRA_TEXT));
		// The shared stream is a content URI under the external images collection.
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString()
				.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
	}

	@Test
	public void videosOpenPagerThatPlaysOrSaysNoAppCanAndShares() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		openFirstGallery(menu, "Videos", "Highlights", "Fan Videos");
		// The Videos gallery starts its pager activity directly, without a grid.
		AppRunner.waitFor("the videos", () -> shadowOf(menu).peekNextStartedActivity() != null);
		VideoViewPagerActivity pager = Robolectric.buildActivity(VideoViewPagerActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("1 of 2", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());
		View page = page(pager, "Day 1 highlights");
		AppRunner.waitFor("the thumbnail", () -> ((ImageView) page.findViewById(R.id.iv_photo)).getDrawable() != null);

		String link = "https://localhost:8443/media/videos/9701_720.mp4";
		// The share text is the description, a space, then the video's link.
		assertEquals("Day 1 highlights " + link, sharedBy(pager, page).getStringExtra(Intent.EXTRA_TEXT));

		// With checkActivities on, Robolectric starts only activities the package manager can
		// resolve, so playing with no video app registered shows the toast and starts nothing.
		shadowOf(pager.getApplication()).checkActivities(true);
		ShadowToast.reset();
		page.findViewById(R.id.iv_play).performClick();
		assertTrue(ShadowToast.showedToast(pager.getString(R.string.no_can_play)));
		assertEquals(null, shadowOf(pager).getNextStartedActivity());

		// Registers an activity for a view intent on the link with a video type, so the next tap
		// has an app to start.
		Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(link), "video/*");
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "some.player";
		player.activityInfo.name = "some.player.Play";
		shadowOf(pager.getPackageManager()).addResolveInfoForIntent(play, player);
		page.findViewById(R.id.iv_play).performClick();
		Intent started = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(link, started.getDataString());
	}

	/** A "photo" or "video" of a gallery of the current tournament, in the stand-in's data. */
	private static JsonObject item(ApiData data, String kind, int gallery, int index) {
		// kind picks the arrays: photo gives photo_galleries and photos.
		return data.root().getAsJsonArray("tournaments").get(1).getAsJsonObject().getAsJsonArray(kind + "_galleries")
				.get(gallery).getAsJsonObject().getAsJsonArray(kind + "s").get(index).getAsJsonObject();
	}

	/** Until its picture is in (this one never comes), a photo shares nothing, not the placeholder. */
	@Test
	public void photoNotShownSharesNothing() {
		// Points the first photo's large image at a URL the ApiServer has no picture for.
		MainMenuActivity menu = AppRunner.startToMainMenu(data -> item(data, "photo", 0, 0).getAsJsonObject("thumbnails")
				.addProperty("large", ApiServer.BASE_URL + "media/photos/none.png"));
		openFirstGallery(menu, "Photos", "Opening Day", "Fan Photos");
		AppRunner.idle();
		GridView grid = (GridView) AppRunner.top(menu).getView().findViewById(R.id.grid_view);
		AppRunner.waitFor("the grid", () -> grid.getChildCount() == 4);
		// Opens the first photo, the one whose picture never loads.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PhotoViewPagerActivity pager = Robolectric.buildActivity(PhotoViewPagerActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		page(pager, "Teams lined up for the opening ceremony").findViewById(R.id.btn_share).performClick();
		assertNull(shadowOf(pager).getNextStartedActivity());
	}

	/** A video without a 720 link has nothing to play: a tap on play does nothing. */
	@Test
	public void videoWithoutItsLinkPlaysNothing() {
		// Removes the first video's fourth link before the app starts.
		MainMenuActivity menu = AppRunner.startToMainMenu(data -> item(data, "video", 0, 0).getAsJsonArray("links").remove(3));
		openFirstGallery(menu, "Videos", "Highlights", "Fan Videos");
		AppRunner.waitFor("the videos", () -> shadowOf(menu).peekNextStartedActivity() != null);
		VideoViewPagerActivity pager = Robolectric.buildActivity(VideoViewPagerActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		page(pager, "Day 1 highlights").findViewById(R.id.iv_play).performClick();
		assertNull(shadowOf(pager).getNextStartedActivity());
	}
}
