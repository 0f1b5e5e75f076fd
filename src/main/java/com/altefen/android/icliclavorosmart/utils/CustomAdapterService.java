/*
 * Feeds a list view with two kinds of rows: service rows showing name, street and website, and
 * blank separator rows. Callers append rows in display order with addItem or addSeparatorItem.
 * Each separator is a fresh empty ServiceItem whose index goes into a sorted set. getItemViewType
 * looks the position up in that set, and getView uses the result to pick the layout. The adapter
 * keeps its own list and overrides count and item lookup, so the base ArrayAdapter storage is not
 * used.
 */
package com.altefen.android.icliclavorosmart.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.model.ServiceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CustomAdapterService extends ArrayAdapter<ServiceItem> {
	
	private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    /**
     * Holds the indexes in mServiceItems that are separators. For example, addItem,
     * addSeparatorItem, addItem gives {1}, so position 1 is a separator and positions 0 and 2 are
     * items.
     */
    private TreeSet mSeparatorsSet = new TreeSet();
    
	// the list of items that backs this adapter
	private List<ServiceItem> mServiceItems = new ArrayList<ServiceItem>();
	
    private LayoutInflater mInflater; 
	
	/**
	 * Constructor. Takes the layout inflater from the given activity context.
	 */
	public CustomAdapterService(Context context) {
		// Resource 0 and no list are passed because rows are built in getView and the data comes
		// from mServiceItems.
		super(context, 0);
		// The context must be an Activity, or this cast throws ClassCastException.
		mInflater =  ((Activity) context).getLayoutInflater();
		
	}
	

	/**
	 * Add one item to the adapter.
	 */
	public void addItem(ServiceItem item) {
		mServiceItems.add(item);
		notifyDataSetChanged();
	}

	public void addSeparatorItem() {
		mServiceItems.add(new ServiceItem());
		// Recorded after the add, so size minus one is the separator's own index.
		mSeparatorsSet.add(mServiceItems.size() - 1);
        notifyDataSetChanged();
    }
	
	@Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list view hand getView only a recycled view of the same type as
        // the position.
        return TYPE_MAX_COUNT;
    }
	
	@Override
	 public int getCount() {
	        return mServiceItems.size();
	}
	
	@Override
	public ServiceItem getItem(int position) {
	        return mServiceItems.get(position);
	}

    
	@Override
	public long getItemId(int position) {
	        return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
	    ViewHolder holder;
	    if (convertView == null) {
	        holder = new ViewHolder();
	        switch (type) {
	            case TYPE_ITEM:
	                convertView = mInflater.inflate(R.layout.find_desk_item_list_row, null);
	                break;
	            case TYPE_SEPARATOR:
	                convertView = mInflater.inflate(R.layout.find_desk_separator_list_row, null);
	                break;
	        }
	        convertView.setTag(holder);
	    } else {
	        holder = (ViewHolder)convertView.getTag();
	    }
	    switch (type) {
	        case TYPE_ITEM:
	        	holder.textViewTitle = (TextView) convertView.findViewById(R.id.textTitle);
	 			holder.textViewContent = (TextView) convertView.findViewById(R.id.textContent);
	 			holder.textViewWebsite = (TextView) convertView.findViewById(R.id.textWebsite);
	        			       				        
				holder.textViewTitle.setText(getItem(position).getNome());
				holder.textViewContent.setText(getItem(position).getVia());
				// A website equal to Const.ANY_TYPE is shown as an empty string instead of its
				// value.
				holder.textViewWebsite.setText(getItem(position).getSitoWeb().equals(Const.ANY_TYPE)?"":getItem(position).getSitoWeb());        
	        	break;
	        case TYPE_SEPARATOR:
	        	// Separator rows take their look from the layout alone, so nothing is bound.
	        	break;
	    }
	    
	    return convertView;
	}
	
	static class ViewHolder {
		public TextView textViewTitle;
		public TextView textViewContent;
		public TextView textViewWebsite;
	}
}
