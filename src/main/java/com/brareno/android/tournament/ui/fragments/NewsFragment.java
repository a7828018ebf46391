/*
 * Lists the news of the current tournament and forwards a tapped item to the host's callbacks for
 * a details screen. onCreate looks up the menu item for the title from an argument id,
 * onCreateView wires the list, and onViewCreated starts the news request; mNewsCallback then
 * builds the adapter that the click handler reads from. The instance is retained across
 * configuration changes, but each new view triggers a fresh fetch.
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
import com.brareno.android.tournament.adapters.list.NewsAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.NewsItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class NewsFragment extends BaseListFragment {
  
  /** The fragment argument representing the item ID that this fragment represents. */
  public static final String ARG_ITEM_ID = "item_id";
  
  private MainMenuActivity mMainActivity;
  
  private NewsAdapter mNewsAdapter;
  
  private Request mNewsRequest = new Request() {
    
    private static final long serialVersionUID = -2049647904601685866L;
    
  };
  
  /**
   * Evaluated once when the fragment is constructed and reused by every task newServiceTask
   * creates.
   */
  private Header[] mHeaders = prepareHeaders();
  
  private NewsItem[] mNews;
  
  private BaseMenuItem mItem;
  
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
    
    // Without this argument mItem stays null and onCreateView leaves the title as the layout sets
    // it.
    if(getArguments().containsKey(ARG_ITEM_ID)) {
      mItem = TournamentApp.getMainMenuContent().getItemMap().get(getArguments().getInt(ARG_ITEM_ID));
    }
    
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_news, container, false);
    
    if(mItem != null) {
      TextView title = (TextView)rootView.findViewById(R.id.tv_title);
      // Upper-casing with the fixed Consts.LOCALE keeps the result the same whatever the device
      // locale is.
      title.setText(mItem.name.toUpperCase(Consts.LOCALE));
    }
    
    mListView = (ListView)rootView.findViewById(android.R.id.list);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter, so this only runs once mNewsCallback has set one.
        NewsItem newsItem = mNewsAdapter.getItem(position);
        mCallbacks.onFragmentListItemSelected(NewsItemDetailsFragment.class, newsItem);
      }
    });
    
    return rootView;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    // The indicator is hidden again in both methods of mNewsCallback.
    mMainActivity.showLoadingIndicator();
    mWebServiceTask.executeQuickly(mNewsRequest);
    
  }
  
  @Override
  protected WebServiceTask<Request, ?> newServiceTask() {
    // Results are parsed as a NewsItem array and delivered to mNewsCallback.
    return new WebServiceTask<>(Operation.TOURNAMENT_NEWS, NewsItem[].class, mNewsCallback, mHeaders);
  }
  
  private Callback<NewsItem> mNewsCallback = new Callback<NewsItem>() {
    @Override
    public void onServiceError(String errorMessage) {
      // On error the list gets no adapter and shows nothing.
      mMainActivity.hideLoadingIndicator();
    }
    
    @Override
    public void onServiceSuccess(NewsItem... response) {
      mMainActivity.hideLoadingIndicator();
      
      mNews = response;
      // Copying into an ArrayList gives the adapter a resizable list instead of the fixed-size
      // view Arrays.asList returns.
      List<NewsItem> list = new ArrayList<NewsItem>();
      list.addAll(Arrays.asList(mNews));
      mNewsAdapter = new NewsAdapter(mMainActivity, R.layout.list_item_news, list);
      mListView.setAdapter(mNewsAdapter);
    }
  };
}
