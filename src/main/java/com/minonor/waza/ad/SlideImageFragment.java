/*
 * Shows one slide picture from the local pictures folder: onCreateView reads the content number
 * and image file name from the arguments and, if a name is given, loadImage lets Glide show that
 * file and hides the progress bar. There is no factory method, so whoever creates the fragment
 * must set a bundle holding "cont_sq" and "image_url" before it is shown, or getArguments()
 * returns null here.
 */
package com.minonor.waza.ad;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.minonor.waza.ad.util.AppGlobalUtil;

import java.io.File;

import com.bumptech.glide.Glide;

public class SlideImageFragment extends Fragment {
    Activity activity;

    String contSq;

    //Image related variable
    ProgressBar progressBar;
    ImageView imageView;
    String imageUrl;
    File imageFile;

    private void loadImage() {
        File picturesDir = AppGlobalUtil.getWazaPicturesDir();
        imageFile = new File(picturesDir, imageUrl);

        if (imageFile.exists()) {
            Glide.with(this).load(imageFile.getAbsolutePath())
                    .into(imageView);
        }
        // Both visibility changes happen even when the file is absent, leaving an empty image
        // rather than an endless progress bar.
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
        View v = inflater.inflate(R.layout.fragment_slide_image, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.pSlideImageBarImg);
        imageView = (ImageView) v.findViewById(R.id.ivSlideImageImg);

        contSq = String.valueOf(getArguments().getLong("cont_sq"));
        imageUrl = getArguments().getString("image_url");

        if (!(imageUrl == null || imageUrl.isEmpty())) {
            loadImage();
        }

        return v;
    }

}
