/*
 * Shows a slide with a title, subtitle, large image and icon, caching both pictures as PNG files
 * in a waza subfolder of the app's external pictures folder. onCreateView reads the arguments and,
 * when an image URL is present, loadImages either decodes both cached files at once or starts
 * ImageDownloadTask. The download runs as a chain of two tasks sharing the index field: the first
 * fetches urls[0] into the image view, the second urls[1] into the icon view. The content layout
 * replaces the progress bar when the chain ends or any download fails.
 */
package com.minonor.waza.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SlideTextImgFragment extends Fragment {
	Activity activity;

	//general
	LinearLayout contentLayout;
	ProgressBar progressBar;
	long contSq;

	//Text Related Variable
	TextView titleView, subTitleView;
	String title, subTitle;

	//Image related variable
	ImageView imageView;
	String imageUrl;
	File picturesDir;
	File imageFile;
	String imageFileName;
	Bitmap imageBitmap;

	//Icon related variable
	ImageView iconView;
	String iconUrl;
	File iconFile;
	String iconFileName;
	Bitmap iconBitmap;

	String[] urls;
	boolean imageExists, iconExists;
	/**
	 * Which entry of urls the current download task fetches: 0 for the image, 1 for the icon. Only
	 * onPostExecute changes it, and only one task of the chain runs at a time, so doInBackground
	 * reads a stable value.
	 */
	int index = 0;

	//************* TASKS / METHOD *****************

	private void loadImages() {
		// File names come from the content number, so contSq 42 gives image_42.png and
		// icon_42.png.
		imageFileName = "image_" + String.valueOf(contSq) + ".png";
		iconFileName = "icon_" + String.valueOf(contSq) + ".png";
		picturesDir = getActivity().getBaseContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		imageFile = new File(picturesDir, "/waza/" + imageFileName);
		iconFile = new File(picturesDir, "/waza/" + iconFileName);

		imageExists = imageFile.exists();
		iconExists = iconFile.exists();

		// Cached files are used only when both exist; if just one is present both URLs are
		// downloaded again, and the save step below skips the file already on disk.
		if (imageExists && iconExists) {
			imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			imageView.setImageBitmap(imageBitmap);

			iconBitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
			iconView.setImageBitmap(iconBitmap);

			progressBar.setVisibility(View.INVISIBLE);
			contentLayout.setVisibility(View.VISIBLE);

		} else {
			new ImageDownloadTask().execute();
		}
	}

	class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... param) {
			// The task's own params are ignored; the URL comes from the shared urls array at the
			// current index.
			String urlPath = urls[index];
			Bitmap bitmap = null;
			try {
				URL url = new URL(urlPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();

				int statusCode = conn.getResponseCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					InputStream in = new BufferedInputStream(conn.getInputStream(), 8192);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				GoogleAnalyticsController.getInstance().trackException(e);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result (non-200 status, I/O error or undecodable data) ends the chain: index
			// is reset and the content is shown without that picture.
			if (result != null) {
				if (index == 0) {
					imageView.setImageBitmap(result);
					// Saved only when the file is absent, so a cached copy is never overwritten.
					if (!imageFile.exists()) {
						try {
							FileOutputStream fos = new FileOutputStream(imageFile);
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// PNG is lossless, so the quality value of 100 has no effect; the
							// bitmap is encoded in memory first and then written out in one call.
							result.compress(Bitmap.CompressFormat.PNG, 100, stream);
							byte[] byteArray = stream.toByteArray();
							fos.write(byteArray);
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
							GoogleAnalyticsController.getInstance().trackException(e);
						}
					}

					// continue with the icon even when the image was already cached
					index++;
					new ImageDownloadTask().execute();
				} else if (index == 1) {
					iconView.setImageBitmap(result);
					if (!iconFile.exists()) {
						try {
							FileOutputStream fos = new FileOutputStream(iconFile);
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							result.compress(Bitmap.CompressFormat.PNG, 100, stream);
							byte[] byteArray = stream.toByteArray();
							fos.write(byteArray);
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
							GoogleAnalyticsController.getInstance().trackException(e);
						}
					}
					// Resetting index lets a later loadImages call start again from the image.
					index = 0;
					contentLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
			} else {
				index = 0;
				contentLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before each download in the chain, so the bar restarts at
			// zero for the icon too.
			progressBar.setProgress(0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_slide_text_img, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.pSlideImageTextBar);
		contentLayout = (LinearLayout) v.findViewById(R.id.llSlideTextImage);
		imageView = (ImageView) v.findViewById(R.id.ivSlideTextImageImg);
		iconView = (ImageView) v.findViewById(R.id.ivSlideTextImageIcon);
		titleView = (TextView) v.findViewById(R.id.tvSlideTextImageTitle);
		subTitleView = (TextView) v.findViewById(R.id.tvSlideTextImageSubTitle);

		contSq = getArguments().getLong("cont_sq");
		imageUrl = getArguments().getString("image_url");
		iconUrl = getArguments().getString("icon_url");
		title = getArguments().getString("cont_title");
		subTitle = getArguments().getString("cont_sub_title");

		// The order here fixes the meaning of index: 0 is the image, 1 is the icon.
		urls = new String[]{imageUrl, iconUrl};

		titleView.setText(title);
		subTitleView.setText(subTitle);

		// Content stays hidden behind the progress bar until loadImages or the download chain
		// makes it visible.
		contentLayout.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		if (imageUrl != null && !imageUrl.isEmpty()) {
			loadImages();
		}

		return v;
	}

}
