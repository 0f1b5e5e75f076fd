/*
 * Backs an autocomplete field with a list of string maps, showing and matching each map's "Descr"
 * value. The constructor keeps two lists. mSuggestions is the very list given to SimpleAdapter,
 * and rows are drawn from it. mData is a shallow copy of all entries, and filtering reads from it.
 * As the user types, nameFilter keeps the entries whose "Descr" starts with the typed text,
 * ignoring case, and refills mSuggestions in place. A picked entry is turned back into text
 * through its "Descr" value.
 */
package com.altefen.android.icliclavorosmart.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class used to customize program AutocompleteTextView
 *
 */
public class AutocompleteTextViewCustomAdapter extends SimpleAdapter
        implements Filterable {
    protected static final String TAG = "icliclavoro "
            + AutocompleteTextViewCustomAdapter.class.getSimpleName();
    Context mContext;
    int mLayoutResourceId;

    ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> mSuggestions = new ArrayList<HashMap<String, String>>();

    public AutocompleteTextViewCustomAdapter(Context context,
                                             int layoutResourceId, List<HashMap<String, String>> data,
                                             String[] from, int[] to) {
        super(context, data, layoutResourceId, from, to);

        mLayoutResourceId = layoutResourceId;
        mContext = context;
        // The cast requires data to be an ArrayList. mSuggestions is the same object the caller
        // and SimpleAdapter hold, so the filter's in-place refill changes what they see too.
        mSuggestions = (ArrayList<HashMap<String, String>>) data;
        // The copy is taken before any filtering, so it keeps every entry after mSuggestions is
        // narrowed. Only the list is new; the maps inside are shared.
        mData = (ArrayList<HashMap<String, String>>) mSuggestions.clone();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        StringHolder holder = null;

        if (row == null) {
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new StringHolder();
            holder.txtString = (TextView) row.findViewById(R.id.txtString);

            row.setTag(holder);
        } else {
            holder = (StringHolder) row.getTag();
        }

        // Rows are read from the filtered list, so position indexes the current suggestions, not
        // the full set.
        holder.txtString.setText(mSuggestions.get(position).get("Descr"));

        return row;
    }

    static class StringHolder {
        TextView txtString;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            Log.d(TAG, resultValue.toString());
            // The AutoCompleteTextView calls this for the picked row and puts the returned "Descr"
            // text into the field.
            return ((HashMap<String, String>) resultValue).get("Descr");
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if (constraint != null) {

                ArrayList<HashMap<String, String>> tmpAllData = mData;
                // This runs on the filter's worker thread, so the matches are collected in a new
                // list. publishResults copies them into the shown list on the UI thread.
                ArrayList<HashMap<String, String>> tmpDataShown = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < tmpAllData.size(); i++) {

                    // Each entry needs a non-null "Descr" value, or this throws. Example: typing
                    // "mi" keeps "Milano" and "MILANO EST" but not "Comiso", since only the start
                    // of the text is compared.
                    if (tmpAllData.get(i).get("Descr").toLowerCase()
                            .startsWith(constraint.toString().toLowerCase()))
                        tmpDataShown.add(tmpAllData.get(i));
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = tmpDataShown;
                filterResults.count = tmpDataShown.size();

                return filterResults;
            } else {

                // A null constraint returns empty results with no values. publishResults then
                // leaves the shown list as it is.
                return new FilterResults();

            }
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The shown list, shared with the adapter and the caller, is refilled in place and
            // refreshed, also when no row matched.
            if (results != null && results.values != null) {
                mSuggestions.clear();
                mSuggestions.addAll((ArrayList<HashMap<String, String>>) results.values);
                notifyDataSetChanged();
            }
        }
    };

}
