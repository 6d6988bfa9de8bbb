/*
 * Shows notices that are added one by one through addItem, each with its noti_title and
 * registration date. addItem appends the item and notifies the list, so rows keep insertion order.
 * getView reuses rows through a holder in the view tag, formats reg_ts, and applies one shared
 * typeface to both text views.
 */
package com.minonor.waza.ad.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minonor.waza.ad.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String,Object>>();

	private Typeface typeface = null;
	
	public NoticeListAdapter(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void addItem(HashMap<String,Object> item) {
		items.add(item);
		notifyDataSetChanged();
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
		
		NoticeViewHolder holder = null;
		
		if (view == null) {
			
			holder = new NoticeViewHolder();
			view = inflater.inflate(R.layout.item_notice, container, false);
			holder.titleView = (TextView) view.findViewById(R.id.tvNoticeTitle);
			holder.dateView = (TextView) view.findViewById(R.id.tvNoticeDate);
		
			view.setTag(holder);
		
		} else {
		
			holder = (NoticeViewHolder) view.getTag();
		}		
		
		HashMap<String, Object> item = items.get(position);
		
		// reg_ts must be a Long of epoch milliseconds; a missing entry throws when it is unboxed.
		// The pattern uses the default locale and time zone, so 0 prints as 01 Jan 1970 under UTC
		// with English month names.
		Timestamp ts = new Timestamp((Long)item.get("reg_ts"));
		String regDate = new SimpleDateFormat("dd MMM yyyy").format(ts);
		
		holder.titleView.setText((String) item.get("noti_title"));		
		holder.dateView.setText(regDate);
		
		// Loaded on the first bind and reused by every later row.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");		
		}
		holder.titleView.setTypeface(typeface);
		holder.dateView.setTypeface(typeface);
		
		return view;
	}
	
	class NoticeViewHolder {
		TextView titleView;
		TextView dateView;
	}
}
