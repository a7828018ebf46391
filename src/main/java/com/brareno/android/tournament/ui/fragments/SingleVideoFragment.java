package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.brareno.android.tournament.utils.ImageLoader;

public class SingleVideoFragment extends SherlockFragment {
    private Activity mActivity;

    private VideoStreamItem mVideo;

    private ImageView playImageView;
    private ImageView imageView;
    /**
     * When set, the bitmap is shown directly instead of being loaded again.
     */
    private Bitmap mBitmap;
    private String mSharedImageUri;

    private View.OnClickListener mVideoPlayListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intentToPlayVideo = new Intent(Intent.ACTION_VIEW);
            String link = getLink(mVideo.getLinks(), "_720");
            // Without a 720 link there is nothing to play.
            if (link == null) {
                return;
            }
            intentToPlayVideo.setDataAndType(Uri.parse(link), "video/*");
            // With no app able to play video, the start throws ActivityNotFoundException and a
            // toast is shown instead.
            try {
                mActivity.startActivity(intentToPlayVideo);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, mActivity.getString(R.string.no_can_play), Toast.LENGTH_SHORT).show();
            }
        }
    };


    public static SingleVideoFragment getInstance(Bundle bundle) {

        SingleVideoFragment fragment = new SingleVideoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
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

        // Each value in the arguments is cast to VideoStreamItem, and the last key iterated wins.
        for (String key : getArguments().keySet()) {
            mVideo = (VideoStreamItem) getArguments().get(key);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_single_video, container, false);

        imageView = ((ImageView) rootView.findViewById(R.id.iv_photo));
        playImageView = (ImageView) rootView.findViewById(R.id.iv_play);
        playImageView.setOnClickListener(mVideoPlayListener);
        ((TextView) rootView.findViewById(R.id.tv_description)).setText(mVideo.getDescription());

        // A bitmap already held is reused. Otherwise ImageLoader fetches the ".png" link into the
        // view.
        if (mBitmap != null) {
            imageView.setImageBitmap(mBitmap);
        } else {
            new ImageLoader(imageView, mBitmap).execute(getLink(mVideo.getLinks(), ".png"));
        }

        rootView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the description, a space, and the "_720" link.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mVideo.getDescription() + " " + getLink(mVideo.getLinks(), "_720"));

                startActivity(Intent.createChooser(sharingIntent, mActivity.getString(R.string.share_video)));
            }
        });

        return rootView;
    }

    /**
     * Returns the first link containing which, scanning in array order, or null if none does. For
     * example, links {a_360.mp4, a_720.mp4, a.png} with "_720" give a_720.mp4. A null array throws
     * NullPointerException.
     */
    private String getLink(String[] links, String which) {

        for (String s : links) {
            if (s.contains(which))
                return s;
        }

        return null;
    }

}
