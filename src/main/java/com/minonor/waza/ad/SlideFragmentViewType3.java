/*
 * Slide with an image, title, subtitle and author. onCreateView reads the bundled values, shortens
 * long title and subtitle, applies a condensed font, hides the text block and shows the progress
 * bar. When an image name is present, it then calls loadImage. loadImage resolves the name as a
 * file inside the pictures directory from AppGlobalUtil, passes an existing file to Glide with
 * rounded corners, and then reveals image and text. With a null image name, the progress bar stays
 * up and the text stays hidden.
 */
package com.minonor.waza.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonor.waza.ad.util.AppGlobalUtil;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class SlideFragmentViewType3 extends Fragment{

    Activity activity;

    ProgressBar progressBar;
    LinearLayout linearLayout;

    ImageView imageView;
    TextView titleView;
    TextView sourceView;
    TextView subtitleView;
    long contentSq;
    String imageUrl;
    String author;
    String title;
    String subTitle;
    File imageFile;
    String[] imageUrls;
    int retryCount = 0;

    private Typeface typeface = null;

    /**
     * Parameter order is id, image name, title, subtitle, author. This differs from
     * SlideFragmentViewType4, so callers must follow this signature.
     */
    public static SlideFragmentViewType3 newInstance(long contSq, String imageUrl, String title, String subTitle, String author) {
        SlideFragmentViewType3 f = new SlideFragmentViewType3();
        Bundle args = new Bundle();
        args.putLong("cont_sq", contSq);
        args.putString("image_url", imageUrl);
        args.putString("cont_title", title);
        args.putString("cont_by_nm", author);
        args.putString("cont_sub_title", subTitle);


        f.setArguments(args);

        return f;

    }

    /**
     * The reveal at the end runs whether or not the file exists, and before Glide's asynchronous
     * load completes. A missing file leaves the ImageView as the layout set it.
     */
    private void loadImage(){
        File wazaPicDir = AppGlobalUtil.getWazaPicturesDir();
        // imageUrl is treated as a file name relative to the pictures directory; nothing is
        // fetched from the network here.
        imageFile = new File(wazaPicDir, imageUrl);

        if (imageFile.exists()) {
            // Glide.with(this) binds the request to this fragment's lifecycle.
            Glide.with(this)
                    .load(imageFile.getAbsolutePath())
                    .asBitmap().centerCrop()
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(20.0f);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly
        View view = inflater.inflate(R.layout.fragment_slide_viewtype_3, container, false);

        progressBar = (ProgressBar)view.findViewById(R.id.viewtype3_progressbar);
        linearLayout = (LinearLayout)view.findViewById(R.id.viewtype3_linearlayout);
        imageView = (ImageView)view.findViewById(R.id.viewtype3_image);
        titleView = (TextView)view.findViewById(R.id.viewtype3_title);
        subtitleView = (TextView)view.findViewById(R.id.viewtype3_subtitle);
        sourceView = (TextView)view.findViewById(R.id.viewtype3_source);

        contentSq = getArguments().getLong("cont_sq");
        imageUrl = getArguments().getString("image_url");
        title = getArguments().getString("cont_title");
        author = getArguments().getString("cont_by_nm");
        subTitle = getArguments().getString("cont_sub_title");
        imageUrls = new String[]{imageUrl};

        // Titles over 60 characters keep the first 55 plus "...", so 61 becomes 58.
        if(title.length()>60){
            titleView.setText(title.substring(0, 55)+"...");
        }else {
            titleView.setText(title);
        }
        // Subtitles over 150 characters keep exactly 150 plus "...", 153 in all; 150 or fewer stay
        // whole.
        if(subTitle.length()>150){
            subtitleView.setText(subTitle.substring(0, 150)+"...");
        }else {
            subtitleView.setText(subTitle);
        }
        // title, subTitle and author must all be non-null for the calls above and here.
        sourceView.setText(author.toUpperCase());
        if(typeface == null){
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Light.ttf");
        }

        titleView.setTypeface(typeface);
        sourceView.setTypeface(typeface);
        subtitleView.setTypeface(typeface);

        // Text stays hidden and progress visible until loadImage reveals them.
        linearLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if(imageUrl != null){
            loadImage();
        }

        return view;
    }

}
