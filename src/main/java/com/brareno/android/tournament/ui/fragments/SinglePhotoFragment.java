/*
 * Shows one photo stream item in a zoomable TouchImageView, with its description and a share
 * button. It runs inside a PhotoViewPagerActivity, which loads the large thumbnail into the view.
 * The item comes from the fragment's arguments. When the image has loaded, the view calls
 * onCallback, which hides the progress indicator, and sharing is ignored until then. Sharing saves
 * the current bitmap into the media store and sends its URI together with the description.
 * onDetach deletes that saved copy.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.ui.PhotoViewPagerActivity;
import com.brareno.android.tournament.utils.BasicCallback;
import com.brareno.android.tournament.widget.TouchImageView;

public class SinglePhotoFragment extends SherlockFragment implements BasicCallback {
    private PhotoViewPagerActivity mActivity;

    private PhotoStreamItem mPhoto;

    private TouchImageView imageView;
    private String mSharedImageUri;

    private View rootView;


    /**
     * Any bundle works as long as its values are photo items, as onCreate reads them.
     */
    public static SinglePhotoFragment getInstance(Bundle bundle) {

        SinglePhotoFragment fragment = new SinglePhotoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (PhotoViewPagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mSharedImageUri != null) {
            mActivity.getContentResolver().delete(Uri.parse(mSharedImageUri), null, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so mPhoto and mSharedImageUri
        // survive rotation while the view is rebuilt.
        setRetainInstance(true);

        // Each value in the arguments is cast to PhotoStreamItem, and the last key iterated wins.
        // A value of another type throws ClassCastException.
        for (String key : getArguments().keySet()) {
            mPhoto = (PhotoStreamItem) getArguments().get(key);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_single_photo, container, false);

        imageView = (TouchImageView) rootView.findViewById(R.id.iv_photo);
        // Registers this fragment so the image view can report when its image is in.
        imageView.setCallback(this);

        ((TextView) rootView.findViewById(R.id.tv_description)).setText(mPhoto.getDescription());
        mActivity.requestImage(imageView, mPhoto.getThumbnails().large);

        rootView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until the photo is in (onCallback), the view shows the placeholder: nothing to share.
                if (rootView.findViewById(R.id.pb_loading).getVisibility() == View.VISIBLE) {
                    return;
                }
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                // The cast requires the loaded drawable to be a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                // The saved image is titled with the last path segment of the URL, so
                // ".../img/abc.jpg" gives "abc.jpg".
                String[] urlParts = mPhoto.getThumbnails().large.split("/");

                String fileName = urlParts[urlParts.length - 1];

                // Only the latest copy is kept in the gallery; onDetach deletes it.
                if (mSharedImageUri != null) {
                    mActivity.getContentResolver().delete(Uri.parse(mSharedImageUri), null, null);
                }
                // insertImage returns the new entry's content URI as a string. That string is kept
                // for later deletion and parsed for EXTRA_STREAM.
                mSharedImageUri = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, fileName, mPhoto
                        .getDescription());

                sharingIntent.setType("image/*");
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                        Uri.parse(mSharedImageUri));

                sharingIntent.putExtra(Intent.EXTRA_TEXT, mPhoto.getDescription());
                startActivity(Intent.createChooser(sharingIntent, mActivity.getString(R.string.share_using)));
            }
        });
        return rootView;
    }

    @Override
    public void onCallback() {
        // INVISIBLE keeps the layout unchanged, and the share click checks this same visibility.
        rootView.findViewById(R.id.pb_loading).setVisibility(View.INVISIBLE);
    }
}
