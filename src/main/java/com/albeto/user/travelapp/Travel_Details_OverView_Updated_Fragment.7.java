/*
 * Fetches a profile's public post feed as JSON over HTTP, turns each post into a
 * Model_Popup_Photo, and shows those photos in a RecyclerView with shortened captions that expand
 * when tapped. InstaList downloads and parses on a background thread and appends into the
 * fragment's model_popup_photos list. On the main thread it then refreshes popupItemAdapter and
 * moves the last photo into second place. A second adapter lists Place_Info_Review images and
 * opens SliderImage_Travel_User with the fragment's image_slider, description_array and ctitle.
 * popupItemAdapter must exist before the task finishes, because onPostExecute calls it without a
 * check.
 */
package com.albeto.user.travelapp;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lists and adapters are kept as fields so the non-static inner task, adapters and click
 * listeners can all read and change the same state directly.
 */
public class Travel_Details_OverView_Updated_Fragment extends Fragment {
    /**
     * InstaList fills this list in post order, and onPostExecute then notifies popupItemAdapter.
     * That adapter shows the new photos only if it was built over this same list instance.
     */
    ArrayList<Model_Popup_Photo> model_popup_photos = new ArrayList<>();
    /**
     * InstaList.onPostExecute dereferences this with no null check, so it has to be assigned
     * before any InstaList runs to completion.
     */
    PopupItemAdapter popupItemAdapter;
    /**
     * Sent as the "title" extra when a review image is tapped; it is null until assigned.
     */
    String ctitle;

    /**
     * Review entries whose feature_img paths become the tile images in
     * PlaceInfoReviewImageAdapter.
     */
    ArrayList<Place_Info_Review> place_info_reviews = new ArrayList<>();

    /**
     * Sent as both the "image_url" and "thumbnail_url" extras, so the slider screen receives
     * identical full and thumbnail lists. The tapped tile's adapter position goes with it as the
     * start index.
     */
    ArrayList<String> image_slider = new ArrayList<>();
    /**
     * Sent unchanged as the "description_array" extra, alongside image_slider.
     */
    ArrayList<String> description_array = new ArrayList<>();

    /**
     * Runs one GET for the URL given to the constructor. doInBackground ignores its varargs and
     * always returns null, so results reach the UI only through model_popup_photos.
     */
    public class InstaList extends AsyncTask<String, String, String> {

        /**
         * The full request URL, fixed at construction; each instance fetches exactly one URL.
         */
        String urlinsta;

        /**
         * Read in onPostExecute to choose between connection_alert() and refreshing the photo
         * list.
         */
        boolean no_connection = false;

        ProgressDialog pd;
        int product_count;

