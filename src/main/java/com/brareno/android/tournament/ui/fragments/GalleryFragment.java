/*
 * Shows the photos of one gallery in a grid and opens a pager on the tapped photo. onCreate takes
 * the GalleryItem from the arguments, onCreateView sets the title and the click handler, and
 * onViewCreated builds a request with the gallery id and starts the task made by newServiceTask.
 * mGalleryCallback stores the returned photos in mPhotos and fills the grid, which the click
 * handler then reads, so the fetch must finish before any tap can open a photo.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.list.GalleryAdapter;
import com.brareno.android.tournament.gson.BaseStreamItemHolder;
import com.brareno.android.tournament.gson.GalleryItem;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.PhotoViewPagerActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;

import java.util.Arrays;

public class GalleryFragment extends BaseListFragment {
  
  private GridView mGridView;
  
  private GalleryAdapter mGalleryAdapter;
  
  private Request mGalleryRequest;
  
  private MainMenuActivity mMainActivity;
  
  private GalleryItem mGallery;
  
  private PhotoStreamItem[] mPhotos;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Every argument value is cast to GalleryItem and the last key iterated wins, so the arguments
    // are expected to hold a single gallery.
    for(String key : getArguments().keySet()) {
      mGallery = (GalleryItem)getArguments().get(key);
    }
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    
    mMainActivity = (MainMenuActivity)activity;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_gallery, null);
    
    ((TextView)rootView.findViewById(R.id.tv_title)).setText(mGallery.getName());
    
    mGridView = (GridView)rootView.findViewById(R.id.grid_view);
    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole photo array travels with the position so the pager can start at the tapped
        // photo; tapping the third cell sends pos 2.
        Intent myIntent = new Intent(getActivity(), PhotoViewPagerActivity.class);
        myIntent.putExtra("key", new BaseStreamItemHolder(mPhotos));
        myIntent.putExtra("pos", position);
        mMainActivity.startActivity(myIntent);
      }
    });
    
    return rootView;
  }
  
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    // Built here rather than as a field initializer because galleryId reads mGallery, which is
    // only set in onCreate.
    mGalleryRequest = new Request() {
      
      private static final long serialVersionUID = -7075886286893351671L;
      
      /** The gallery id. */
      public String galleryId = "" + mGallery.getId();
      
    };
    
    // Both callback methods hide this indicator again.
    mMainActivity.showLoadingIndicator();
    mWebServiceTask.executeQuickly(mGalleryRequest);
    
  }
  
  @Override
  protected WebServiceTask<Request, ?> newServiceTask() {
    // Results are parsed as a PhotoStreamItem array and delivered to mGalleryCallback.
    return new WebServiceTask<>(Operation.TOURNAMENT_GET_PHOTO_GALLERY, PhotoStreamItem[].class, mGalleryCallback, prepareHeaders());
  }
  
  private Callback<PhotoStreamItem> mGalleryCallback = new Callback<PhotoStreamItem>() {
    
    @Override
    public void onServiceSuccess(PhotoStreamItem... response) {
      mMainActivity.hideLoadingIndicator();
      
      // Kept so the click handler hands the pager the same array the adapter shows.
      mPhotos = response;
      mGalleryAdapter = new GalleryAdapter(mMainActivity, Arrays.asList(mPhotos));
      mGridView.setAdapter(mGalleryAdapter);
    }
    
    @Override
    public void onServiceError(String errorMessage) {
      // Only the indicator is cleared; the grid keeps no adapter and stays empty.
      mMainActivity.hideLoadingIndicator();
      
    }
    
  };
  
}
