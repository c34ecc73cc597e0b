/*
 * Runs the review-posting steps for a place and shows its image galleries. GetReviewKey fetches
 * reviewKey and rtoken, then always starts GetRatingName, which fills model_ratings with the
 * id/name pairs for the category in search_by_int. AddPhotoNew uploads the chosen image files and
 * stores the returned reviewImg and thumbnailImg strings. Submit_Review appends those strings to
 * its POST body when they are non-empty. The tasks pass data only through the fragment's fields,
 * so reviewKey and rtoken must be set before an upload or submit runs. Image_Adapter shows the
 * selected image URIs, and PlaceInfoFolderAdapter gives each folder a horizontal
 * GalleryListPlaceInfoImageAdapter whose taps open a slider activity.
 */
package com.albeto.user.travelapp;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Travel overview fragment: background tasks that fetch rating names, request a review key,
 * upload photos and submit a review, plus the recycler adapters that show review images and
 * place-info galleries.
 */
public class Travel_Details_OverView_Updated_Fragment extends Fragment
{
    /**
     * Sent as tk when requesting the review key, and embedded in the rVal path of the submit
     * request.
     */
    String akey;
    /**
     * Filled by GetReviewKey and sent as the first multipart form field of every photo upload.
     */
    String rtoken;
    /**
     * Goes into the upload URL twice (filepath and target) and into the submit request's rVal.
     */
    String pid;
    /**
     * Passed as place_name to the slider activity when a gallery image is tapped.
     */
    String ctitle;

    /**
     * Must be non-null, since GetRatingName calls equals on it; only "zh" changes the request.
     */
    String language;

    int show;
    /**
     * Inserted into the rVal of both the rating-name and submit requests.
     */
    int search_by_int;

    ArrayList<String> place_info_owner = new ArrayList<>();

    ArrayList<Place_Info_Gallery_Model> place_info_gallery_models = new ArrayList<>();
    /**
     * Shown by Image_Adapter after a successful upload and cleared when the server reports an
     * upload failure.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<>();

    /**
     * Null until GetReviewKey parses a reply; string concatenation would then put the text "null"
     * into the upload and submit URLs.
     */
    String reviewKey;
    /**
     * An empty string means no uploaded photo; Submit_Review tests for exactly "" to decide
     * whether to add the image parameters.
     */
    String reviewImg = "";
    String thumbnailImg = "";

    ArrayList<Model_Rating> model_ratings = new ArrayList<>();

    int serverResponseCode = 0;

    /**
     * Always sent after a literal minus sign, so a value of 480 produces tz=-480.
     */
    int tzSend;

    /**
     * Holds the last line of the most recent upload reply, which AddPhotoNew parses as JSON.
     */
    String review_thumbnail;

    /**
     * These popup views are toggled by AddPhotoNew.onPostExecute, so they must be assigned before
     * an upload finishes.
     */
    RelativeLayout btnAddPhoto_reviewpopup;
    RelativeLayout btnChangePhoto_reviewpopup;
    RelativeLayout btnRemovePhoto_reviewpopup;
    RecyclerView rv_image_reviewpopup;

    /**
     * One rating category; GetRatingName fills id and name, and rate is not set there.
     */
    public class Model_Rating {
        String id;
        String name;
        String rate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }

    /**
     * Posts the review title, encoded content, rating fields and, when present, the uploaded image
     * strings; reviewKey must already be set.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        /**
         * Sent as the review_id query parameter of the submit URL.
         */
        String review_type = "1";
        String review_id;
        String thumbnail_image = "";
        String review_image = "";

        /**
         * Set only when the network call throws IOException; onPostExecute then shows the
         * connection alert.
         */
        boolean no_connection = false;

        String ratingType1;
        String ratingValue1;

        String title;

        String review_content;

