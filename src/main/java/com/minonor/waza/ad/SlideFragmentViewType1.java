/*
 * Text-only slide. newInstance stores an id, title, subtitle and author in the arguments bundle.
 * onCreateView reads the three strings back under the same keys, shortens long ones, uppercases
 * the author and applies a condensed font.
 */
package com.minonor.waza.ad;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SlideFragmentViewType1 extends Fragment{

    Activity activity;

    private Typeface typeface = null;

    /**
     * Values go through setArguments so they survive when the fragment is re-created.
     */
    public static SlideFragmentViewType1 newInstance(long contSq, String title, String subTitle, String author) {
        SlideFragmentViewType1 f = new SlideFragmentViewType1();
        Bundle args = new Bundle();
        args.putLong("cont_sq", contSq);
        args.putString("cont_title", title);
        args.putString("cont_sub_title", subTitle);
        args.putString("cont_by_nm", author);


        f.setArguments(args);

        return f;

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
        View view = inflater.inflate(R.layout.fragment_slide_viewtype_1, container, false);

        // All three strings must be non-null, since length() and toUpperCase() are called on them.
        String title = getArguments().getString("cont_title");
        String subtitle = getArguments().getString("cont_sub_title");
        String author = getArguments().getString("cont_by_nm");

        TextView titleView = (TextView)view.findViewById(R.id.viewtype1_title);
        TextView subtitleView = (TextView)view.findViewById(R.id.viewtype1_sub_title);
        TextView sourceView = (TextView)view.findViewById(R.id.viewtype1_source);

        // Titles over 60 characters become the first 55 plus "...". For example, 61 characters
        // turn into 58, while exactly 60 stays whole.
        if(title.length()>60){
            titleView.setText(title.substring(0, 55)+"...");
        }else {
            titleView.setText(title);
        }
        // Subtitles over 400 characters keep the first 399 plus "...", 402 in all.
        if(subtitle.length()>400){
            subtitleView.setText(subtitle.substring(0, 399)+"...");
        }else {
            subtitleView.setText(subtitle);
        }
        sourceView.setText(author.toUpperCase());

        // Loaded once per fragment instance and reused if the view is rebuilt.
        if(typeface == null){
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Light.ttf");
        }

        titleView.setTypeface(typeface);
        subtitleView.setTypeface(typeface);
        sourceView.setTypeface(typeface);

        return view;
    }

}
