/*
 * Shows curriculum lines as a list where some positions are section headers drawn with a separate
 * layout. setItems supplies the text lines, and setHeaders supplies the set of header positions;
 * both refresh the list. getItemViewType reports each position's layout kind, so the list recycles
 * header views only for headers and item views only for items. setItems must be called before the
 * list asks for its count, since mCvItems starts as null.
 */
package com.altefen.android.icliclavorosmart.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;

import java.util.List;
import java.util.TreeSet;

/**
 * Class used to customize Adapter for User Curriculum list objects
 *
 */
public class CustomAdapterCurriculum extends ArrayAdapter<String> {

    protected static Typeface typeFaceHelveticaLTStdRoman;

    private List<String> mCvItems;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * There are two view types, 0 and 1, and the list requires every type returned to be below
     * this count.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    /**
     * Positions are looked up as Integers, so setHeaders is expected to pass a set of Integers.
     * The set is empty by default, so every row is an item.
     */
    private TreeSet mSeparatorsSet = new TreeSet();
    private LayoutInflater mInflater;

    public CustomAdapterCurriculum(Context context) {

        super(context, 0);
        typeFaceHelveticaLTStdRoman = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaLTStd-Roman.otf");
        mInflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public int getItemViewType(int position) {

        // Example: with headers {0, 4}, positions 0 and 4 use the separator layout and positions 1
        // to 3 use the item layout.
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {

        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {

        return mCvItems.size();
    }

    @Override
    public String getItem(int position) {

        return mCvItems.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    // Both layouts must contain txtV_rowDescription, because it is looked up next
                    // for either type.
                    convertView = mInflater.inflate(R.layout.description_list_row, null);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.cv_separator_list_row, null);
                    break;
            }

            TextView rowDescriptionTxtV = (TextView) convertView.findViewById(R.id.txtV_rowDescription);
            rowDescriptionTxtV.setTypeface(typeFaceHelveticaLTStdRoman);

            // The holder is stored empty here; its field is set below on every call.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The view is found again on each call, whether the row is new or recycled.
        holder.textViewTitle = (TextView) convertView.findViewById(R.id.txtV_rowDescription);
        holder.textViewTitle.setText(mCvItems.get(position));

        return convertView;
    }

    public void setItems(List<String> valueList) {

        // The given list is kept by reference, and getCount and getView read it directly.
        mCvItems = valueList;
        notifyDataSetChanged();
    }

    public void setHeaders(TreeSet<Integer> headerSet) {

        // The set replaces the current one by reference; positions not in it render as items.
        mSeparatorsSet = headerSet;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView textViewTitle;
    }
}
