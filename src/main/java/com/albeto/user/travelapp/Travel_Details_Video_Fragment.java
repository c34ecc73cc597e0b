/*
 * Lists a place's or gallery's videos and plays them in an ExoPlayer view. newInstance packs the
 * downloaded JSON and the identifiers into the fragment arguments, and onCreate reads them back
 * into fields. onCreateView parses result.list into four lists filled in step, one entry per
 * element, shows the titles in a ListView and loads the first video paused. A tap loads that video
 * through showVideo, starts playback and fires an addView task, whose target URL is chosen by
 * relation. showVideo releases the previous player before building a new one, onPause only pauses,
 * and onDestroyView releases the player.
 */
package com.albeto.user.travelapp;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video tab of a place (Travel_Activity_Details, relation "parent") or of a gallery
 * (Travel_Activity_Details_Child, relation "sibling"). It lists the videos of the JSON the
 * activity downloaded (result.list), shows the first one, and plays the one tapped, counting a
 * view for it.
 */
public class Travel_Details_Video_Fragment extends Fragment {

    /**
     * With relation "parent", the view count is sent to a URL built from place_name, pid and
     * post_name. Any other value uses pid and link_rewrite.
     */
    String videojson, place_name, post_name, pid, relation, link_rewrite;
    PlayerView exoplayer;
    SimpleExoPlayer mPlayer;
    TextView txtTitle, txtDescription;
    /**
     * Entry i of video_ids, urls, titles and descriptions all come from element i of result.list,
     * so one position reads all four.
     */
    ArrayList<String> video_ids = new ArrayList<>();
    ArrayList<String> urls = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();

    /**
     * The values go into the arguments bundle, which Android keeps when it re-creates the
     * fragment. onCreate reads them back from there.
     */
    public static Travel_Details_Video_Fragment newInstance(String videojson, String place_name, String post_name,
                                                            String pid, int search_by_int, String relation, String link_rewrite) {
        Travel_Details_Video_Fragment fragment = new Travel_Details_Video_Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("VIDEOJSON", videojson);
        bundle.putString("PLACE_NAME", place_name);
        bundle.putString("POST_NAME", post_name);
        bundle.putString("PID", pid);
        bundle.putInt("SEARCH_BY_INT", search_by_int);
        bundle.putString("RELATION", relation);
        bundle.putString("LINK_REWRITE", link_rewrite);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value falls back to "" when its key is missing.
        videojson = getArguments().getString("VIDEOJSON", "");
        place_name = getArguments().getString("PLACE_NAME", "");
        post_name = getArguments().getString("POST_NAME", "");
        pid = getArguments().getString("PID", "");
        relation = getArguments().getString("RELATION", "");
        link_rewrite = getArguments().getString("LINK_REWRITE", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.travel_details_video_frag, container, false);
        exoplayer = (PlayerView) rootView.findViewById(R.id.exoplayer);
        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
        ListView lv_video = (ListView) rootView.findViewById(R.id.lv_video);

        // The lists are fields that outlive the view, and onCreateView can run again for the same
        // fragment, so they are emptied first to avoid duplicate rows.
        video_ids.clear();
        urls.clear();
        titles.clear();
        descriptions.clear();
        // Parsing stops at the first element missing one of the four keys. Elements read before it
        // stay listed, and unparsable JSON leaves all four lists empty.
        try {
            JSONArray list = new JSONObject(videojson).getJSONObject("result").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject video = list.getJSONObject(i);
                video_ids.add(video.getString("video_id"));
                urls.add(video.getString("url"));
                titles.add(video.getString("title"));
                descriptions.add(video.getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is backed by titles, so list row i is video i.
        lv_video.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showVideo(position);
                // showVideo replaces mPlayer and leaves it paused, so playback must be requested
                // afterwards on the new instance.
                mPlayer.setPlayWhenReady(true);
                // A view is counted only for tapped videos, not for the first video loaded
                // automatically.
                new addView(video_ids.get(position)).execute();
            }
        });
        // With no videos, no player is created and mPlayer stays null, which releasePlayer and
        // onPause both allow for.
        if (!urls.isEmpty()) {
            showVideo(0);
        }
        return rootView;
    }

    /** Puts the video in the player, ready for the user to press play. */
    private void showVideo(int position) {
        txtTitle.setText(titles.get(position));
        txtDescription.setText(descriptions.get(position));
        // The old player is released before a new one is built, so at most one player exists at a
        // time.
        releasePlayer();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The track selector uses an adaptive factory that shares the bandwidth meter with the
        // data source below.
        mPlayer = ExoPlayerFactory.newSimpleInstance(getContext(),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)));
        exoplayer.setUseController(true);
        exoplayer.setPlayer(mPlayer);
        // The URL is played as a progressive stream through an ExtractorMediaSource. The two nulls
        // leave out the event handler and listener.
        mPlayer.prepare(new ExtractorMediaSource(Uri.parse(urls.get(position)),
                new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "MyAppName"), bandwidthMeter),
                new DefaultExtractorsFactory(), null, null));
        // The first video waits for the player's play control. Taps start playback themselves.
        mPlayer.setPlayWhenReady(false);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            // Set to null after release, so a second call does nothing.
            mPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            // Pauses without releasing the player, so coming back to the tab keeps the loaded
            // video and its position.
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released here because it is tied to the view that is being destroyed.
        releasePlayer();
    }

    /** Counts one view of the video: the place's video page, or the gallery's, with action=addView. */
    public class addView extends AsyncTask<String, String, String> {
        /**
         * The id is captured at tap time, so later taps cannot change which video this task
         * counts.
         */
        String video_id;

        public addView(String video_id) {
            this.video_id = video_id;
        }

        @Override
        protected String doInBackground(String... params) {
            String url;
            // relation defaults to "", which takes the gallery branch.
            if (relation.equals("parent")) {
                url = "https://tourportal.example/on/video/" + place_name + "/" + pid + "/@" + post_name + "/d-only";
            } else {
                url = "https://listings.example/on/gallery-video/" + pid + "/@" + link_rewrite + "/d-only";
            }
            // Only spaces are escaped. Example: place_name "Kuala Lumpur" becomes "Kuala%20Lumpur"
            // in the path.
            url = (url + "?action=addView&video_id=" + video_id).replace(" ", "%20");
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET");
                // getResponseCode is what sends the request and waits for the status. The reply
                // body is never read, since only the server-side count matters.
                System.out.println("\nSending 'GET' request to URL : " + url + " Response Code : " + con.getResponseCode());
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }
    }
}
