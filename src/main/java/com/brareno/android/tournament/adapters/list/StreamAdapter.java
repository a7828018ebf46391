/*
 * Binds a mixed list of tournament stream entries to list rows that share one row layout, whose
 * inner content container is refilled on every bind. getView inflates the row only when no
 * recycled view is given, stores the row's content container in the holder field, and then calls
 * setUpItem. setUpItem picks a branch by comparing the item's class-name string with five
 * constants, casts the item, inflates a type-specific sub-layout into the container, and fills
 * both the shared header views and that sub-layout. Photo and video rows read thumbnails from a
 * bitmap LRU cache, and when a bitmap is missing they ask a download queue built on that same
 * cache to fetch it. Game rows show either a formatted start time or the two scores with a winner
 * mark.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.EventStreamItem;
import com.brareno.android.tournament.gson.GameStreamItem;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.gson.PostStreamItem;
import com.brareno.android.tournament.gson.Score;
import com.brareno.android.tournament.gson.Scores;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.brareno.android.tournament.utils.BitmapLruCache;
import com.brareno.android.tournament.utils.ImageDownloadQueue;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * An item whose class name matches none of the five constants keeps only its user name and time,
 * and its content container is left empty.
 */
public class StreamAdapter extends CustomArrayAdapter<BaseStreamItem> {
    private final Context mContext;
    /**
     * This is shared between getView and setUpItem rather than passed as a parameter, so setUpItem
     * relies on getView having just pointed it at the same row.
     */
    private RelativeLayout holder;
    /**
     * This formatter is static, so every adapter instance shares it, and formatStartTime resets
     * its time zone on each call.
     */
    private static SimpleDateFormat jsonDateFormat =
            new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
    /**
     * In an English locale this yields text such as "Mar 05 @ 3:30 PM".
     */
    private static SimpleDateFormat startTimeFormat =
            new SimpleDateFormat("MMM dd @ h:mm a", Consts.LOCALE);
    private final int MEMORY_CACHE_SIZE;
    private BitmapLruCache memoryCache;
    private ImageDownloadQueue downloadQueue;

