/*
 * Tests the Stream tab's list and the Post tab's posting flows, driving the real MainMenuActivity
 * against the apistub server's data. Stream tests open the tab, wait for rows, and read text from
 * rows the adapter builds; one test first edits the server's stream to add score and team-list
 * cases. Post tests tap a source button and capture the camera or gallery request. They then
 * supply the file or content the app will read, hand back an OK result, fill in the form, tap
 * Post, and read the notification banner. The UTC rule must hold for posts made now to fall in the
 * fetched stream.
 */
package com.brareno.android.tournament;

import static com.brareno.android.tournament.AppRunner.texts;
import static com.brareno.android.tournament.AppRunner.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.AddContentFragment;
import com.brareno.android.tournament.ui.fragments.PostNewContentFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import apistub.Call;

/**
 * The Stream tab and the Post tab (text, photo and video from the camera or the gallery),
 * against the stand-in, which adds what is posted to the stream. The device clock reads UTC, whose
 * date is never behind the tournament's (New York), so the stream up to today holds new posts.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPostTest {

	@Rule
	public final TestRule mUtc = AppRunner.inUtc();

	/** A file starting like an MP4 (the stand-in sniffs it). */
	private static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0};

	@Test
	public void streamTabShowsEachKindWithItsPictures() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		ListView list = openStream(menu);
		List<String> shown = texts(list);
		for (String text : new String[] {"Thanks to all the volunteers this weekend!", "Teams lined up for the opening ceremony",
				"Semifinal goals", "Awards ceremony", "Main tent", "Lakeside Lightning", "Northfield Stars"})
			assertTrue(text, shown.contains(text));
		assertFalse("an event of another page", shown.contains("Referee clinic"));

		// photo and video thumbnails (the stand-in draws them 320 wide) replace the placeholder
		for (String description : new String[] {"Teams lined up for the opening ceremony", "Semifinal goals"}) {
			// A bitmap exactly 320 wide can only be the downloaded thumbnail, so the wait does not
			// end while the placeholder is still shown.
			ImageView image = (ImageView) row(list, description).findViewById(R.id.row_image);
			AppRunner.waitFor(description, () -> image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320);
		}
	}

	@Test
	public void eachStreamTypeGetsItsOwnLayoutInARecycledRow() {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		// scores keyed in the other team's order, and a draw
		game("9521").add("scores", TournamentApp.getGsonInstance().fromJson("{\"82\":\"0\",\"77\":\"2\"}", JsonElement.class));
		// Equal scores of 1 and 1 must leave the winner marker hidden on both sides.
		game("9522").add("scores", TournamentApp.getGsonInstance().fromJson("{\"83\":\"1\",\"81\":\"1\"}", JsonElement.class));
		// played games listing one team and none
		JsonObject oneTeam = game("9523").deepCopy();
		oneTeam.getAsJsonArray("teams").remove(1);
		JsonObject noTeams = game("9523").deepCopy();
		noTeams.remove("teams");
		// They are added after start-up but before the tab opens, so the tab's fetch includes
		// them.
		stream().add(oneTeam);
		stream().add(noTeams);
		ListView list = openStream(menu);

		Map<String, String> layouts = new HashMap<String, String>();
		// For each stream type, the expected content layout name and icon resource id are held as
		// one string, so a mismatch reports both.
		layouts.put(Consts.STREAM_TYPE_POST, "post " + R.drawable.icon_stream_post);
		layouts.put(Consts.STREAM_TYPE_GALLERY_PHOTO, "photo " + R.drawable.icon_stream_photo);
		layouts.put(Consts.STREAM_TYPE_VIDEO, "video " + R.drawable.icon_stream_video);
		layouts.put(Consts.STREAM_TYPE_EVENT, "event " + R.drawable.icon_stream_event);
		layouts.put(Consts.STREAM_TYPE_GAME, "game " + R.drawable.icon_stream_schedule);
		List<String> games = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Passing the previous row back as convertView checks that a recycled row replaces its
		// content layout rather than adding one beside it, hence exactly one child in the holder.
		View row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			String type = ((BaseStreamItem) adapter.getItem(i)).getClassName();
			row = adapter.getView(i, row, list);
			ViewGroup holder = (ViewGroup) row.findViewById(R.id.holder_content);
			assertEquals("one content layout in row " + i, 1, holder.getChildCount());
			assertEquals(type, layouts.get(type), layoutOf(holder.getChildAt(0)) + " "
					+ shadowOf(row.findViewById(R.id.iv_icon_post).getBackground()).getCreatedFromResId());
			if (type.equals(Consts.STREAM_TYPE_GAME))
				games.add(team(row, R.id.team_1) + " - " + team(row, R.id.team_2)
						+ (text(row, R.id.tv_right).isEmpty() ? "" : " at " + text(row, R.id.tv_right)));
			if (type.equals(Consts.STREAM_TYPE_VIDEO)) {
				row.findViewById(R.id.iv_videoplay).performClick();
				Intent play = shadowOf(menu).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW + " video/*", play.getAction() + " " + play.getType());
				assertTrue(play.getDataString().endsWith("_720.mp4"));
			}
		}
		// An unplayed game has no scores, and its right-hand text holds the start time.
		assertTrue(games.toString(), games.contains("Blue Hawks - Silver Sharks at Dec 16 @ 2:00 PM"));
		assertTrue(games.contains("Lakeside Lightning 1 - Northfield Stars 2*"));
		assertTrue(games.contains("Blue Hawks 2* - Orange Tigers 0"));
		assertTrue("a draw has no winner", games.contains("Silver Sharks 1 - Purple Wolves 1"));
		assertTrue(games.contains("Lakeside Lightning 1 -  2*"));
		assertTrue(games.contains(" 1 -  2*"));
	}

	@Test
	public void postTabPostsTextAPhotoFromTheCameraAndAVideoFromTheGallery() throws Exception {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		menu.findViewById(R.id.navmenu_post).performClick();
		AppRunner.idle();
		assertTrue(top(menu) instanceof AddContentFragment);

		top(menu).getView().findViewById(R.id.btn_text_post).performClick();
		AppRunner.idle();
		View form = top(menu).getView();
		assertEquals("New Post", text(form, R.id.tv_post_title));
		View postButton = form.findViewById(R.id.btn_post);
		// Post stays disabled while the caption is empty and is enabled as soon as any text is
		// typed.
		assertFalse("Post waits for a caption", postButton.isEnabled());
		caption(form).setText("Go");
		assertTrue(postButton.isEnabled());
		caption(form).setText("");
		assertFalse(postButton.isEnabled());
		assertEquals("Your post was posted.", post(menu, "Go Hawks & Foxes +1", "Pat Fan"));

		Intent camera = startPicker(menu, R.id.btn_photo_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app chooses where the camera writes. The test puts a 64x48 JPEG at that path, as the
		// camera would, before handing the result back.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(Consts.PHOTO_FILE_PATH, photo.getPath());
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// A camera result carries no data intent; the app reads the file at the path it chose.
		handBack(menu, camera, null);
		assertEquals("Post a Photo", text(top(menu).getView(), R.id.tv_post_title));
		assertEquals("Your photo was posted.", post(menu, "Warm-up", "Pat Fan"));

		Uri picked = Uri.parse("content://media/external/video/media/42");
		// The content resolver answers the picked Uri with the CLIP bytes, as it would for a
		// gallery file.
		shadowOf(menu.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(CLIP));
		Intent gallery = startPicker(menu, R.id.btn_video_gallery);
		assertEquals(Intent.ACTION_GET_CONTENT + " video/*", gallery.getAction() + " " + gallery.getType());
		handBack(menu, gallery, new Intent().setData(picked));
		assertEquals("Post a Video", text(top(menu).getView(), R.id.tv_post_title));
		assertEquals("Your video was posted.", post(menu, "Last-minute goal", "Pat Fan"));

		// All three posts must reach the stream, each row showing the typed name as its first
		// line.
		ListView stream = openStream(menu);
		for (String caption : new String[] {"Go Hawks & Foxes +1", "Warm-up", "Last-minute goal"})
			assertEquals("Pat Fan", texts(row(stream, caption)).get(0));
	}

	@Test
	public void signedInUserPostsUnderTheirNameAndARefusedUploadShowsTheError() throws Exception {
		MainMenuActivity menu = AppRunner.startToMainMenu();
		// Auth data saved after start-up still decides the name on the post form opened next.
		TournamentPrefs.saveAuthData(menu, "goal-keeper-7", TournamentApp.getGsonInstance().fromJson(
				"{\"id\":9002,\"userName\":\"jamie\",\"firstName\":\"Jamie\",\"lastName\":\"Lee\"}", AuthenticationItem.class));
		menu.findViewById(R.id.navmenu_post).performClick();
		AppRunner.idle();
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
			Uri picked = Uri.parse("content://media/external/images/media/7");
			// The supplier builds a new stream on each call, so every open of the Uri reads the
			// JPEG from the start.
			shadowOf(menu.getContentResolver()).registerInputStreamSupplier(picked,
					() -> new ByteArrayInputStream(jpeg.toByteArray()));
			Intent gallery = startPicker(menu, R.id.btn_photo_gallery);
			assertEquals("image/*", gallery.getType());
			handBack(menu, gallery, new Intent().setData(picked));
			View form = top(menu).getView();
			// The name is taken from the auth data's first and last names and cannot be edited, so
			// post() is given null for the name.
			assertEquals("Jamie Lee", text(form, R.id.et_post_name));
			assertFalse("the name of a signed-in user is fixed", form.findViewById(R.id.et_post_name).isEnabled());
			assertNotNull("the picked photo's thumbnail", ((ImageView) form.findViewById(R.id.iv_thumb)).getDrawable());
			assertEquals("Your photo was posted.", post(menu, "From the bench", null));
		} finally {
			// Clearing in finally keeps the signed-in user out of the rest of this test and out of
			// later tests.
			TournamentPrefs.clearAuthData(menu);
		}

		// signed out, a camera video with no name typed: the stand-in refuses it
		Intent camera = startPicker(menu, R.id.btn_video_camera);
		// Writing CLIP to the path the app chose plays the part of the camera's recording.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.write(CLIP);
		out.close();
		handBack(menu, camera, null);
		assertTrue(top(menu).getView().findViewById(R.id.et_post_name).isEnabled());
		// Signed out with no name typed, the upload is refused, and the app shows its upload error
		// string.
		assertEquals(menu.getString(R.string.error_post_upload), post(menu, "Nameless clip", null));
		// the form stays, with its caption, for another try
		assertTrue(top(menu) instanceof PostNewContentFragment);
		assertEquals("Nameless clip", caption(top(menu).getView()).getText().toString());
		// Back closes the failed form so the stream tab can be opened.
		menu.onBackPressed();

		ListView stream = openStream(menu);
		assertEquals("Jamie Lee", texts(row(stream, "From the bench")).get(0));
		// The refused clip must not appear in the stream.
		assertFalse(texts(stream).contains("Nameless clip"));
	}

	@Test
	public void anUploadAnsweredWithoutItsJsonShowsTheError() throws Exception {
		// Both upload endpoints answer 200 with HTML, so the request succeeds but the body is not
		// the JSON the app reads; both photo and video posts must still end with the upload error.
		MainMenuActivity menu = AppRunner.startToMainMenu(data -> ApiServer.answerWith(
				path -> path.endsWith("/gallery_photos") || path.endsWith("/uploaded_videos"),
				exchange -> new Call(exchange).send(200, "text/html", "<html><body>Back soon</body></html>".getBytes())));
		menu.findViewById(R.id.navmenu_post).performClick();
		AppRunner.idle();
		Intent camera = startPicker(menu, R.id.btn_photo_camera);
		// Writes the photo to Consts.PHOTO_FILE_PATH, the same path the camera request carried in
		// the earlier test.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(Consts.PHOTO_FILE_PATH));
		handBack(menu, camera, null);
		assertEquals(menu.getString(R.string.error_post_upload), post(menu, "Warm-up", "Pat Fan"));
		// Back closes the failed photo form before the video attempt.
		menu.onBackPressed();

		camera = startPicker(menu, R.id.btn_video_camera);
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.write(CLIP);
		out.close();
		handBack(menu, camera, null);
		assertEquals(menu.getString(R.string.error_post_upload), post(menu, "Last-minute goal", "Pat Fan"));
	}

	private static ListView openStream(MainMenuActivity menu) {
		menu.findViewById(R.id.navmenu_stream).performClick();
		AppRunner.idle();
		ListView list = (ListView) top(menu).getView().findViewById(android.R.id.list);
		// The stream loads asynchronously, and waiting for rows keeps callers from reading an
		// empty list.
		AppRunner.waitFor("the stream", () -> list.getCount() > 0);
		return list;
	}

	/** The stream row (a new view) that shows this text. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView gives each position a fresh row, so the returned view is not
			// reused by later getView calls.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text))
				return row;
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The content layout a stream row got, told by the views it holds. */
	private static String layoutOf(View content) {
		// The checks run from the most distinctive view down: event, then game, then image rows
		// split by whether the play button shows; a row with none of these counts as a post.
		if (content.findViewById(R.id.row_event_time) != null)
			return "event";
		if (content.findViewById(R.id.team_1) != null)
			return "game";
		if (content.findViewById(R.id.row_image) != null)
			return content.findViewById(R.id.iv_videoplay).getVisibility() == View.VISIBLE ? "video" : "photo";
		return "post";
	}

	/** A team of a game row: name, score and "*" when marked as the winner. */
	private static String team(View row, int id) {
		View team = row.findViewById(id);
		String score = text(team, R.id.tv_team_score);
		// An empty score adds nothing, so a team without a score shows only its name.
		return text(team, R.id.tv_team_name) + (score.isEmpty() ? "" : " " + score)
				+ (team.findViewById(R.id.iv_winning_indicator).getVisibility() == View.VISIBLE ? "*" : "");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static EditText caption(View form) {
		return (EditText) form.findViewById(R.id.et_caption);
	}

	/** The stream of the stand-in's data (its second tournament is the current one). */
	private static JsonArray stream() {
		// Index 1 holds the current tournament's stream, and edits made here change what the
		// server returns on the next fetch.
		return ApiServer.data().root().getAsJsonArray("tournaments").get(1).getAsJsonObject().getAsJsonArray("stream");
	}

	/** A stream item of the stand-in's data. */
	private static JsonObject game(String id) {
		for (JsonElement item : stream())
			if (item.getAsJsonObject().get("id").getAsString().equals(id))
				return item.getAsJsonObject();
		throw new AssertionError(id);
	}

	/** Taps a button of the Post tab and returns the camera or gallery request it started. */
	private static Intent startPicker(MainMenuActivity menu, int button) {
		top(menu).getView().findViewById(button).performClick();
		AppRunner.idle();
		// Taking the request off Robolectric's queue means each call returns the one just started
		// by this tap.
		return shadowOf(menu).getNextStartedActivityForResult().intent;
	}

	/** Hands the camera's or gallery's answer back to the app, as Android does. */
	private static void handBack(MainMenuActivity menu, Intent request, Intent result) {
		// Returning RESULT_OK with the original request lets Robolectric route the result to the
		// app's handler for that request.
		shadowOf(menu).receiveResult(request, Activity.RESULT_OK, result);
		AppRunner.idle();
		// Every accepted pick must lead to the post form.
		assertTrue(top(menu) instanceof PostNewContentFragment);
	}

	/** Fills in the form, taps Post and returns the banner shown once the form has closed. */
	private static String post(MainMenuActivity menu, String caption, String name) {
		View form = top(menu).getView();
		caption(form).setText(caption);
		if (name != null)
			((EditText) form.findViewById(R.id.et_post_name)).setText(name);
		TextView banner = (TextView) menu.findViewById(R.id.tv_notification_text);
		// Clearing the banner first stops a message left by an earlier post from ending the wait.
		banner.setText("");
		form.findViewById(R.id.btn_post).performClick();
		// The upload runs asynchronously, and any banner text ends the wait, whether it reports
		// success or an error.
		AppRunner.waitFor("the post to finish", () -> banner.length() > 0);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.holder_notification).getVisibility());
		return banner.getText().toString();
	}
}
