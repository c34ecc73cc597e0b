/*
 * Runs a bottom-sheet review dialog and a full-screen static-map dialog inside a fragment, with
 * helpers for photos, progress dialogs and a no-connection alert. The review dialog and
 * Rating_Bar_Adapter share the model_ratings list: the adapter writes each new score into it, and
 * the submit handler reads it to build the query fragments passed to Submit_Review. Photos picked
 * in AlbumSelectActivity come back through onActivityResult, are downscaled by saveBitmapToFile,
 * recorded in selectedUriList and handed to AddPhotoNew. The color strings, location fields,
 * resources_language and model_ratings must be filled before either dialog opens.
 */
package com.albeto.user.travelapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.orhanobut.dialogplus.DialogPlus;
import com.squareup.picasso.Picasso;

import in.myinnos.awesomeimagepicker.activities.AlbumSelectActivity;
import in.myinnos.awesomeimagepicker.models.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class Travel_Details_OverView_Updated_Fragment extends Fragment {

    View review_popup;
    TextView txtBigTitle_reviewpopup;
    RelativeLayout title_layout_reviewpopup, btnChangePhoto_reviewpopup, btnRemovePhoto_reviewpopup;
    RelativeLayout btnAddPhoto_reviewpopup;
    RecyclerView rv_rating_reviewpopup, rv_image_reviewpopup;
    Button btnSubmit_reviewpopup;

    EditText etTitle_reviewpopup, etReview_reviewpopup;

    /**
     * map_view_dialog joins the street, city, state and country with ", " for the address line,
     * and puts the two coordinate strings into the map URL exactly as stored.
     */
    String ctitle, cstreet, ccity, cstate, ccountry, gps_latitude, gps_longtitude;

    /**
     * Color strings go straight to Color.parseColor, so each must be in a form it accepts, such as
     * "#RRGGBB", or opening the review dialog throws.
     */
    String toolbar_color, secondary_color, button_color;
    Resources resources_language;
    int show;
    /**
     * The same list object is handed to Rating_Bar_Adapter, so scores the adapter stores are what
     * the submit handler later reads; a rate of "0" marks a category as not yet rated.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();


    /**
     * Builds and shows the review dialog, resets all category scores, and wires the submit, add,
     * change and remove photo buttons; the view fields are reassigned on every call, so handlers
     * always act on the latest dialog.
     */
    private void review_dialog_popup() {

        review_popup = getActivity().getLayoutInflater().inflate(R.layout.popup_write_review, null);

        txtBigTitle_reviewpopup =  review_popup.findViewById(R.id.txtBigTitle);
        title_layout_reviewpopup = review_popup.findViewById(R.id.title_layout);
        btnSubmit_reviewpopup =  review_popup.findViewById(R.id.btnSubmit);

        btnChangePhoto_reviewpopup =  review_popup.findViewById(R.id.btnChangePhoto);
        btnRemovePhoto_reviewpopup =  review_popup.findViewById(R.id.btnRemovePhoto);
        btnAddPhoto_reviewpopup =  review_popup.findViewById(R.id.btnAddPhoto);
        rv_rating_reviewpopup =  review_popup.findViewById(R.id.rv_rating);
        rv_image_reviewpopup =  review_popup.findViewById(R.id.rv_image);
        etTitle_reviewpopup = review_popup.findViewById(R.id.etTitle);
        etReview_reviewpopup = review_popup.findViewById(R.id.etReview);

        final DialogPlus review_dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(review_popup))
                .setGravity(Gravity.BOTTOM)
                .create();
        review_dialog.show();

        // The dialog opens with only the add-photo button visible.
        btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
        btnChangePhoto_reviewpopup.setVisibility(View.GONE);

        txtBigTitle_reviewpopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_reviewpopup.setText(resources_language.getString(R.string.travel_details_write_review));

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setShape(GradientDrawable.RECTANGLE);
        // Eight values are x/y radius pairs for the four corners: all zero keeps the title bar
        // square, while all 10 rounds every corner of the submit button.
        gd3.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd3.setColor(Color.parseColor(toolbar_color));
        title_layout_reviewpopup.setBackgroundDrawable(gd3);

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setShape(GradientDrawable.RECTANGLE);
        gd4.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd4.setColor(Color.parseColor(secondary_color));
        btnSubmit_reviewpopup.setBackgroundDrawable(gd4);
        btnSubmit_reviewpopup.setTextColor(Color.parseColor(button_color));

        // Every category goes back to "0" so scores from an earlier opening do not carry over and
        // the submit check demands fresh ratings.
        for (int i = 0; i < model_ratings.size(); i++) {
            Model_Rating model_rating = model_ratings.get(i);
            model_rating.setRate("0");
            model_ratings.set(i, model_rating);
        }

        rv_rating_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_rating_reviewpopup.setAdapter(new Rating_Bar_Adapter(getActivity(), model_ratings));

        btnSubmit_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = etTitle_reviewpopup.getText().toString();
                String review = etReview_reviewpopup.getText().toString();
                String rating_type = "";
                String rating_value = "";

                // If any category is still "0", both strings are emptied and the loop stops, so
                // one unrated category blocks the whole submission; an empty list also leaves them
                // empty.
                for(int i = 0; i < model_ratings.size(); i++){
                    Model_Rating model_rating = model_ratings.get(i);
                    System.out.println("checkinggg " +model_rating.getRate());
                    if(model_rating.getRate().equals("0")){
                        rating_type = "";
                        rating_value = "";
                        break;
                    }else{
                        // Each pair is prepended, so ids A then B with scores 60 and 80 give
                        // "&ratingType[]=B&ratingType[]=A" and
                        // "&ratingValue[]=80&ratingValue[]=60", keeping type and value in matching
                        // order.
                        rating_type = "&ratingType[]=" + model_rating.getId() + rating_type;
                        rating_value = "&ratingValue[]=" + model_rating.getRate()+ rating_value;
                    }
                }

                // The title and review check runs first, so a review missing text reports that
                // even when ratings are also missing.
                if(title.equals("") || review.equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "This review need both title and your review to proceed", Toast.LENGTH_LONG).show();
                }else if(rating_value.equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), "Please rate", Toast.LENGTH_LONG).show();
                }else {
                    // The dialog closes only after a valid submission; on either error it stays
                    // open with the user's input.
                    new Submit_Review(title, review, rating_type, rating_value).execute();
                    review_dialog.dismiss();
                }
            }
        });

        btnAddPhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Below Android M storage permission is granted at install time, so the picker
                // opens directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                    //set limit on number of images that can be selected
                    intent.putExtra("limit", 5);
                    startActivityForResult(intent, 2000);
                } else {
                    if (Helper.checkPermissionForExternalStorage(getActivity())) {
                        Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                        //set limit on number of images that can be selected
                        intent.putExtra("limit", 5);
                        startActivityForResult(intent, 2000);
                    } else {
                        // When permission is missing, this tap only requests it; the picker is not
                        // started, so the user must tap again after granting.
                        Helper.requestStoragePermission(getActivity(), 4000);
                    }
                }
            }
        });

        btnChangePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
                //set limit on number of images that can be selected
                intent.putExtra("limit", 9);
                startActivityForResult(intent, 2000);
            }
        });

        btnRemovePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the list and rebinding the horizontal image list to it empties the
                // preview, and reviewImg goes back to "".
                selectedUriList.clear();
                btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
                btnChangePhoto_reviewpopup.setVisibility(View.GONE);
                btnAddPhoto_reviewpopup.setVisibility(View.VISIBLE);

                rv_image_reviewpopup.setVisibility(View.VISIBLE);
                rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                reviewImg = "";
            }
        });
    }

    /**
     * One rating category: id and name describe it, and rate holds "0" when unrated or the 0–100
     * score string set through the adapter.
     */
    public class Model_Rating {
        String id, name, rate;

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
     * Shows one rating bar per category and stores each change back into the list it was given.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder> {
        ArrayList<Model_Rating> model_ratings;
        Context c;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title_rating1;
            MaterialRatingBar ratingBar1;

            public ViewHolder(View v) {
                super(v);
                title_rating1 = (TextView) v.findViewById(R.id.title_rating1);
                ratingBar1 = (MaterialRatingBar) v.findViewById(R.id.ratingBar1);
            }
        }

        public Rating_Bar_Adapter(Context c, ArrayList<Model_Rating> model_ratings) {
            this.model_ratings = model_ratings;
            this.c = c;
        }

        @Override
        public Rating_Bar_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the row's layout parameters come from the
            // RecyclerView rather than the layout file.
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.cardview_review_rating, null);
            Rating_Bar_Adapter.ViewHolder viewHolder = new Rating_Bar_Adapter.ViewHolder(itemView);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final Rating_Bar_Adapter.ViewHolder holder, final int position) {

            final Model_Rating model_rating_adapter = model_ratings.get(position);
            holder.title_rating1.setText(model_rating_adapter.getName());

            // position and model_rating_adapter are captured as final, so each listener always
            // updates the slot it was bound to.
            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    // Stars are scaled by 20 and rounded, so 3.5 stars become 70 and 0 stars
                    // become 0, which the submit check then treats as unrated.
                    Float rateScale = holder.ratingBar1.getRating();
                    rateScale *= 20;
                    int rateScaleInt = Math.round(rateScale);
                    int position_id = position;
                    String name_rating = (model_rating_adapter.getName());
                    String id_rating = (model_rating_adapter.getId());
                    String rate_rating = "" + rateScaleInt;
                    UpdateRating(name_rating, id_rating, rate_rating, position_id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        /**
         * Replaces the list entry with a new Model_Rating carrying the same name and id and the
         * new rate; since the list is shared with the fragment, the submit handler sees the
         * change.
         */
        public void UpdateRating(String nameparam, String idparam, String rateparam, int posparam) {

            Model_Rating model_rating = new Model_Rating();
            model_rating.setName(nameparam);
            model_rating.setId(idparam);
            model_rating.setRate(rateparam);

            model_ratings.set(posparam, model_rating);


            System.out.println(" ratinnnggg tukarr for " + model_ratings.get(posparam).getName()+"  "+model_ratings.get(posparam).getRate());
        }

    }

    // CHOOSE PIC ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    ArrayList<Uri> selectedUriList = new ArrayList<>();
    /**
     * Holds an encoded review image; the remove-photo handler resets it to "".
     */
    String reviewImg = "";

    /**
     * Only the picker request code is handled; any other code, a cancelled pick or missing data
     * leaves the current selection untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2000:
                //The array list has the image paths of the selected images
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<Image> images = data.getParcelableArrayListExtra("images");

                    ArrayList<String> get_paths = new ArrayList<>();
                    get_paths.clear();
                    // The previous selection is discarded, so each pick replaces rather than
                    // appends to the photos.
                    selectedUriList.clear();

                    for (int i = 0; i < images.size(); i++) {

                        Uri new_photo_uri;
                        Uri old_photo_uri;

                        // Both branches make the same downscaled copy; the second first asks for
                        // write permission when it is missing.
                        if (images.get(i).path.contains("emulated")) {
                            new_photo_uri = Uri.fromFile(saveBitmapToFile(new File(images.get(i).path), i));
                            old_photo_uri = Uri.fromFile(new File(images.get(i).path));
                        } else {

                            // The permission request is asynchronous, so the copy below is
                            // attempted at once, before the user answers.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        23);
                            }
                            new_photo_uri = Uri.fromFile(saveBitmapToFile(new File(images.get(i).path), i));
                            old_photo_uri = Uri.fromFile(new File(images.get(i).path));
                        }

                        System.out.println("newwwwwwwww " + new_photo_uri + " old " + old_photo_uri);

                        get_paths.add(new_photo_uri.toString().substring(8));
                        selectedUriList.add(new_photo_uri);
                    }
                    // AddPhotoNew receives the paths of the downscaled copies, not the originals.
                    new AddPhotoNew(get_paths).execute();

                }
                break;
        }
    }

    /**
     * Decodes the image twice, first for its size and then subsampled, writes a JPEG copy under
     * saved_images in external storage, and returns that file, or null if any step throws.
     */
    public File saveBitmapToFile(File file, int position) {
        try {

            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // allocates no bitmap, which is why the stream is opened again for the real decode.
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // The scale doubles while both halved sides stay at least 75: for 4000 by 3000 it goes
            // 2, 4, 8, 16, 32 and stops, since 4000/32/2 is 62, giving about 125 by 93 pixels.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = null;
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // write the downsized copy to a new file under saved_images
            String fileLoc = Environment.getExternalStorageDirectory().getAbsolutePath();
            File directory = new File(fileLoc + "/saved_images");
            directory.mkdirs();
            // A timestamp to the second plus the image's position in the batch keeps names in one
            // pick distinct.
            String name = "IPAOIMG_" + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(new Date()) + "_" + position + ".jpg";
            File file2 = new File(directory, name);
            FileOutputStream fOut = new FileOutputStream(file2);
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();

            return file2;
        } catch (Exception e) {
            // Any failure, such as an unreadable file or a missing storage directory, makes the
            // method return null instead of throwing.
            return null;
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns it as Base64 text; DEFAULT mode
     * wraps the output into lines.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();

        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Opens a cancelable dialog showing the place name, the joined address and a static map image
     * centered on the stored coordinates; the exit button closes it.
     */
    private void map_view_dialog() {
        View view = getLayoutInflater().inflate(R.layout.popup_location_place, null);
        ImageView img_map = (ImageView) view.findViewById(R.id.img_map);
        final Button exitBtn = (Button) view.findViewById(R.id.exitBtn);

        TextView txtName = view.findViewById(R.id.txtName);
        TextView txtAddress = view.findViewById(R.id.txtAddress);

        final Dialog map_dialog = new Dialog(getActivity());
        map_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        map_dialog.setContentView(view);
        map_dialog.setCancelable(true);
        // Window attributes are copied first so only width and height change, making the dialog
        // fill the screen over a transparent background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(map_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        map_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        map_dialog.getWindow().setAttributes(lp);
        map_dialog.getWindow().setGravity(Gravity.CENTER);
        map_dialog.show();

        txtName.setText(ctitle);
        txtAddress.setText(cstreet + ", " + ccity + ", " + cstate + ", " + ccountry);

        // A Google Static Maps request for a 700x700 roadmap at scale 2 and zoom 17, with one red
        // marker labelled F; %7C is the URL-encoded separator between marker settings.
        String link_ph = "https://maps.googleapis.com/maps/api/staticmap?" +
                "&zoom=17&size=700x700&scale=2" +
                "&maptype=roadmap" +
                "&markers=color:red%7Clabel:F%7C" + gps_latitude + "," + gps_longtitude +
                "&key="+getResources().getString(R.string.google_maps_api_staticmarker);

        // log the link without the API key
        System.out.println(link_ph.substring(0, link_ph.indexOf("&key=")));

        // Picasso shows the animated placeholder while loading, the no-image drawable on failure,
        // and crops the result to fill the view.
        Picasso.with(getActivity())
                .load(link_ph)
                .fit()
                .centerCrop()
                .error(R.drawable.no_image_placeholder_travel)
                .placeholder(R.drawable.progress_animation)
                .into(img_map);

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                map_dialog.dismiss();
            }
        });

    }

    /**
     * Capitalizes the first character after each run of space characters and leaves the rest as
     * is, so "hello  world" gives "Hello  World" and "hELLO" gives "HELLO".
     */
    public static String toTitleCase(String str) {

        StringBuilder ret = new StringBuilder();
        final char[] chars = str.toCharArray();

        boolean found = true;
        for (char c : chars) {
            if (Character.isSpaceChar(c)) {
                found = true;
            } else if (found) {
                found = false;
                c = Character.toTitleCase(c);
            }
            ret.append(c);
        }

        return ret.toString();
    }

    /**
     * Shows a non-cancelable progress dialog with a custom layout on a transparent window; showing
     * first lets ProgressDialog build its own content before setContentView replaces it.
     */
    public static ProgressDialog createProgressDialog(Context c) {
        ProgressDialog dialog = new ProgressDialog(c);
        try {
            // BadTokenException is thrown when the context's window can no longer host a dialog;
            // it is ignored and the dialog is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Shows a simple alert telling the user a data or Wi-Fi connection is needed; its OK button
     * only cancels the dialog.
     */
    public void connection_alert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("You need to have mobile data or Wifi to access this");

        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