    public StreamAdapter(Context context, List<BaseStreamItem> stream) {
        super(context, 0, stream);
        mContext = context;
        // One fifth of the maximum heap is the figure given to BitmapLruCache; for example, a 64
        // MiB heap (67,108,864 bytes) gives 13,421,772.
        MEMORY_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 5);
        memoryCache = new BitmapLruCache(MEMORY_CACHE_SIZE);
        // The queue is built on the same cache instance that setUpItem reads before it requests a
        // download.
        downloadQueue = new ImageDownloadQueue(memoryCache);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a missing one is inflated, and it is inflated
        // without a parent.
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_stream, null);
        }
        // This must run before setUpItem, because setUpItem empties and refills whatever holder
        // points at.
        holder = (RelativeLayout) convertView.findViewById(R.id.holder_content);
        try {
            convertView = (setUpItem(convertView, position));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private View setUpItem(View convertView, int position) throws ParseException {
        final BaseStreamItem streamItem = getItem(position);
        // A recycled row still holds the previous item's sub-layout, so without this step each
        // bind would stack another sub-layout under the old ones.
        holder.removeAllViews();
        ((TextView) convertView.findViewById(R.id.row_title)).setText(streamItem.getUserName());
        ((TextView) convertView.findViewById(R.id.row_time)).setText(streamItem.getParsedTime(mContext));
        if (streamItem.getClassName().equals(Consts.STREAM_TYPE_EVENT)) {
            final EventStreamItem castedStreamItem = (EventStreamItem) streamItem;
            // The post image is shown for event and game rows and hidden for the others, and it is
            // set on every bind because the row may come from another type.
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.VISIBLE);
            ViewGroup toAdd = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.stream_item_event,null);
            // The sub-layout is inflated without a parent, so its size is given here: it fills the
            // width and wraps its height.
            toAdd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.addView(toAdd);
            convertView.findViewById(R.id.iv_icon_post).setBackgroundResource(R.drawable.icon_stream_event);
            ((TextView) convertView.findViewById(R.id.row_title)).setText(context.getString(R.string.events_manager));
            ((TextView) convertView.findViewById(R.id.row_message)).setText(Html.fromHtml(castedStreamItem.getDescription()));
            ((TextView) convertView.findViewById(R.id.row_description)).setText(castedStreamItem.getTitle());
            ((TextView) convertView.findViewById(R.id.row_event_time)).setText(castedStreamItem.getParsedTimestamp());
            ((TextView) convertView.findViewById(R.id.row_location)).setText(castedStreamItem.getLocation());
        } else if (streamItem.getClassName().equals(Consts.STREAM_TYPE_GALLERY_PHOTO)) {
            final PhotoStreamItem castedStreamItem = (PhotoStreamItem) streamItem;
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.GONE);
            holder.addView(LayoutInflater.from(getContext()).inflate(R.layout.stream_item_photo,null));
            convertView.findViewById(R.id.iv_icon_post).setBackgroundResource(R.drawable.icon_stream_photo);
            // A null or empty description hides the message view instead of showing a blank line.
            if(TextUtils.isEmpty(castedStreamItem.getDescription())) {
                convertView.findViewById(R.id.row_message).setVisibility(View.GONE);
            } else {
                ((TextView) convertView.findViewById(R.id.row_message)).setText(castedStreamItem.getDescription());
            }

            ImageView image = (ImageView) convertView.findViewById(R.id.row_image);
            //check if image is already downloaded
            if(memoryCache.get(castedStreamItem.getThumbnails().medium) != null) {
                image.setImageBitmap(memoryCache.get(castedStreamItem.getThumbnails().medium));
            } else {
                //set a temp image and start image retrieval
                image.setImageResource(R.drawable.image_placeholder);
                // The tag records the URL this view is now waiting for; with row recycling, one
                // ImageView can be requested for several URLs in turn.
                image.setTag(castedStreamItem.getThumbnails().medium);
                // A weak reference does not keep the ImageView alive while the request waits in
                // the queue.
                downloadQueue.requestImage(castedStreamItem.getThumbnails().medium, new WeakReference<ImageView>(image));
            }
            holder.findViewById(R.id.row_image).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intentToViewPhoto = new Intent(Intent.ACTION_VIEW);
                    intentToViewPhoto.setDataAndType(Uri.parse(castedStreamItem.getThumbnails().large), "image/*");
                    getContext().startActivity(intentToViewPhoto);
                }
            });

        } else if (streamItem.getClassName().equals(Consts.STREAM_TYPE_POST)) {
            final PostStreamItem castedStreamItem = (PostStreamItem) streamItem;
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.GONE);
            holder.addView(LayoutInflater.from(getContext()).inflate(R.layout.stream_item_post,null));
            convertView.findViewById(R.id.iv_icon_post).setBackgroundResource(R.drawable.icon_stream_post);
            ((TextView) convertView.findViewById(R.id.row_message)).setText(castedStreamItem.getContent());
        } else if (streamItem.getClassName().equals(Consts.STREAM_TYPE_GAME)) {
            final GameStreamItem castedStreamItem = (GameStreamItem) streamItem;
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.iv_icon_post).setBackgroundResource(R.drawable.icon_stream_schedule);
            ViewGroup toAdd = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.list_item_schedule,null);
            toAdd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.addView(toAdd);
            // These stay null when the game has no teams, and the score ordering below then keeps
            // the scores as they are.
            Team teamOne = null;
            Team teamTwo = null;
            if (castedStreamItem.getTeams() != null
                    && castedStreamItem.getTeams().length > 0) {
                teamOne = castedStreamItem.getTeams()[0];
                // A list may hold one team; the second row then stays without a name.
                teamTwo = castedStreamItem.getTeams().length > 1 ? castedStreamItem.getTeams()[1] : null;
                // The schedule sub-layout is freshly inflated on every bind, so both team name
                // fields start from the layout's defaults and are not left over from an earlier
                // row.
                View team1 = holder.findViewById(R.id.team_1);
                TextView tvTeam1Name = (TextView) team1.findViewById(R.id.tv_team_name);
                tvTeam1Name.setText(castedStreamItem.getTeams()[0].getName());
                View team2 = holder.findViewById(R.id.team_2);
                TextView tvTeam2Name = (TextView) team2.findViewById(R.id.tv_team_name);
                if (teamTwo != null) {
                    tvTeam2Name.setText(teamTwo.getName());
                }
            }
            // Show the resulting from the first Slotbox.
            View team1 = holder.findViewById(R.id.team_1);
            View team2 = holder.findViewById(R.id.team_2);
            final TextView tvTime = (TextView) ScheduleAdapter.ViewHolder.get(convertView, R.id.tv_right);
            final TextView tvScore1 = (TextView) team1.findViewById(R.id.tv_team_score);
            final TextView tvScore2 = (TextView) team2.findViewById(R.id.tv_team_score);
            final ImageView ivTeam1 = (ImageView) team1.findViewById(R.id.iv_winning_indicator);
            final ImageView ivTeam2 = (ImageView) team2.findViewById(R.id.iv_winning_indicator);
            // Time, scores and winner marks are cleared first, so each branch below only sets what
            // applies to it.
            tvTime.setText("");
            tvScore1.setText("");
            tvScore2.setText("");
            ivTeam1.setVisibility(View.GONE);
            ivTeam2.setVisibility(View.GONE);

            // Is the game in the future?
            if ("scheduled".equals(castedStreamItem.getStatus())) {
                // With an empty default, a start time that fails to parse leaves the time field
                // blank.
                String startsAt = "";
                try {
                    startsAt = formatStartTime(castedStreamItem.getStartsAt());
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
                tvTime.setText(startsAt);
            } else if (castedStreamItem.getScores() != null) {
                Scores scores = castedStreamItem.getScores();
                // At least two score entries are needed, and only the first two are used.
                if (scores != null && scores.getScores() != null
                        && scores.getScores().size() >= 2) {

                    Score scoreTeam1 = scores.getScores().get(0);
                    Score scoreTeam2 = scores.getScores().get(1);

                    // Reverse the score package if the team ids are also
                    // reversed. Without both teams the scores keep their order.
                    if (teamOne != null && teamTwo != null
                            && teamOne.getTeam_id().toString()
                            .compareTo(scoreTeam2.getTeam_id().toString()) == 0
                            && teamTwo.getTeam_id().toString()
                            .compareTo(scoreTeam1.getTeam_id().toString()) == 0) {
                        scoreTeam1 = scores.getScores().get(1);
                        scoreTeam2 = scores.getScores().get(0);
                    }
                    Integer scoreTeamOne = null;
                    Integer scoreTeamTwo = null;

                    // A score that is not a whole number, such as "" or "3.5", throws
                    // NumberFormatException, and both score fields are cleared.
                    try {
                        scoreTeamOne = Integer.parseInt(scoreTeam1.getScore());
                        scoreTeamTwo = Integer.parseInt(scoreTeam2.getScore());
                        if (scoreTeamOne != null && scoreTeamTwo != null) {
                            tvScore1.setText(String.valueOf(scoreTeamOne));
                            tvScore2.setText(String.valueOf(scoreTeamTwo));
                            // Who won?
                            if (scoreTeamOne > scoreTeamTwo) {
                                ivTeam1.setVisibility(View.VISIBLE);
                                ivTeam2.setVisibility(View.INVISIBLE);
                                tvScore1.setTextColor(getContext().getResources().getColor(
                                        R.color.gameslotbox_win_text));
                                tvScore2.setTextColor(getContext().getResources().getColor(
                                        R.color.gameslotbox_lose_text));
                            } else if (scoreTeamTwo > scoreTeamOne) {
                                ivTeam1.setVisibility(View.INVISIBLE);
                                ivTeam2.setVisibility(View.VISIBLE);
                                tvScore2.setTextColor(getContext().getResources().getColor(
                                        R.color.gameslotbox_win_text));
                                tvScore1.setTextColor(getContext().getResources().getColor(
                                        R.color.gameslotbox_lose_text));
                            }
                        }
                    } catch (NumberFormatException e) {
                        tvScore1.setText("");
                        tvScore2.setText("");
                    }
                }
            }
            ((TextView) convertView.findViewById(R.id.tv_left)).setText(castedStreamItem.getSubvenueName());
            ((TextView) convertView.findViewById(R.id.row_time)).setText(castedStreamItem.getParsedTime(mContext));
            ((TextView) convertView.findViewById(R.id.row_title)).setText(context.getString(R.string.game_update));
        } else if (streamItem.getClassName().equals(Consts.STREAM_TYPE_VIDEO)) {
            final VideoStreamItem castedStreamItem = (VideoStreamItem) streamItem;
            convertView.findViewById(R.id.iv_post_image).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_icon_post).setBackgroundResource(R.drawable.icon_stream_video);
            // Video rows reuse the photo sub-layout and then reveal its play overlay.
            holder.addView(LayoutInflater.from(getContext()).inflate(R.layout.stream_item_photo,null));
            if (!(castedStreamItem.getDescription() == null ||
                    "".equals(castedStreamItem.getDescription())
                    )) {
                ((TextView) convertView.findViewById(R.id.row_message)).setText(castedStreamItem.getDescription());
            } else {
                convertView.findViewById(R.id.row_message).setVisibility(View.GONE);
            }
            holder.findViewById(R.id.iv_videoplay).setVisibility(View.VISIBLE);
            // get screenshot thumbnail
            String thumbnailURL = null;
            // The first link containing ".png" is used as the thumbnail; if no link contains it,
            // thumbnailURL stays null and that null is what the cache lookup and the download
            // request receive.
            for (String link : castedStreamItem.getLinks()) {
                if (link.contains(".png")) {
                    thumbnailURL = link;
                    break;
                }
            }

            ImageView image = (ImageView) convertView.findViewById(R.id.row_image);
            //check if image is already downloaded
            if(memoryCache.get(thumbnailURL) != null) {
                image.setImageBitmap(memoryCache.get(thumbnailURL));
            } else {
                //set a temp image and start image retrieval
                image.setImageResource(R.drawable.image_placeholder);
                image.setTag(thumbnailURL);
                downloadQueue.requestImage(thumbnailURL, new WeakReference<ImageView>(image));
            }
            holder.findViewById(R.id.iv_videoplay).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intentToPlayVideo = new Intent(Intent.ACTION_VIEW);
                    intentToPlayVideo.setDataAndType(Uri.parse(castedStreamItem.getLinks()[3]), "video/*");
                    getContext().startActivity(intentToPlayVideo);
                }
            });
        }
        return convertView;
    }

    /**
     * The input is parsed with jsonDateFormat in the app time zone, shifted by that zone's offset
     * at the start, and then formatted in UTC as month, day, "@" and 12-hour time, which gives the
     * start's wall-clock time in the app time zone. For example, 10:00-0500 in New York is shown
     * as 10:00 AM, also across a daylight-saving change.
     */
    private static String formatStartTime(final String startsAt) throws ParseException {
        Calendar c = Calendar.getInstance(TournamentApp.getTimeZone(), Consts.LOCALE);
        jsonDateFormat.setTimeZone(TournamentApp.getTimeZone());
        long start = jsonDateFormat.parse(startsAt).getTime();
        // Example: a start at 15:00 UTC in a zone with a −5 h offset is moved to the instant 10:00
        // UTC, which UTC formatting then shows as 10:00 AM.
        c.setTimeInMillis(start + TournamentApp.getTimeZone().getOffset(start));
        // This changes only the calendar's own fields; getTime still returns the shifted instant,
        // so the output depends only on startTimeFormat's zone.
        c.setTimeZone(TournamentApp.getTimeZone());
        // The static formatter's zone is set again on each call, so the UTC formatting does not
        // depend on any earlier state.
        startTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return startTimeFormat.format(c.getTime());
    }
}
