/*
 * Lists the photo galleries of the currently selected tournament and hands a tapped gallery to the
 * host's callbacks together with GalleryFragment, which reads a GalleryItem from its arguments.
 * The fragment is retained, takes its title from the menu item named by the ARG_ITEM_ID argument,
 * and starts the gallery request each time its view is created. mGalleriesCallback keeps the
 * returned array in galleryItems and builds the list adapter from it, and the click handler
 * indexes that same array.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.GalleryItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;

import java.util.Arrays;

public class PhotoGalleryListFragment extends BaseListFragment {
  
  private MainMenuActivity mMainActivity;
  
  private BaseMenuItem mItem;
  
  private GalleryItem[] galleryItems;
  
  private ListView mListView;
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    
    mMainActivity = (MainMenuActivity)activity;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setRetainInstance(true);
    
    // If the argument is absent mItem stays null and the title is not set.
    if(getArguments().containsKey(ARG_ITEM_ID)) {
      mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt(ARG_ITEM_ID));
    }
    
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Reuses the news layout, which supplies both tv_title and the android.R.id.list view.
    View rootView = inflater.inflate(R.layout.fragment_news, container, false);
    
    if(mItem != null) {
      TextView title = (TextView)rootView.findViewById(R.id.tv_title);
      title.setText(mItem.name.toUpperCase(Consts.LOCALE));
    }
    
    mListView = (ListView)rootView.findViewById(android.R.id.list);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight to the array because the adapter is built from Arrays.asList over
        // that same array in the same order.
        GalleryItem galleryItem = galleryItems[position];
        mCallbacks.onFragmentListItemSelected(GalleryFragment.class, galleryItem);
        
      }
    });
    
    return rootView;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    mMainActivity.showLoadingIndicator();
    // The request carries the tournament id captured when the fragment was constructed.
    mWebServiceTask.executeQuickly(mGalleriesRequest);
    
  }
  
  @Override
  protected WebServiceTask<Request, ?> newServiceTask() {
    return new WebServiceTask<>(Operation.TOURNAMENT_GET_PHOTO_GALLERIES, GalleryItem[].class, mGalleriesCallback, prepareHeaders());
  }
  
  private Callback<GalleryItem> mGalleriesCallback = new Callback<GalleryItem>() {
    
    @Override
    public void onServiceSuccess(GalleryItem... response) {
      mMainActivity.hideLoadingIndicator();
      
      galleryItems = response;
      // Rows use the main menu row layout, with text placed in row_title.
      mListView.setAdapter(new CustomArrayAdapter(mMainActivity, R.layout.list_item_mainmenu, R.id.row_title, Arrays.asList(galleryItems)));
    }
    
    @Override
    public void onServiceError(String errorMessage) {
      // Only the indicator is cleared; the list gets no adapter, so no row can be tapped.
      mMainActivity.hideLoadingIndicator();
      
    }
    
  };
  
  private Request mGalleriesRequest = new Request() {
    
    private static final long serialVersionUID = -6850475786862432575L;
    
    /** The TournamentId. */
    public String tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
    
  };
  
}
