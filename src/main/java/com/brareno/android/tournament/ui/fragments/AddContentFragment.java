/*
 * Turns the five buttons of the Post tab into an AddContentItem for PostNewContentFragment. The
 * text button opens that fragment at once. The other four start a camera or gallery activity
 * through startForResult, and onActivityResult builds the item when that activity returns. Because
 * each action type is also the request code, onActivityResult passes the request code straight on
 * as the item's type. Both paths need MainMenuActivity as the host, through mMainActivity.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.AddContentItem;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.io.File;

/**
 * The Post tab: offers a text post, a photo and a video, each photo or video taken with the camera
 * or chosen from the gallery, and opens PostNewContentFragment with the choice. The action type
 * doubles as the request code of the camera or gallery activity.
 */
public class AddContentFragment extends SherlockFragment {

	/** Action types read by PostNewContentFragment: 100/400 photo, 200/500 video, 300 text. */
	public static final int ACTION_PHOTO_CAMERA = 100;
	public static final int ACTION_VIDEO_CAMERA = 200;
	public static final int ACTION_TEXT = 300;
	public static final int ACTION_PHOTO_GALLERY = 400;
	public static final int ACTION_VIDEO_GALLERY = 500;

	/**
	 * Set in onAttach by a cast, so the host activity must be a MainMenuActivity or attaching
	 * throws ClassCastException.
	 */
	private MainMenuActivity mMainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_content, container, false);

		((TextView) rootView.findViewById(R.id.tv_title)).setText(getString(R.string.post)
				.toUpperCase(Consts.LOCALE));

		rootView.findViewById(R.id.btn_text_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A text post has no media, so the item's uri is null.
				mMainActivity.startFragment(PostNewContentFragment.class, new AddContentItem(ACTION_TEXT, null));
			}
		});
		rootView.findViewById(R.id.btn_photo_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its result to this fixed file, so every capture lands in the
				// same place, and the post screen looks for it there.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.PHOTO_FILE_PATH)));
				startForResult(intent, ACTION_PHOTO_CAMERA);
			}
		});
		rootView.findViewById(R.id.btn_photo_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_GET_CONTENT with an image MIME type lets any app that offers images
				// answer; the pick comes back as the data uri of the result intent.
				startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ACTION_PHOTO_GALLERY);
			}
		});
		rootView.findViewById(R.id.btn_video_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Consts.VIDEO_FILE_PATH)));
				startForResult(intent, ACTION_VIDEO_CAMERA);
			}
		});
		rootView.findViewById(R.id.btn_video_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), ACTION_VIDEO_GALLERY);
			}
		});
		return rootView;
	}

	/**
	 * Uses the action type as the request code, so the result reaches this fragment's
	 * onActivityResult with the same number. When no installed app handles the intent, the
	 * ActivityNotFoundException is caught and a short toast replaces the crash.
	 */
	private void startForResult(Intent intent, int actionType) {
		try {
			startActivityForResult(intent, actionType);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(mMainActivity, getString(R.string.no_app_for_action), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The camera leaves its file at PHOTO_FILE_PATH or VIDEO_FILE_PATH, so its item carries no uri
	 * (the upload tasks would copy a uri over that same file). A gallery pick carries the picked
	 * content uri, which the upload tasks copy to those paths.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, such as a cancelled capture or pick, does nothing and leaves
		// the user on this tab.
		if (resultCode == Activity.RESULT_OK) {
			String uri = null;
			if (requestCode == ACTION_PHOTO_GALLERY || requestCode == ACTION_VIDEO_GALLERY) {
				// A gallery result without a uri is dropped, rather than opening the post screen
				// with a null uri, which the camera items use.
				if (data == null || data.getData() == null) {
					return;
				}
				uri = data.getData().toString();
			}
			// For example, a photo capture arrives as 100 with a null uri, and a video pick
			// arrives as 500 with the picked uri's string.
			mMainActivity.startFragment(PostNewContentFragment.class, new AddContentItem(requestCode, uri));
		}
	}
}
