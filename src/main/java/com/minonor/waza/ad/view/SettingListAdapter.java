package com.minonor.waza.ad.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.minonor.waza.ad.R;
import com.minonor.waza.ad.manager.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists setting rows added through addItem, each a map of TYPE, ICON, NAME and optionally VALUE.
 * TYPE selects one of three layouts: icon and name, the same plus a value text, or the same plus a
 * switch. Toggling the switch writes its state to CacheManager under app_lock_mode and back into
 * the item. The constructor casts the context to Activity, so it must be given one.
 */
public class SettingListAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	List<HashMap<String,Object>> items = new ArrayList<HashMap<String,Object>>();
	
	CacheManager cacheManager;
	
	public SettingListAdapter(Context context) {
		this.activity = (Activity) context;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
	public int getViewTypeCount() {
		// Must cover the TYPE values 0, 1 and 2; the list keeps a separate recycle pool per type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// TYPE must be an Integer; a missing entry throws when it is unboxed.
		return (Integer)items.get(position).get("TYPE");
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Fixed by position, not by item. Only positions 0 to 5 are covered; the lock switch (1)
		// and MY PIN (3) rows have no click action.
		boolean isEnabled[] = { true, false, true, false, true, true };
		return isEnabled[position];
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		
		SettingViewHolder holder = null;
		
		int type = getItemViewType(position);			
		if (view == null) {
			
			holder = new SettingViewHolder();
			
			switch (type) {
			
			case 0 :
				
				view = inflater.inflate(R.layout.item_setting_type_1, container, false);
				
				holder.iconView = (ImageView) view.findViewById(R.id.ivIconSetting);
				holder.nameView = (TextView) view.findViewById(R.id.tvNameSetting);
				// Unused slots stay null because the bind step tests valueView and switchView for
				// null to choose what to fill.
				holder.valueView = null;
				holder.switchView = null;
				break;
			
			case 1 :
				
				view = inflater.inflate(R.layout.item_setting_type_2, container, false);
				
				holder.iconView = (ImageView) view.findViewById(R.id.ivIconSetting);
				holder.nameView = (TextView) view.findViewById(R.id.tvNameSetting);
				holder.valueView = (TextView) view.findViewById(R.id.tvValueSetting);
				holder.switchView = null;
				break;

			case 2 :
				
				view = inflater.inflate(R.layout.item_setting_type_3, container, false);

				holder.iconView = (ImageView) view.findViewById(R.id.ivIconSetting);
				holder.nameView = (TextView) view.findViewById(R.id.tvNameSetting);
				holder.valueView = null;
				holder.switchView = (Switch) view.findViewById(R.id.swValue);
				break;
				
			}		

			if (null != view) {
				view.setTag(holder);
			}
		
		} else {
		
			// A recycled view comes from this position's type pool, so its holder already has the
			// matching fields.
			holder = (SettingViewHolder) view.getTag();
		}
		
		final HashMap<String, Object> item = items.get(position);
		
		int icon = (Integer)item.get("ICON");
		holder.iconView.setImageResource(icon);
		
		String name = (String)item.get("NAME");
		holder.nameView.setText(name);
		if (holder.valueView != null) {
			String value = (String)item.get("VALUE");
			holder.valueView.setText(value);
		}
		if (holder.switchView != null) {
			String value = (String)item.get("VALUE");
			// Only the exact string "true" turns the switch on. null or any other value leaves it
			// off. The listener of an earlier bind is removed first, so setChecked stores nothing.
			holder.switchView.setOnCheckedChangeListener(null);
			holder.switchView.setChecked("true".equals(value));
			// Each switch bind creates a new CacheManager in the shared field. Listeners read that
			// field when they fire, so every switch writes through the most recent instance.
			cacheManager = new CacheManager(context);
			holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
					// Stores "true" or "false", and updates the item's VALUE so that a later
					// rebind shows the same state.
					cacheManager.setValue("app_lock_mode", String.valueOf(isChecked));
					item.put("VALUE", String.valueOf(isChecked));
				}
			});
		}
		
		return view;
	}
	
	class SettingViewHolder {

		ImageView iconView;
		TextView nameView;
		TextView valueView;
		Switch switchView;
	}
}
