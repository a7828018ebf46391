/*
 * Lets the user post a text, photo or video with a caption, optionally under a typed name.
 * initViews reads an AddContentItem from the arguments, shows a thumbnail and title for its action
 * type, and wires the caption, name and post button; submitPost then picks the upload task from
 * the same action type and passes this fragment as its completion callback. onFinishedConnection
 * turns the response into a notification and leaves the screen on success, deferring both to
 * onStart through mPostFinished when the fragment is stopped. The navigation menu is disabled
 * while the form is shown and the fixed media files are deleted on detach.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.AddContentItem;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.urlconn.AddPostConnection;
import com.brareno.android.tournament.webservices.urlconn.OnFinishedConnectionCallback;
import com.brareno.android.tournament.webservices.urlconn.UploadPhotoTask;
import com.brareno.android.tournament.webservices.urlconn.UploadVideoTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class PostNewContentFragment extends SherlockFragment implements OnFinishedConnectionCallback {
  
  /**
   * Type and text of the last result, kept so onStart can show it later when it arrived while
   * stopped.
   */
  private int mNotificationType;
  
  private String mNotificationMessage;
  
  /**
   * Set when a result arrives while the fragment is stopped, so that onStart shows it once.
   */
  private boolean mPostFinished;
  
  /**
   * True between onStart and onStop; decides whether a result is handled now or deferred.
   */
  private boolean mActivityRunning;
  
  private MainMenuActivity mMainActivity;
  
  private AddContentItem mItem;
  
  private View mRootView;
  
  /**
   * Set by initViews only when stored auth data has both a first and a last name; when false,
   * every upload also sends the typed name.
   */
  private boolean isLoggedIn = false;
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    
    mMainActivity = (MainMenuActivity)activity;
    
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    
    // Undoes the toggleNavMenu(false) from onCreateView.
    mMainActivity.toggleNavMenu(true);
    
    // delete files
    new File(Consts.VIDEO_FILE_PATH).delete();
    new File(Consts.VIDEO_FILE_THUMB_PATH).delete();
    new File(Consts.PHOTO_FILE_PATH).delete();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRootView = inflater.inflate(R.layout.fragment_post_content, container, false);
    
    mMainActivity.toggleNavMenu(false);
    
    // An IOException from initViews is only logged and the inflated view is returned anyway.
    try {
      initViews(getArguments());
    }
    catch(IOException e) {
      e.printStackTrace();
    }
    
    return mRootView;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    
    // From here on onFinishedConnection acts on results at once instead of deferring them.
    mActivityRunning = true;
    
    if(mPostFinished) {
      // shown once
      mPostFinished = false;
      
      if(mNotificationType == Consts.NOTIFICATION_SUCCESS) {
        // go back to previous screen
        mMainActivity.getSupportFragmentManager().popBackStack();
      }
      
      mMainActivity.showNotification(mNotificationType, mNotificationMessage);
    }
  }
  
  @Override
  public void onStop() {
    super.onStop();
    mActivityRunning = false;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    InputMethodManager imm = (InputMethodManager)mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Forces the soft keyboard open so the focused field can be typed into right away.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    // Any request code with RESULT_OK submits the form as it currently stands.
    if(resultCode == Activity.RESULT_OK) {
      submitPost();
    }
    
  }
  
  private void initViews(Bundle arguments) throws IOException {
    // Every argument value is cast to AddContentItem and the last key iterated wins, so the
    // arguments are expected to hold one item.
    for(String key : getArguments().keySet()) {
      mItem = (AddContentItem)arguments.get(key);
    }
    
    TextView title = (TextView)mRootView.findViewById(R.id.tv_post_title);
    
    // Photo and video codes each get a thumbnail; ACTION_TEXT only sets a title, and any other
    // code leaves both as the layout has them.
    if(mItem.getActionType() == AddContentFragment.ACTION_PHOTO_CAMERA
        || mItem.getActionType() == AddContentFragment.ACTION_PHOTO_GALLERY) {
      setPhotoThumb();
      title.setText(getString(R.string.post_new_post_title));
    }
    else if(mItem.getActionType() == AddContentFragment.ACTION_VIDEO_CAMERA
        || mItem.getActionType() == AddContentFragment.ACTION_VIDEO_GALLERY) {
      setVideoThumb();
      title.setText(getString(R.string.post_share_photo_title));
    }
    else if(mItem.getActionType() == AddContentFragment.ACTION_TEXT) {
      title.setText(getString(R.string.posts_new_post_title));
    }
    
    final EditText caption = (EditText)mRootView.findViewById(R.id.et_caption);
    final EditText nameField = (EditText)mRootView.findViewById(R.id.et_post_name);
    
    final Button postButton = (Button)mRootView.findViewById(R.id.btn_post);
    caption.addTextChangedListener(new TextWatcher() {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is enabled only while the caption has text: typing one character enables it,
        // deleting it again disables it and turns it gray.
        if(s.length() > 0) {
          postButton.setEnabled(true);
          postButton.setBackgroundResource(R.drawable.bg_post_btn);
        }
        else {
          postButton.setEnabled(false);
          postButton.setBackgroundColor(Color.GRAY);
        }
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
      }
      
      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    
    // Set explicitly because the watcher fires only on changes, so an empty caption at start would
    // otherwise leave the button in its layout state.
    postButton.setEnabled(false);
    postButton.setBackgroundColor(Color.GRAY);
    
    postButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // The indicator is hidden again in onFinishedConnection when the task reports back.
        mMainActivity.showLoadingIndicator();
        submitPost();
        mMainActivity.hideKeyboard();
      }
    });
    
    AuthenticationItem authItem = TournamentPrefs.getAuthData(mMainActivity);
    nameField.requestFocus();
    
    if(authItem != null) {
      // A first name with an empty last name fails this check, so the name field stays editable
      // and isLoggedIn stays false.
      if(!TextUtils.isEmpty(authItem.getFirstName()) && !TextUtils.isEmpty(authItem.getLastName())) {
        nameField.setText(authItem.getFirstName() + " " + authItem.getLastName());
        nameField.setEnabled(false);
        caption.requestFocus();
        isLoggedIn = true;
      }
    }
    
  }
  
  private void submitPost() {
    
    // Uses the same codes as initViews. Any other code, including ACTION_TEXT, is sent as a text post.
    switch(mItem.getActionType()) {
      case AddContentFragment.ACTION_PHOTO_CAMERA:
      case AddContentFragment.ACTION_PHOTO_GALLERY:
        if(isLoggedIn) {
          // Logged-in uploads send encoded user data, caption and item URI; the other branch
          // appends the typed name as a fourth value.
          new UploadPhotoTask(mMainActivity, this).execute(getEncodedData(), ((EditText)mRootView.findViewById(R.id.et_caption)).getText().toString(), mItem.getUri());
        }
        else {
          new UploadPhotoTask(mMainActivity, this).execute(getEncodedData(), ((EditText)mRootView.findViewById(R.id.et_caption)).getText().toString(), mItem.getUri(),
              ((EditText)mRootView.findViewById(R.id.et_post_name)).getText().toString());
        }
        break;
      case AddContentFragment.ACTION_VIDEO_CAMERA:
      case AddContentFragment.ACTION_VIDEO_GALLERY:
        if(isLoggedIn) {
          new UploadVideoTask(mMainActivity, this).execute(getEncodedData(), ((EditText)mRootView.findViewById(R.id.et_caption)).getText().toString(), mItem.getUri());
        }
        else {
          new UploadVideoTask(mMainActivity, this).execute(getEncodedData(), ((EditText)mRootView.findViewById(R.id.et_caption)).getText().toString(), mItem.getUri(),
              ((EditText)mRootView.findViewById(R.id.et_post_name)).getText().toString());
        }
        break;
      default:
        if(isLoggedIn) {
          // Text posts carry the selected tournament's id and the caption, plus the typed name
          // when not logged in, with headers from getHeaders.
          new AddPostConnection(this, getHeaders()).execute(TournamentApp.getCurrentlySelectedTournament().getId(), ((EditText)mRootView.findViewById(R.id.et_caption)).getText().toString());
        }
        else {
          new AddPostConnection(this, getHeaders()).execute(TournamentApp.getCurrentlySelectedTournament().getId(), ((EditText)mRootView.findViewById(R.id.et_caption)).getText().toString(),
              ((EditText)mRootView.findViewById(R.id.et_post_name)).getText().toString());
        }
        break;
    }
  }
  
  private void setVideoThumb() throws IOException {
    
    ImageView image = (ImageView)mRootView.findViewById(R.id.iv_thumb);
    
    // The preview comes from the fixed VIDEO_FILE_PATH, not the item's URI, and the image view is
    // shown only if a frame could be extracted.
    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Consts.VIDEO_FILE_PATH, MediaStore.Video.Thumbnails.MINI_KIND);
    if(bitmap != null) {
      image.setVisibility(View.VISIBLE);
      image.setImageBitmap(bitmap);
    }
  }
  
  private void setPhotoThumb() throws IOException {
    ImageView image = (ImageView)mRootView.findViewById(R.id.iv_thumb);
    image.setVisibility(View.VISIBLE);
    // First tries the fixed PHOTO_FILE_PATH; decodeFile yields null when the file is missing or
    // unreadable, and extractThumbnail then returns null too, which triggers the URI fallback
    // below.
    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(Consts.PHOTO_FILE_PATH), convertToPx(70), convertToPx(70));
    
    if(thumbnail == null) {
      Uri imageUri = Uri.parse(mItem.getUri());
      try {
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(mMainActivity.getContentResolver(), imageUri);
        // Both attempts crop to a square of 70 dp converted to pixels.
        thumbnail = ThumbnailUtils.extractThumbnail(bitmap, convertToPx(70), convertToPx(70));
      }
      catch(IOException e) {
        // no preview, but the rest of the form is still set up
        e.printStackTrace();
      }
    }
    
    // If both attempts failed this clears the image, leaving the now visible view empty.
    image.setImageBitmap(thumbnail);
  }
  
  public int convertToPx(float dp) {
    
    DisplayMetrics metrics = mMainActivity.getResources().getDisplayMetrics();
    
    // Adding 0.5 before the int cast rounds to the nearest pixel: 70 dp at density 1.5 gives 105.5
    // and thus 105, and at density 0.75 gives 53.
    return (int)(metrics.density * dp + 0.5);
  }
  
  private String getEncodedData() {
    // Read from preferences on each call, so every upload uses the data stored at that moment.
    return TournamentPrefs.getEncodedUserData(mMainActivity);
  }
  
  private List<Header> getHeaders() {
    List<Header> commonHeaders = new ArrayList<Header>();
    commonHeaders.add(new BasicHeader(Consts.HEADER_NGIN_API_TOKEN_NAME, Consts.API_TOKEN));
    commonHeaders.add(new BasicHeader(Consts.HEADER_NGIN_API_VERSION_NAME, Consts.NGIN_API_VERSION));
    
    // The Authorization header is added only when encoded user data exists; otherwise the request
    // goes out with the token, version and accept headers alone.
    if(getEncodedData() != null) {
      commonHeaders.add(new BasicHeader("Authorization", "Basic " + getEncodedData()));
    }
    commonHeaders.add(new BasicHeader(Consts.HEADER_ACCEPT_NAME, Consts.HEADER_ACCEPT_VALUE));
    return commonHeaders;
  }
  
  @Override
  public void onFinishedConnection(Object response) {
    // The indicator is hidden for every result, success or failure.
    mMainActivity.hideLoadingIndicator();
    // left for onStart only when it can't be shown now
    mPostFinished = !mActivityRunning;
    
    // Any non-null response counts as success; null is treated as a failed upload.
    if(response != null) {
      
      // The default "video" also covers any action code that is neither ACTION_TEXT nor a photo code.
      String type = "video";
      
      if(mItem.getActionType() == AddContentFragment.ACTION_TEXT) {
        type = "post";
      }
      else if(mItem.getActionType() == AddContentFragment.ACTION_PHOTO_CAMERA
          || mItem.getActionType() == AddContentFragment.ACTION_PHOTO_GALLERY) {
        type = "photo";
      }
      
      mNotificationType = Consts.NOTIFICATION_SUCCESS;
      // The type word is passed to String.format with the success string, for example "photo"
      // after a gallery photo upload.
      mNotificationMessage = String.format(mMainActivity.getString(R.string.success_post_upload), type);
    }
    else {
      mNotificationType = Consts.NOTIFICATION_ERROR;
      mNotificationMessage = mMainActivity.getString(R.string.error_post_upload);
    }
    
    if(mMainActivity != null) {
      
      // When running, the form is left immediately on success; after an error it stays for another
      // try. When stopped, onStart does this later using mPostFinished.
      if(mActivityRunning && mNotificationType == Consts.NOTIFICATION_SUCCESS) {
        // go back to previous screen
        mMainActivity.getSupportFragmentManager().popBackStack();
      }
      
      mMainActivity.showNotification(mNotificationType, mNotificationMessage);
    }
  }
}
