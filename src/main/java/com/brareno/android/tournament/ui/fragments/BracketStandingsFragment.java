package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.adapters.list.BracketAdapter;
import com.brareno.android.tournament.gson.Bracket;
import com.brareno.android.tournament.utils.DeltaT;
import com.brareno.android.tournament.utils.PlatformKeyMaps;
import com.brareno.android.tournament.widget.ObservableHorizontalScrollView;

import java.util.Map;

/**
 * Displays the brackets for the selected event.
 *
 */

public class BracketStandingsFragment extends SherlockFragment
        implements ObservableHorizontalScrollView.ObservableHorizontalScrollViewListener {
    private static final String TAG = BracketStandingsFragment.class.getSimpleName();

    private static final String KEY_BRACKET = "KEY_BRACKET";
    private static final String KEY_BRACKET_NUM = "KEY_BRACKET_NUM";

    private static final String SCREEN_NAME = "Bracket Standings";

    private int mNumCols;
    private boolean mHorizClampedX;
    private int mBracketWidth;

    RecyclerView mBracketRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private BracketAdapter mAdapter;

    ObservableHorizontalScrollView mHorizScrollView;

    /**
     * TextViews that show the round labels.
     */
    TextView mRound1;
    TextView mRound2;
    TextView mRound3;
    TextView mRound4;
    private TextView[] mRoundLabels;

    /**
     * The bracket currently displayed by this page.
     */
    private Bracket mCurBracket;
    private Map<String, String> mRoundLabelMap;
    private String mRound;  // "ROUND" in the appropriate language
    private int mNumRounds;

    /**
     * Time measure used to prevent multiple round changes due to same fling receiving
     * multiple callbacks
     */
    private DeltaT mRoundChangedTime;

    private int mScrollViewWidth;

    private static final int NUM_COLUMNS = 3;

    private Activity mActivity;
    private boolean mIsAttached;
    private Handler mHandler = new Handler();
    private ScrollToRunnable mScrollToRunnable = new ScrollToRunnable();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Read by ScrollToRunnable so a delayed scroll posted before detach does nothing once the
        // fragment is detached.
        mIsAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mIsAttached = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bracket_standings, container, false);

        mBracketRecyclerView = (RecyclerView)view.findViewById(R.id.rv_bracket);
        mRound1 = (TextView)view.findViewById(R.id.tv_bracket_round1);
        mRound2 = (TextView)view.findViewById(R.id.tv_bracket_round2);
        mRound3 = (TextView)view.findViewById(R.id.tv_bracket_round3);
        mRound4 = (TextView)view.findViewById(R.id.tv_bracket_round4);

        mHorizScrollView = (ObservableHorizontalScrollView)view.findViewById(R.id.hsv_bracket);

        // One more slot than there are columns; setRoundLabels always hides the extra label with
        // GONE.
        mRoundLabels = new TextView[NUM_COLUMNS + 1];
        mRoundLabels[0] = mRound1;
        mRoundLabels[1] = mRound2;
        mRoundLabels[2] = mRound3;
        mRoundLabels[3] = mRound4;

        // Depends on mActivity, which onAttach has set before onCreateView runs.
        mRoundLabelMap = PlatformKeyMaps.getBracketRoundLabels(mActivity);

        mRound = getString(R.string.round);

        setupRecyclerView();
        
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAdapter == null) {
            // The views are built in onCreateView, so this only rebuilds the grid if the adapter
            // was lost.
            setupRecyclerView();
        }
        populateBrackets();
    }

    private void setupRecyclerView() {
        mNumCols = NUM_COLUMNS;
        mLayoutManager = new StaggeredGridLayoutManager(mNumCols, StaggeredGridLayoutManager.VERTICAL);
        mBracketRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new BracketAdapter(mActivity, mNumCols);
        mBracketRecyclerView.setAdapter(mAdapter);

        mHorizScrollView.setScrollListener(this);

        mBracketWidth = getResources().getDimensionPixelOffset(R.dimen.game_bracket_width);
        // Total width of all columns, e.g. 300 px per bracket × 3 columns = 900 px.
        mScrollViewWidth = mBracketWidth * mNumCols;
    }

    public void setData(Object data) {
        // Anything other than a Bracket is ignored. A Bracket with no rounds is still kept, and
        // drawn as an empty grid in place of the previous bracket.
        if (data instanceof Bracket) {
            mCurBracket = (Bracket)data;
            if (mCurBracket.getBracket_rounds() == null || mCurBracket.getBracket_rounds().size() == 0) {
                Log.w(TAG, "No brackets rounds in data");
            } else {
                Log.v(TAG, "We have a bracket");
            }
            populateBrackets();
        }
    }

    private void setRoundLabels() {
        if (mAdapter != null) {
            int firstRound = mAdapter.getFirstVisibleRound();
            String roundName;
            for (int i = 0; i < mRoundLabels.length; ++i) {
                roundName = "";
                // A generic "ROUND n" label is used only for indexes past the round count. With 2
                // rounds that is only i = 3, labelled firstRound + 3.
                if (mCurBracket.getBracket_rounds() != null && i > mCurBracket.getBracket_rounds().size()) {
                    roundName = String.format(getString(R.string.default_bracket_round_format),
                            mRound,
                            firstRound + i);
                }
                if (mCurBracket != null && mCurBracket.getBracket_rounds() != null) {
                    for (int b = 0; b < mCurBracket.getBracket_rounds().size(); ++b) {
                        if (mCurBracket.getBracket_rounds().get(b).getRound() == firstRound + i) {
                            // A matching round whose title is not in the map keeps the label
                            // chosen above, which may be empty.
                            if (mRoundLabelMap.containsKey(mCurBracket.getBracket_rounds().get(b).title)) {
                                roundName = mRoundLabelMap.get(mCurBracket.getBracket_rounds().get(b).title);
                            }
                            break;
                        }
                    }
                }
                mRoundLabels[i].setText(roundName);
                // Labels beyond the column count take no space. Columns past the total round count
                // stay INVISIBLE so the remaining labels keep their positions.
                if (i < mNumCols) {
                    if (i < mNumRounds) {
                        mRoundLabels[i].setVisibility(View.VISIBLE);
                    } else {
                        mRoundLabels[i].setVisibility(View.INVISIBLE);
                    }
                } else {
                    mRoundLabels[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void populateBrackets() {
        if (mCurBracket == null) {
            Log.e(TAG, "No bracket data set!");
            return;
        }

        // Clears first, so a bracket without rounds leaves an empty grid rather than the previous
        // bracket.
        clearBrackets();

        if (mCurBracket.getBracket_rounds() == null) {
            Log.e(TAG, "currently selected bracket has no round");
            // no rounds: the previous bracket's round labels go too
            mNumRounds = 0;
            setRoundLabels();
            return;
        }

        // Set before the adapter check so scroll limits stay current even when nothing can be
        // drawn.
        mNumRounds = mCurBracket.getBracket_rounds().size();

        if (mAdapter == null) {
            Log.w(TAG, "bracket adapter is null");
            return;
        }

        // Labels are computed from the adapter's current first visible round before the new model
        // is set.
        setRoundLabels();
        mAdapter.setModel(mCurBracket);
        mLayoutManager.scrollToPosition(0);
    }

    public void clearBrackets() {
        if (mAdapter != null) {
            mAdapter.setModel(null);
        }
    }

    /**
     * Responds to fling or scroll completion events; changes the round labels and shifts
     * the first visible round of the current bracket columns.
     *
     * @param increment either +1 to increment the round number or -1 to decrement it.
     */
    private void onRoundChanged(int increment) {
        if (mRoundChangedTime == null) {
            mRoundChangedTime = new DeltaT();
        }

        // Debounce: a second change requested within 100 ms of the previous one is dropped, so one
        // fling moves only one round.
        if (!mRoundChangedTime.isWithin(100)) {
            // It's been a while since we've last changed rounds; go ahead
            mRoundChangedTime.setNow();

            mAdapter.incrementFirstVisibleRound(increment);
            mLayoutManager.scrollToPosition(0);
            setRoundLabels();
        }
    }

    @Override
    public void onHorizScrollChanged(int x, int y) { }

    @Override
    public boolean onHorizScroll(MotionEvent e, float distanceX) {
        // if in the last round and moving right, return true to stop scrolling
        return (mAdapter.getFirstVisibleRound() == mNumRounds && distanceX > 0f);
    }

    @Override
    public void onHorizScrollUp(int x) {
        // Advances only if released past half a column, e.g. more than 150 px for a 300 px
        // bracket. Either way the view snaps back to 0 because the columns themselves shift.
        if (x > mBracketWidth / 2 && mAdapter.getFirstVisibleRound() < mNumRounds) {
            // User would like to scroll right
            onRoundChanged(1);
            mScrollToRunnable.scrollTo(0, 0);
        } else {
            // User would like to stay put
            mScrollToRunnable.scrollTo(0, 0);
        }
        mHorizClampedX = false;
    }

    @Override
    public boolean onHorizFling(MotionEvent e1, float velocityX) {
        // A large negative velocity is a leftward swipe, which moves forward a round. Every fling
        // is consumed.
        if (velocityX < -2500.0f) {
            // User would like to scroll right
            if (mAdapter.getFirstVisibleRound() == mNumRounds) {
                // We are in last round; don't scroll
                mScrollToRunnable.scrollTo(0, 0);
            } else {
                onRoundChanged(1);
            }
        }
        return true;
    }

    @Override
    public void onHorizOverScrolled(int scrollX, boolean clampedX) {
        // scrolling to left; detect clamping edge
        if (clampedX != mHorizClampedX && scrollX == 0 && clampedX) {
            if (mAdapter.getFirstVisibleRound() > 1) {
                // User would like to scroll left
                mHorizClampedX = true;
                onRoundChanged(-1);
                // After shifting back one round, this offsets by one bracket width so the columns
                // already on screen stay where they were.
                mScrollToRunnable.scrollTo(mBracketWidth, 0);
            }
        }
    }
    /**
     * Private helper class to perform horizontal scrolling once content offscreen has had a chance
     * to populate with data
     *
     */
    private class ScrollToRunnable implements Runnable {
        /**
         * One shared instance: a newer scrollTo overwrites x and y before an earlier post runs, so
         * every queued run uses the latest target.
         */
        int x;
        int y;

        @Override
        public void run() {
            if (mIsAttached) {
                mHorizScrollView.scrollTo(x, y);
            }
        }

        public void scrollTo(int x, int y) {
            // The 100 ms delay gives newly bound offscreen columns time to lay out before
            // scrolling.
            scrollTo(x, y, 100);
        }

        public void scrollTo(int x, int y, long dt) {
            this.x = x;
            this.y = y;
            mHandler.postDelayed(this, dt);
        }
    }
}