        /**
         * ratingType1 and ratingValue1 are appended verbatim right after the content with no
         * separator added, so any '&name=' prefix has to come with them.
         */
        public Submit_Review(String title, String review_content,String ratingType1 ,String ratingValue1) {
            this.title = title;
            this.review_content = review_content;
            this.ratingType1 = ratingType1;
            this.ratingValue1 = ratingValue1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up for the whole request and is dismissed in onPostExecute on every
            // path.
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Encoding keeps characters such as & and = from splitting the form body; "A & B"
                // becomes "A+%26+B". If encoding throws, the raw text is sent.
                review_content = URLEncoder.encode(review_content, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String urlParameters;

            // When no photo was uploaded, or the upload reply did not parse, the image strings are
            // left out of the body.
            if (reviewImg.equals("")) {
                urlParameters = "title=" + title +
                        "&reviewContent=" + review_content
                        + ratingType1
                        + ratingValue1
                ;
            } else {
                urlParameters = "title=" + title +
                        "&reviewContent=" + review_content
                        + ratingType1
                        + ratingValue1
                        + reviewImg
                        + thumbnailImg;
            }
            // Content-Length is taken from the UTF-8 byte count rather than the character count,
            // so "é" counts as 2.
            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            // reviewKey and akey travel in the query string, and only the form fields go in the
            // body.
            String request =
                            "https://tourportal.example/component/review/review.php?rInf=mt_action_tp_ct_id_pf_tk_rk&rVal=update_post-review_6_" + search_by_int + "_" + pid + "_" + "t0409" + "_" + akey + "_" + reviewKey + "&review_id=" + review_type ;

            System.out.println(request);
            try {
                URL url = new URL(request);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                // setDoOutput must be called before getOutputStream, or the connection will not
                // accept a request body.
                conn.setDoOutput(true);
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(urlParameters);
                os.flush();
                os.close();

                // Reading the status sends the request; for a status of 400 or above,
                // getInputStream throws IOException, so such replies take the no_connection path.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + request);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                System.out.println(" review_id result " +response.toString());
                // Expects {"result":{"review_id":...}}; a missing key or a non-JSON reply is only
                // logged and leaves review_id null.
                try {
                    JSONObject object = new JSONObject(response.toString());
                    JSONObject result = object.getJSONObject("result");
                    review_id = result.getString("review_id");


                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();

            // A successful submit shows nothing here; only an IO failure produces an alert.
            if (no_connection) {
                connection_alert();
                return;
            }
        }
    }

    /**
     * Uploads image files in one multipart request and turns the server's last reply line into the
     * reviewImg and thumbnailImg strings.
     */
    public class AddPhotoNew extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        List<String> response;
        ArrayList<String> imageArray = new ArrayList<>();

        boolean no_connection = false;

        /**
         * The caller's list replaces the default empty list and is used directly.
         */
        public AddPhotoNew(ArrayList<String> imageArray) {
            this.imageArray = imageArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Both reviewKey and pid are embedded here, so GetReviewKey must have finished first.
            String myUrl = "https://cdn.example/uploads3/imgUpload.php?rq=upload&platform=travelw&rkey=" + reviewKey + "&utype=review&filepath=upload/" + pid + "/review&target=" + pid + "" + "&jquerylibraries=0";
            System.out.println(myUrl);
            try {
                /** Multipart Form Upload */
                MultipartUtility multipart = new MultipartUtility(myUrl, "UTF-8") ;
                multipart.addFormField("rtoken", rtoken);
                for(int i=0 ; i<imageArray.size(); i++) {
                    System.out.println(" IMAGE " +imageArray.get(i));
                    // Only "%20" is decoded, turning "/sdcard/My%20Pics/a.jpg" into "/sdcard/My
                    // Pics/a.jpg"; any other percent escape stays in the path.
                    String imageURI = imageArray.get(i).replace("%20", " ");
                    // Every file uses the same field name, fileUpload[], so they arrive together
                    // as one array.
                    multipart.addFilePart("fileUpload[]", new File(imageURI));
                }
                /** Get The Response */
                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);
                // Each line overwrites review_thumbnail, so only the last one is kept; an empty
                // reply leaves the earlier value.
                for (String line : response) {
                    System.out.println(line);
                    review_thumbnail = line;

                }

            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;
            }

            return ""+serverResponseCode;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The upload counts as failed only when the last reply line contains the server's
            // failure text; the toast then reports a size problem and the selection is dropped.
            if (no_connection) {
                connection_alert();
            } else {
                System.out.println(" kkk " + review_thumbnail);
                if(review_thumbnail.contains("Failed to upload Image(s)!")){
                    Toast.makeText(getActivity().getApplicationContext(), "Image size too big",
                            Toast.LENGTH_LONG).show();
                    selectedUriList.clear();
                }
                else {
                    btnRemovePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnChangePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnAddPhoto_reviewpopup.setVisibility(View.GONE);
                    rv_image_reviewpopup.setVisibility(View.VISIBLE);

                    // A new adapter is built on each success; it shows the user's local URIs, not
                    // the uploaded URLs.
                    rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                    rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                    // The reply must be a JSON object with reviewImg and thumbnailImg strings; if
                    // parsing fails, the previous values stay and Submit_Review may send without
                    // images.
                    try {
                        JSONObject object = new JSONObject(review_thumbnail);

                        reviewImg = object.getString("reviewImg");
                        thumbnailImg = object.getString("thumbnailImg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Dismissed after both outcomes, and after the connection alert is shown.
            pd.dismiss();
        }
    }

    /**
     * Shows the selected image URIs as a horizontal strip in the review popup.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder> {
        ArrayList<Uri> img_uri;
        Context c;

        public Image_Adapter(Context c, ArrayList<Uri> img_uri)
        {
            this.img_uri = img_uri;
            this.c = c;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cell = inflater.inflate(R.layout.cardview_review_image, null);
            ViewHolder context = new ViewHolder(cell);
            return context;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String a = img_uri.get(position).toString();

            // fit() scales to the measured view and centerInside keeps the whole image visible;
            // the progress animation shows while loading and the placeholder image on failure.
            Picasso.with(c).load(a)
                    .fit()
                    .centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.image_review);
        }

        @Override
        public int getItemCount() {
            return img_uri.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;

            public ViewHolder(View itemView) {
                super(itemView);
                image_review =  (ImageView) itemView.findViewById(R.id.image_review);
            }
        }

    }

    /**
     * Gets the reviewKey and rtoken that the upload and submit requests need; it shows no dialog
     * of its own.
     */
    public class GetReviewKey extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        String error;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args) {

            // akey authenticates this GET, and tzSend gets the same minus prefix as in the rating
            // request.
            String request = "https://tourportal.example/component/review/review.php?mt=review&isapp=1&tk=" + akey + "&tz=-"+tzSend;


            System.out.print(request);

            try {
                URL url2 = new URL(request);
                HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                conn2.setRequestMethod("GET");

                int responseCode2 = conn2.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + request);
                System.out.println("Response Code : " + responseCode2);

                BufferedReader in2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                String line2;
                StringBuilder response2 = new StringBuilder();

                while ((line2 = in2.readLine()) != null) {
                    response2.append(line2);
                }
                in2.close();

                try {
                    JSONObject object = new JSONObject(response2.toString());

                    // If either key is missing, the exception is only printed; reviewKey may be
                    // updated while rtoken keeps its old value.
                    reviewKey = object.getString("reviewKey");
                    rtoken = object.getString("rtoken");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection) {
                connection_alert();
            }

            // The rating request runs whether or not the key request succeeded, and it is started
            // from the UI thread as AsyncTask requires.
            new GetRatingName().execute();
        }
    }

    /**
     * Loads the rating categories for search_by_int into model_ratings, in Chinese when language
     * is "zh".
     */
    public class GetRatingName extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String lang;
            if(language.equals("zh")){
                lang = "&lang=3";
            }
            else {
                lang = "";
            }
            // Only "zh" appends lang=3; every other language sends no lang parameter.
            String request = "https://tourportal.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_" + search_by_int + "&tz=-"+tzSend+lang;
            System.out.print(request);

            try {
                URL url2 = new URL(request);
                HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                conn2.setRequestMethod("GET");

                int responseCode2 = conn2.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + request);
                System.out.println("Response Code : " + responseCode2);

                BufferedReader in2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                String line2;
                StringBuilder response2 = new StringBuilder();

                while ((line2 = in2.readLine()) != null) {
                    response2.append(line2);
                }
                in2.close();

                try {
                    // The reply must be a top-level JSON array of {id,name} objects. The list is
                    // cleared only after the array parses, so a non-array reply keeps the old
                    // ratings, while a bad element partway through leaves a partial list.
                    JSONArray array = new JSONArray(response2.toString());
                    model_ratings.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Model_Rating model_rating = new Model_Rating();
                        String rate_id = object.getString("id");
                        String rate_name = object.getString("name");

                        System.out.println("id " + rate_id + " " + rate_name);
                        model_rating.setId(rate_id);
                        model_rating.setName(rate_name);
                        model_ratings.add(model_rating);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
            }

            return null;
        }

        /**
         * On success nothing is shown; other code reads model_ratings when it needs the names.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert();
                return;
            }
        }
    }

    /**
     * One row per gallery folder, each holding its own horizontal list of that folder's images.
     */
    public class PlaceInfoFolderAdapter extends RecyclerView.Adapter<PlaceInfoFolderAdapter.PlaceInfoFolderViewHolder> {
        Context c;
        ArrayList<Place_Info_Gallery_Model> place_info_gallery_models;

        public PlaceInfoFolderAdapter(Context c, ArrayList<Place_Info_Gallery_Model> place_info_gallery_models) {
            this.c = c;
            this.place_info_gallery_models = place_info_gallery_models;
        }

        @Override
        public PlaceInfoFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View cell = inflater.inflate(R.layout.cardview_placeinfo_folders, parent, false);

            PlaceInfoFolderViewHolder placeInfoFolderViewHolder = new PlaceInfoFolderViewHolder(cell);

            return placeInfoFolderViewHolder;
        }

        @Override
        public void onBindViewHolder(final PlaceInfoFolderViewHolder holder, int position) {
            final Place_Info_Gallery_Model place_info_gallery_model = place_info_gallery_models.get(position);

            holder.txtTitleFolder.setText(place_info_gallery_model.getFolder_title());
            // A fresh inner adapter is made on every bind, so a recycled row never keeps another
            // folder's images.
            GalleryListPlaceInfoImageAdapter adapter = new GalleryListPlaceInfoImageAdapter(getActivity(), place_info_gallery_model.getImg(), place_info_gallery_model.getFolder_title());
            holder.rv_folder_placeinfo.setAdapter(adapter);
            holder.rv_folder_placeinfo.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        }

        @Override
        public int getItemCount() {
            return place_info_gallery_models.size();
        }

        public class PlaceInfoFolderViewHolder extends RecyclerView.ViewHolder {
            RecyclerView rv_folder_placeinfo;
            TextView txtTitleFolder;

            public PlaceInfoFolderViewHolder(View itemView) {
                super(itemView);
                rv_folder_placeinfo = (RecyclerView) itemView.findViewById(R.id.rv_folder_placeinfo);
                txtTitleFolder = (TextView) itemView.findViewById(R.id.txtTitleFolder);
            }
        }
    }

