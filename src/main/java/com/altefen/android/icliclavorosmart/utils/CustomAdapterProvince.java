/*
 * Shows a list of provinces, each row with its name in the bundled font. getView inflates the row
 * only when no recycled view is given. In that case it caches the name view and two image views in
 * a holder. Every call then sets the name of the ProvinceItem at that position.
 */
package com.altefen.android.icliclavorosmart.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.model.ProvinceItem;

import java.util.List;

/**
 * Class used to customize Adapter for provinces list objects
 *
 */
public class CustomAdapterProvince extends ArrayAdapter<ProvinceItem> {

    protected static Typeface typeFaceHelveticaLTStdRoman;

    Context mContext;
    int mLayoutResourceId;
    List<ProvinceItem> mData = null;

    public CustomAdapterProvince(Context context, int layoutResourceId, List<ProvinceItem> data) {

        super(context, layoutResourceId, data);
        // The typeface is reloaded on each construction into a static field shared by all
        // instances.
        typeFaceHelveticaLTStdRoman = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaLTStd-Roman.otf");
        mLayoutResourceId = layoutResourceId;
        mContext = context;
        mData = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ProvinceItemHolder holder = null;

        if (row == null) {
            // The context is cast to Activity for its inflater, so an Activity is required.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new ProvinceItemHolder();
            holder.imgIcon = (ImageView) row.findViewById(R.id.icon1);
            holder.txtProv = (TextView) row.findViewById(R.id.txtProv);
            holder.txtProv.setTypeface(typeFaceHelveticaLTStdRoman);
            holder.imgIcon2 = (ImageView) row.findViewById(R.id.icon2);

            row.setTag(holder);
        } else {
            holder = (ProvinceItemHolder) row.getTag();
        }

        // position indexes the list given to the constructor and must be within its size.
        ProvinceItem provinceItem = mData.get(position);
        holder.txtProv.setText(provinceItem.getProv());

        return row;

    }

    static class ProvinceItemHolder {
        ImageView imgIcon;
        ImageView imgIcon2;
        TextView txtProv;
    }
}
