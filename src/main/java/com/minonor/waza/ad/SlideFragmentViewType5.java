/*
 * Shows one slide picture read from the app's local pictures folder. A caller builds the fragment
 * with newInstance, which puts the content number and the file name into the argument bundle.
 * onCreateView inflates the layout and reads both values back; when a name is present it calls
 * loadImage, which hands the file to Glide and swaps the progress bar for the image.
 */
package com.minonor.waza.ad;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.minonor.waza.ad.util.AppGlobalUtil;

import java.io.File;

import com.bumptech.glide.Glide;

public class SlideFragmentViewType5 extends Fragment {
    Activity activity;

    String contSq;

    //Image related variable
    ProgressBar progressBar;
    ImageView imageView;
    String imageUrl;
    File imageFile;

    public static SlideFragmentViewType5 newInstance(long contSq, String imageUrl) {
        SlideFragmentViewType5 f = new SlideFragmentViewType5();
        Bundle args = new Bundle();
        args.putLong("cont_sq", contSq);
        args.putString("image_url", imageUrl);
        f.setArguments(args);
        return f;
    }

    private void loadImage() {
        File picturesDir = AppGlobalUtil.getWazaPicturesDir();
        // imageUrl is treated as a file name relative to the pictures folder, not fetched over the
        // network; for example "a.png" resolves to a.png inside that folder.
        imageFile = new File(picturesDir, imageUrl);

        Log.d("APPLOG", "SlideImageFragment : " + imageFile.toString());

        if (imageFile.exists()) {
            Glide.with(this).load(imageFile.getAbsolutePath())
                    .into(imageView);
        }
        // Runs whether or not the file exists, so a missing file leaves a visible but empty image
        // view instead of a spinning bar.
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slide_viewtype_5, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.viewtype5_progressbar);
        imageView = (ImageView) v.findViewById(R.id.viewtype5_image);

        // contSq is kept only as text; getLong yields 0 when the key is absent.
        contSq = String.valueOf(getArguments().getLong("cont_sq"));
        imageUrl = getArguments().getString("image_url");

        if (!(imageUrl == null || imageUrl.isEmpty())) {
            loadImage();
        }

        return v;
    }

}