        public InstaList(String urlinsta) {
            this.urlinsta = urlinsta;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the whole body line by line, drops bodies shorter than 30 characters, and parses
         * the rest. Any IOException is only logged, and the method still returns null.
         */
        @Override
        protected String doInBackground(String... params) {
            String url_for_print = urlinsta;

            System.out.print(url_for_print);
            try {
                URL url = new URL(urlinsta);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");

                // getResponseCode sends the request. The code is only printed; an error status
                // shows up later as an IOException from getInputStream.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url_for_print);
                System.out.println("Response Code : " + responseCode);

                // Decodes the body with the platform default charset.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine strips line breaks, so the joined body has no newlines; JSON parsing
                // does not need them.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());

                // A body under 30 characters is treated as no data. The method returns before
                // parsing and leaves the list as it was.
                if (response.toString().length() < 30) {
                    return null;
                }

                // Reads the profile's user name, picture and the timeline posts with their captions
                try {
                    JSONObject mainJObject = new JSONObject(response.toString());
                    // Expects graphql.user at the top level. A missing key throws JSONException,
                    // and then no posts are added.
                    JSONObject uniObject = mainJObject.getJSONObject("graphql").getJSONObject("user");
                    String user_name = uniObject.getString("username");
                    String profile_url = uniObject.getString("profile_pic_url_hd");
                    System.out.println(" USERNAME " + user_name);

                    // Each edge's node is one post, and photos are appended in the order the array
                    // lists them.
                    final JSONArray placesArray = uniObject.getJSONObject("edge_owner_to_timeline_media").getJSONArray("edges");
                    for (int i = 0; i < placesArray.length(); i++) {
                        JSONObject place = placesArray.getJSONObject(i).getJSONObject("node");
                        String display_url = place.getString("display_url");
                        JSONObject dimentions = place.getJSONObject("dimensions");
                        int height = dimentions.getInt("height");
                        int width = dimentions.getInt("width");

                        // Starts empty so a post without caption edges gets "" rather than null,
                        // which onBindViewHolder relies on when it calls length().
                        String caption = "";
                        final JSONArray node_captionArray = place.getJSONObject("edge_media_to_caption").getJSONArray("edges");
                        // When several caption edges exist, the loop overwrites caption, so only
                        // the last edge's text is kept; for example, edges "a" then "b" give "b".
                        for (int k = 0; k < node_captionArray.length(); k++) {

                            JSONObject nodeC = node_captionArray.getJSONObject(k).getJSONObject("node");
                            caption = nodeC.getString("text");
                        }

                        // Each post is added as soon as it is built, so a JSONException on a later
                        // post keeps the earlier ones in the list.
                        Model_Popup_Photo model_popup_photo = new Model_Popup_Photo();
                        model_popup_photo.setUrl(display_url);
                        model_popup_photo.setUrl_img_user(profile_url);

                        // The from tag decides the name label in onBindViewHolder. Only "shop"
                        // gets the "'s Photo" suffix, so these entries show the bare user name.
                        model_popup_photo.setFrom("instagram");
                        model_popup_photo.setTitle(user_name);
                        model_popup_photo.setCaption(caption);
                        model_popup_photos.add(model_popup_photo);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the main thread after doInBackground: it either raises the connection alert
            // or refreshes and reorders the photo list.
            if (no_connection) {
                connection_alert();
            } else {

                // Makes the adapter rebind every visible card from its list.
                popupItemAdapter.notifyDataSetChanged();

                // With at least two photos, swaps the second and the last entry; for example,
                // [a,b,c,d,e] becomes [a,e,c,d,b]. With zero or one photo nothing moves.
                if (model_popup_photos.size() > 1)
                    Collections.swap(model_popup_photos, 1, model_popup_photos.size() - 1);

            }

        }
    }

    /**
     * Binds Model_Popup_Photo items to cardview_popup_image cards. Each card shows the main
     * picture, a user avatar, a name label, and a caption that starts shortened and toggles to
     * full text on tap.
     */
    public class PopupItemAdapter extends RecyclerView.Adapter<PopupItemAdapter.PopupItemViewHolder> {

        Context c;
        /**
         * The adapter keeps the list reference it was given, so items appended by other code
         * appear after a notify call.
         */
        ArrayList<Model_Popup_Photo> model_popup_photos;

        public PopupItemAdapter(Context c, ArrayList<Model_Popup_Photo> model_popup_photos) {
            this.c = c;
            this.model_popup_photos = model_popup_photos;
        }

        @Override
        public PopupItemAdapter.PopupItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_popup_image, parent, false);

            return new PopupItemAdapter.PopupItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final PopupItemAdapter.PopupItemViewHolder holder, int position) {
            final Model_Popup_Photo model_popup_photo = model_popup_photos.get(position);

            String caption_added = model_popup_photo.getCaption();

            // Shortens the caption to a couple of lines with a "View More" link; tapping toggles the full text
            System.out.println("bbbb " + caption_added);
            // Caption length picks the branch: under 40, over 40, or exactly 40. Exactly 40 falls
            // to the final else and is shown whole, capped at two lines.
            if (caption_added.length() < 40) {

                // Captions of 31 to 39 characters are cut to 30 here, with no link; a 35-character
                // caption shows its first 30.
                if (caption_added.length() > 30) {

                    caption_added = caption_added.substring(0, 30);
                    holder.txt_caption.setText(caption_added);

                } else
                    holder.txt_caption.setText(caption_added);

                System.out.println("bbbb a" + model_popup_photo.getCaption());
                // If the text still wraps past two lines, the caption is rebuilt from its
                // newline-separated parts instead of from its length.
                if (holder.txt_caption.getLineCount() > 2) {
                    String caption_ins = model_popup_photo.getCaption();
                    String[] caption_ins_split = caption_ins.split("\n");

                    System.out.println("bbbb b" + model_popup_photo.getCaption());
                    // With three or more parts, the first two are joined with no separator;
                    // "Sun\nSea\nSand" becomes "SunSea".
                    if (caption_ins_split.length > 2) {
                        caption_added = caption_ins_split[0] + caption_ins_split[1];
                        holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                        System.out.println("bbbb c");
                        // If the two joined parts still wrap past two lines, only the first part
                        // is kept, cut to 60 characters.
                        if (holder.txt_caption.getLineCount() > 2) {
                            caption_added = caption_ins_split[0];

                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("bbbb d" + model_popup_photo.getCaption());
                        }
                        // If the result fits on one line while the caption has three or more
                        // parts, the text goes back to the first two parts joined, capped at 60
                        // characters.
                        if (holder.txt_caption.getLineCount() == 1 && caption_ins_split.length > 2) {
                            caption_added = caption_ins_split[0] + caption_ins_split[1];

                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("bbbb e" + model_popup_photo.getCaption());
                        }
                    } else {
                        // With two or fewer parts, the text chosen so far is capped at 60
                        // characters before the link is added below.
                        if (caption_added.length() > 60) {

                            caption_added = caption_added.substring(0, 60);

                        }
                        System.out.println("bbbb f" + caption_added);
                    }
                    // Whatever text was chosen above, this final setText ends with the "View More"
                    // link in this branch.
                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                }
            } else if (caption_added.length() > 40) {
                // Captions over 40 characters always get the link. Above 60 they are cut, so a
                // 75-character caption shows characters 0 to 59 plus "View More".
                if (caption_added.length() > 60) {

                    caption_added = caption_added.substring(0, 60);
                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                } else
                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                System.out.println("bbbb g" + model_popup_photo.getCaption());
                // Runs the same line-based fallback as the short branch when the cut text plus
                // link still wraps past two lines.
                if (holder.txt_caption.getLineCount() > 2) {
                    String caption_ins = model_popup_photo.getCaption();
                    String[] caption_ins_split = caption_ins.split("\n");


                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                    System.out.println("bbbb h" + model_popup_photo.getCaption());
                    if (caption_ins_split.length > 2) {
                        caption_added = caption_ins_split[0] + caption_ins_split[1];
                        holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                        System.out.println("bbbb i" + model_popup_photo.getCaption());
                        // Keeps only the first part, up to 60 characters, when the first two parts
                        // joined still take more than two lines.
                        if (holder.txt_caption.getLineCount() > 2) {
                            caption_added = caption_ins_split[0];

                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("bbbb j" + model_popup_photo.getCaption());
                            if (holder.txt_caption.getLineCount() > 2) {
                                caption_added = caption_ins_split[0];

                                if (caption_added.length() > 60) {

                                    caption_added = caption_added.substring(0, 60);
                                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                } else
                                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                System.out.println("bbbb k" + model_popup_photo.getCaption());
                            }
                        }
                        if (holder.txt_caption.getLineCount() == 1 && caption_ins_split.length > 2) {
                            caption_added = caption_ins_split[0] + caption_ins_split[1];

                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("bbbb l" + model_popup_photo.getCaption());
                        }
                    } else {
                        // With two or fewer parts, the 60-character cut made above stays, and the
                        // link is added again below.
                        if (caption_added.length() > 60) {

                            caption_added = caption_added.substring(0, 60);

                        }
                        System.out.println("bbbb m" + caption_added);
                    }

                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                }
            } else {
                // Reached only for a caption of exactly 40 characters: shown unchanged, with no
                // link, on at most two lines.
                holder.txt_caption.setText(caption_added);
                holder.txt_caption.setMaxLines(2);
            }

            // The toggle state lives in the holder, so it follows the recycled card view rather
            // than the data item.
            holder.txt_caption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding shows the full caption with no link, allows up to 100 lines, and
                    // stretches the view's height to fill its parent.
                    if (!holder.clicked_text) {
                        holder.txt_caption.setMaxLines(100);
                        holder.txt_caption.setText(model_popup_photo.getCaption());
                        holder.clicked_text = true;

                        ViewGroup.LayoutParams params = holder.txt_caption.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                        holder.txt_caption.setLayoutParams(params);
                    } else if (holder.clicked_text) {
                        // Collapsing rebuilds the short caption with the same length and
                        // line-count rules as binding, then sets the height back to WRAP_CONTENT.
                        holder.clicked_text = false;

                        String caption_added = model_popup_photo.getCaption();

                        // Unlike binding, short captions here are not first cut to 30 characters,
                        // so a 35-character caption collapses to its full text.
                        if (caption_added.length() < 40) {
                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(caption_added);

                            } else
                                holder.txt_caption.setText(caption_added);

                            System.out.println("eeee a" + model_popup_photo.getCaption());
                            if (holder.txt_caption.getLineCount() > 2) {
                                String caption_ins = model_popup_photo.getCaption();
                                String[] caption_ins_split = caption_ins.split("\n");

                                System.out.println("eeee b" + model_popup_photo.getCaption());
                                if (caption_ins_split.length > 2) {
                                    caption_added = caption_ins_split[0] + caption_ins_split[1];
                                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                                    System.out.println("eeee c");
                                    if (holder.txt_caption.getLineCount() > 2) {
                                        caption_added = caption_ins_split[0];

                                        if (caption_added.length() > 60) {

                                            caption_added = caption_added.substring(0, 60);
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        } else
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        System.out.println("eeee d" + model_popup_photo.getCaption());
                                    }
                                    if (holder.txt_caption.getLineCount() == 1 && caption_ins_split.length > 2) {
                                        caption_added = caption_ins_split[0] + caption_ins_split[1];

                                        if (caption_added.length() > 60) {

                                            caption_added = caption_added.substring(0, 60);
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        } else
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        System.out.println("eeee e" + model_popup_photo.getCaption());
                                    }
                                } else {
                                    if (caption_added.length() > 60) {

                                        caption_added = caption_added.substring(0, 60);

                                    }
                                    System.out.println("eeee f" + model_popup_photo.getCaption());
                                }
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                            }
                        } else if (caption_added.length() > 40) {
                            if (caption_added.length() > 60) {

                                caption_added = caption_added.substring(0, 60);
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            } else
                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                            System.out.println("eeee g" + model_popup_photo.getCaption());
                            if (holder.txt_caption.getLineCount() > 2) {
                                String caption_ins = model_popup_photo.getCaption();
                                String[] caption_ins_split = caption_ins.split("\n");


                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                                System.out.println("eeee h" + model_popup_photo.getCaption());
                                if (caption_ins_split.length > 2) {
                                    caption_added = caption_ins_split[0] + caption_ins_split[1];
                                    holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                                    System.out.println("eeee i" + model_popup_photo.getCaption());
                                    if (holder.txt_caption.getLineCount() > 2) {
                                        caption_added = caption_ins_split[0];

                                        if (caption_added.length() > 60) {

                                            caption_added = caption_added.substring(0, 60);
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        } else
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        System.out.println("eeee j" + model_popup_photo.getCaption());
                                        if (holder.txt_caption.getLineCount() > 2) {
                                            caption_added = caption_ins_split[0];

                                            if (caption_added.length() > 60) {

                                                caption_added = caption_added.substring(0, 60);
                                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                            } else
                                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                            System.out.println("eeee k" + model_popup_photo.getCaption());
                                        }
                                    }
                                    if (holder.txt_caption.getLineCount() == 1 && caption_ins_split.length > 2) {
                                        caption_added = caption_ins_split[0] + caption_ins_split[1];

                                        if (caption_added.length() > 60) {

                                            caption_added = caption_added.substring(0, 60);
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        } else
                                            holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));

                                        System.out.println("eeee l" + model_popup_photo.getCaption());
                                    }
                                } else {
                                    if (caption_added.length() > 60) {

                                        caption_added = caption_added.substring(0, 60);

                                    }
                                    System.out.println("eeee m" + model_popup_photo.getCaption());
                                }

                                holder.txt_caption.setText(Html.fromHtml(caption_added + "     <font color='white'> <u>View More</u></font>"));
                            }
                        }

                        // Restores content-sized height after the expanded state's MATCH_PARENT.
                        ViewGroup.LayoutParams params = holder.txt_caption.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.txt_caption.setLayoutParams(params);
                    }
                }
            });

            // fit() sizes the download to the ImageView's measured bounds. The progress drawable
            // shows while loading, and the no-image drawable shows on failure.
            Picasso.with(c).load(model_popup_photo.getUrl()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).
                    placeholder(R.drawable.progress_animation).into(holder.img_display);

            // getFrom() must be non-null here. Entries built by InstaList carry a different tag,
            // so they take the else branch and show only the title.
            if (model_popup_photo.getFrom().equals("shop")) {
                holder.txt_username.setText(model_popup_photo.getTitle() + "'s Photo");
                holder.img_user.setVisibility(View.VISIBLE);
                Picasso.with(c).load(model_popup_photo.getUrl_img_user()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).
                        placeholder(R.drawable.progress_animation).into(holder.img_user);
            } else {
                holder.txt_username.setText(model_popup_photo.getTitle());
                holder.img_user.setVisibility(View.VISIBLE);
                Picasso.with(c).load(model_popup_photo.getUrl_img_user()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).
                        placeholder(R.drawable.progress_animation).into(holder.img_user);
            }

        }

        @Override
        public int getItemCount() {
            return model_popup_photos.size();
        }

        /**
         * Holds the card's views, looked up once per inflated card so rebinding avoids repeated
         * findViewById calls.
         */
        class PopupItemViewHolder extends RecyclerView.ViewHolder {
            TextView txt_username, txt_caption, txt_captionLong;
            ImageView img_display;
            CircularImageView img_user;
            /**
             * Starts false for each new holder and is flipped only by the caption click listener.
             */
            Boolean clicked_text;

            public PopupItemViewHolder(View itemView) {
                super(itemView);

                txt_username = itemView.findViewById(R.id.txt_username);
                txt_caption = itemView.findViewById(R.id.txt_caption);
                img_display = itemView.findViewById(R.id.img_display);
                img_user = itemView.findViewById(R.id.img_user);

                clicked_text = false;
            }
        }
    }

    /**
     * Shows each Place_Info_Review's feature image as a tile. Tapping any tile opens the slider
     * over the fragment's image_slider list at that tile's position.
     */
    public class PlaceInfoReviewImageAdapter extends RecyclerView.Adapter<PlaceInfoReviewImageAdapter.PlaceInfoReviewImageViewHolder> {
        Context c;
        ArrayList<Place_Info_Review> place_info_reviews;

        public PlaceInfoReviewImageAdapter(Context c, ArrayList<Place_Info_Review> place_info_reviews) {
            this.c = c;
            this.place_info_reviews = place_info_reviews;
        }

        @Override
        public PlaceInfoReviewImageAdapter.PlaceInfoReviewImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_placeinfo_list_image, parent, false);

            return new PlaceInfoReviewImageAdapter.PlaceInfoReviewImageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PlaceInfoReviewImageAdapter.PlaceInfoReviewImageViewHolder holder, final int position) {
            // position indexes this adapter's own list, which sets both the tile image and the
            // start index sent on tap.
            final Place_Info_Review place_info_review = place_info_reviews.get(position);

            // The image address is a fixed host prefix plus getFeature_img(), so feature_img is
            // expected to hold a path relative to that host.
            Picasso.with(getActivity()).load("https://storage.example" + place_info_review.getFeature_img()).fit().centerInside().error(R.drawable.no_image_placeholder_travel).
                    placeholder(R.drawable.progress_animation).into(holder.image_review);

            // Lets the ImageView adjust its bounds to keep the loaded image's aspect ratio.
            holder.image_review.setAdjustViewBounds(true);

            holder.image_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses getActivity() as the context, so the fragment must be attached when the
                    // tile is tapped.
                    Intent in = new Intent(getActivity(), SliderImage_Travel_User.class);
                    // The slider receives the fragment-level lists, not this adapter's review
                    // list, so a tile opens the matching slide only when both lists are in the
                    // same order.
                    in.putStringArrayListExtra("image_url", image_slider);
                    in.putStringArrayListExtra("thumbnail_url", image_slider);
                    in.putStringArrayListExtra("description_array", description_array);

                    Bundle b = new Bundle();
                    b.putString("title", ctitle);
                    // "date" is always sent as the string "0".
                    b.putString("date", "0");
                    // The adapter position captured when this view was bound; it becomes the
                    // slider's start index.
                    b.putInt("position", position);
                    in.putExtras(b);
                    startActivity(in);
                }
            });

        }

        @Override
        public int getItemCount() {
            return place_info_reviews.size();
        }

        class PlaceInfoReviewImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;

            public PlaceInfoReviewImageViewHolder(View v1) {
                super(v1);

                image_review = v1.findViewById(R.id.image_review);
            }
        }
    }

    /**
     * Holds one popup photo: picture URL, avatar URL, display title, caption text, and the source
     * tag the adapter reads.
     */
    public class Model_Popup_Photo {

        /**
         * All fields start null. The adapter calls length() on caption and equals() on from, so
         * entries need both set before binding.
         */
        String url, url_img_user, title, caption, from;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getUrl_img_user() {
            return url_img_user;
        }

        public void setUrl_img_user(String url_img_user) {
            this.url_img_user = url_img_user;
        }
    }

    /**
     * One review entry; the image adapter reads only feature_img from it.
     */
    public class Place_Info_Review {

        String feature_img, name, description;
        int width, height;

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Groups one folder's title, name and cover image with lists of image, name and caption
     * strings. The setters store the given lists by reference, so later changes to them show
     * through the getters.
     */
    public class Place_Info_Gallery_Model {

        String folder_title, folder_name, folder_img;
        /**
         * The three lists start null until their setters are called.
         */
        ArrayList<String> img, name, caption;

        public String getFolder_title() {
            return folder_title;
        }

        public void setFolder_title(String folder_title) {
            this.folder_title = folder_title;
        }

        public String getFolder_name() {
            return folder_name;
        }

        public void setFolder_name(String folder_name) {
            this.folder_name = folder_name;
        }

        public String getFolder_img() {
            return folder_img;
        }

        public void setFolder_img(String folder_img) {
            this.folder_img = folder_img;
        }

        public ArrayList<String> getImg() {
            return img;
        }

        public void setImg(ArrayList<String> img) {
            this.img = img;
        }

        public ArrayList<String> getName() {
            return name;
        }

        public void setName(ArrayList<String> name) {
            this.name = name;
        }

        public ArrayList<String> getCaption() {
            return caption;
        }

        public void setCaption(ArrayList<String> caption) {
            this.caption = caption;
        }
    }
}
