/*
 * Binds a list of maps to one-line news rows showing each map's cont_title, shortened to fit. The
 * list reference is kept rather than copied, so later edits to it appear once notifyDataSetChanged
 * is called; a null list leaves the adapter empty. getView reuses rows through a holder stored in
 * the view tag, and loads the typeface on the first bind.
 */
package com.minonor.waza.ad.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minonor.waza.ad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LockNewsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();

	private Typeface typeface = null;
	
	public LockNewsAdapter(Context context, List<HashMap<String, Object>> items) {
		setup(context, items);
	}
	
	private void setup(Context context, List<HashMap<String, Object>> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (items != null) {
			this.items = items;
		}
	}
		
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");		
		}
		
		LockNewsViewHolder holder = null;
		
		if (view == null) {
			
			holder = new LockNewsViewHolder();
			view = inflater.inflate(R.layout.item_lock_news, container, false);
				
			holder.titleView = (TextView) view.findViewById(R.id.tvLockNewsTitle);

			view.setTag(holder);
		
		} else {
		
			holder = (LockNewsViewHolder) view.getTag();
		}		
		
		HashMap<String, Object> item = items.get(position);
		String ctgry = (String) item.get("ctgr_nm");
		String title = (String) item.get("cont_title");
		// A title of 31 or more characters becomes its first 30 plus "...", so a 40-character
		// title shows as 33 characters. One of exactly 30 stays whole. cont_title must be present,
		// since length() is called on it.
		if (title.length() >= 31) {
			title = title.substring(0, 30)+"...";
		}
		
		// Clears the text a recycled row still holds; without this, append would add the title
		// after the previous row's title.
		holder.titleView.setText("");
		SpannableStringBuilder spanText = new SpannableStringBuilder(title);
		holder.titleView.append(spanText);
		holder.titleView.setTypeface(typeface);
		
		return view;
	}
	
	class LockNewsViewHolder {
		TextView titleView;
	}
}