    /**
     * Its place_info_owner field hides the fragment field of the same name and holds only one
     * folder's image URLs.
     */
    public class GalleryListPlaceInfoImageAdapter extends RecyclerView.Adapter<GalleryListPlaceInfoImageAdapter.GalleryListPlaceInfoImageViewHolder> {
        Context c;
        ArrayList<String> place_info_owner;
        String folder_title;

        public GalleryListPlaceInfoImageAdapter(Context c, ArrayList<String> place_info_owner, String folder_title) {
            this.c = c;
            this.place_info_owner = place_info_owner;
            this.folder_title = folder_title;
        }

        @Override
        public GalleryListPlaceInfoImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View cell = inflater.inflate(R.layout.cardview_placeinfo_list_image, parent, false);

            GalleryListPlaceInfoImageViewHolder galleryListPlaceInfoImageViewHolder = new GalleryListPlaceInfoImageViewHolder(cell);
            return galleryListPlaceInfoImageViewHolder;
        }

        @Override
        public void onBindViewHolder(GalleryListPlaceInfoImageViewHolder holder, final int position) {
            Picasso.with(c).load(place_info_owner.get(position))
                    .fit()
                    .centerInside()
                    .error(R.drawable.no_image_placeholder_travel)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.image_review);

            // Binding replaces any earlier listener, so a recycled holder opens the item it was
            // last bound to.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    Intent intent = new Intent(getActivity(), SliderImage_Travel_Owner.class);
                    // The same URL list is sent as both full images and thumbnails.
                    intent.putStringArrayListExtra("image_url", place_info_owner);
                    intent.putStringArrayListExtra("thumbnail_url", place_info_owner);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", folder_title);
                    bundle.putString("place_name", ctitle);
                    // This is the index captured at bind time; the pos value passed to onItemClick
                    // is not used.
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return place_info_owner.size();
        }

        /**
         * A click on the whole cell forwards its current layout position to the listener set
         * during binding.
         */
        class GalleryListPlaceInfoImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image_review;

            ItemClickListener itemClickListener;

            public GalleryListPlaceInfoImageViewHolder(View itemView) {
                super(itemView);
                image_review =  (ImageView) itemView.findViewById(R.id.image_review);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

}
