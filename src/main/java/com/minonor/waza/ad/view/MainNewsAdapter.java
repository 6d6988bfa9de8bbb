/*
 * Binds a list of maps to news rows showing each map's cont_title, indented and shortened to fit.
 * The list reference is kept rather than copied, so later edits appear after notifyDataSetChanged;
 * a null list leaves it empty. Rows are reused through a holder in the view tag, and the typeface
 * is loaded once on the first bind.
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

public class MainNewsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();

	private Typeface typeface = null;
	
	public MainNewsAdapter(Context context, List<HashMap<String, Object>> items) {
		setup(context, items);
	}
	
	private void setup(Context context, List<HashMap<String, Object>> items) {
		this.inflater = LayoutInflater.from(context);
		if (items != null) {
			this.items = items;
		}
		this.context = context;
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
		
		MainNewsViewHolder holder = null;
		
		if (view == null) {
			
			holder = new MainNewsViewHolder();
			view = inflater.inflate(R.layout.item_main_news, container, false);
				
			holder.titleView = (TextView) view.findViewById(R.id.tvMainNewsTitle);

			view.setTag(holder);
		
		} else {
		
			holder = (MainNewsViewHolder) view.getTag();
		}		
		
		HashMap<String, Object> item = items.get(position);
		String ctgry = (String) item.get("ctgr_nm");
		String title = (String) item.get("cont_title");
		// A title of 50 or more characters keeps its first 48 plus "...", so a 60-character title
		// shows as 51. A title of 49 characters stays whole.
		if (title.length() >= 50) {
			title = title.substring(0, 48)+"...";
		}
		
		// Replaces whatever a recycled row showed with two spaces, and the title is appended after
		// them as an indent.
		holder.titleView.setText("  ");
		SpannableStringBuilder spanText = new SpannableStringBuilder(title);
		holder.titleView.append(spanText);
		holder.titleView.setTypeface(typeface);
		
		return view;
	}
	
	class MainNewsViewHolder {
		TextView titleView;
	}
}
