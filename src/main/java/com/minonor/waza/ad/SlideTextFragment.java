/*
 * Shows a text-only slide: newInstance stores a title and subtitle in the argument bundle, and
 * onCreateView puts them, plus any value under "cont_by_nm", into three text views drawn in a
 * condensed Roboto font loaded from the app's assets.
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

public class SlideTextFragment extends Fragment {
	Activity activity;
	/**
	 * Cached per fragment instance so the font asset is read once even if the view is recreated.
	 */
	private Typeface typeface = null;

	public static SlideTextFragment newInstance(String contTitle, String contSubTitle) {
		SlideTextFragment f = new SlideTextFragment();
		Bundle args = new Bundle();
		args.putString("cont_title", contTitle);
		args.putString("cont_sub_title", contSubTitle);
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
		View v = inflater.inflate(R.layout.fragment_slide_text, container, false);

		String title = getArguments().getString("cont_title");
		String subTitle = getArguments().getString("cont_sub_title");
		// Bundle.getString returns null for a missing key, and TextView shows null text as empty.
		String source = getArguments().getString("cont_by_nm");

		TextView tvTitle = (TextView) v.findViewById(R.id.tvSlideTextTitle);
		TextView tvSubTitle = (TextView) v.findViewById(R.id.tvSlideTextSubTitle);
		TextView tvSource = (TextView) v.findViewById(R.id.tvSlideTextSource);

		tvTitle.setText(title);
		tvSubTitle.setText(subTitle);
		tvSource.setText(source);

		if (typeface == null) {
			// getActivity() is non-null here because onCreateView only runs while the fragment is
			// attached.
			typeface = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Light.ttf");
		}
		tvTitle.setTypeface(typeface);
		tvSubTitle.setTypeface(typeface);
		tvSource.setTypeface(typeface);

		return v;
	}

}
