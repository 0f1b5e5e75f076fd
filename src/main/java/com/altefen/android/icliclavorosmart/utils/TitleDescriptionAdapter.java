/*
 * Shows a list of string arrays as two-line rows: element 0 becomes the title as plain text, and
 * element 1 becomes the description, rendered from HTML. Row views are found once on inflation,
 * given the shared typeface and kept in a holder tag for reuse.
 */
package com.altefen.android.icliclavorosmart.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;

import java.util.List;

public class TitleDescriptionAdapter extends ArrayAdapter<String[]> {
	// fields for the view administration
	Context mContext;
	int mLayoutResourceId;
	// rows as {title, html description} pairs
	List<String[]> mData = null;
	// typeface used on textViews
	protected static Typeface typeFaceHelveticaLTStdRoman;
	
	public TitleDescriptionAdapter(Context context, int layoutResourceId, List<String[]> valueList) {
		super(context, layoutResourceId, valueList);
		// The typeface is static, so the font loaded by the most recently constructed adapter is
		// the one all instances use.
		typeFaceHelveticaLTStdRoman = Typeface.createFromAsset(context.getAssets(),
			    "fonts/HelveticaLTStd-Roman.otf");
		this.mLayoutResourceId = layoutResourceId;
		this.mContext = context;
		this.mData = valueList;	
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
       
        TitleDescriptionHolder holder = null;
       
        if(row == null)
        {
            // Requires mContext to be an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);
           
            holder = new TitleDescriptionHolder();
            holder.rowTitleTxtV = (TextView)row.findViewById(R.id.txtV_rowTitle);
            holder.rowTitleTxtV.setTypeface(typeFaceHelveticaLTStdRoman);
            
            holder.rowDescriptionTxtV = (TextView)row.findViewById(R.id.txtV_rowDescription);
            holder.rowDescriptionTxtV.setTypeface(typeFaceHelveticaLTStdRoman);
                       
            row.setTag(holder);
        }
        else
        {
            // A recycled row already carries a holder with its typefaces set, so only the text is
            // rebound below.
            holder = (TitleDescriptionHolder)row.getTag();
        }
       
       
        // Any exception while binding, such as an array shorter than two, is printed, and the row
        // is returned with only the text set before it.
        try {
        	final String[] rowValues = mData.get(position);
        	holder.rowTitleTxtV.setText(rowValues[0]);
            // Html.fromHtml turns markup such as <b> into styled text, while the title beside it
            // is shown as given.
            holder.rowDescriptionTxtV.setText(Html.fromHtml(rowValues[1]));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
       

        return row;
    }

	/**
	 * Holds the two text views so recycled rows skip findViewById.
	 */
	static class TitleDescriptionHolder
    {
       TextView rowTitleTxtV;
       TextView rowDescriptionTxtV;
    }
}
