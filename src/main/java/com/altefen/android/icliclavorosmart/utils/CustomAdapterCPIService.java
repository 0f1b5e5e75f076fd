/*
 * Shows a list of CPI service entries. Each row has the service name in a bundled Helvetica font
 * and an icon chosen from the entry's availability. getView reuses recycled rows through a holder
 * that caches the two views. It then fills them from the item at that position in the list given
 * to the constructor.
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
import com.altefen.android.icliclavorosmart.model.CPIServiceItem;

import java.util.List;

/**
 * Class used to customize Adapter for CPI list objects
 *
 */
public class CustomAdapterCPIService extends ArrayAdapter<CPIServiceItem> {

    protected static Typeface typeFaceHelveticaLTStdRoman;

    Context mContext;
    int mLayoutResourceId;
    List<CPIServiceItem> mData = null;

    public CustomAdapterCPIService(Context context, int layoutResourceId, List<CPIServiceItem> data) {

        super(context, layoutResourceId, data);
        // The typeface is loaded from assets on every construction and stored in a static field,
        // so all instances share the most recently loaded one.
        typeFaceHelveticaLTStdRoman = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaLTStd-Roman.otf");
        mLayoutResourceId = layoutResourceId;
        mContext = context;
        mData = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        CPIServiceItemHolder holder = null;

        if (row == null) {
            // The context is cast to Activity for its inflater, so the adapter must be created
            // with an Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new CPIServiceItemHolder();
            holder.txtServiceName = (TextView) row.findViewById(R.id.txtServiceName);
            holder.txtServiceName.setTypeface(typeFaceHelveticaLTStdRoman);
            holder.imgServiceIcon = (ImageView) row.findViewById(R.id.imgServiceIcon);

            row.setTag(holder);
        } else {
            holder = (CPIServiceItemHolder) row.getTag();
        }

        CPIServiceItem cpiServiceItem = mData.get(position);
        holder.txtServiceName.setText(cpiServiceItem.getServiceName());

        // Each ServiceAvailability value matches exactly one of the three checks: PROVIDED gets a
        // check, NOT_PROVIDED an uncheck, UNAVAILABLE a gray check. A null availability matches
        // none, and the row keeps whatever icon its recycled view last showed.
        if (cpiServiceItem.getServiceAvailability() == Const.ServiceAvailability.PROVIDED)
            holder.imgServiceIcon.setImageResource(R.drawable.icon_check);

        if (cpiServiceItem.getServiceAvailability() == Const.ServiceAvailability.NOT_PROVIDED)
            holder.imgServiceIcon.setImageResource(R.drawable.icon_uncheck);

        if (cpiServiceItem.getServiceAvailability() == Const.ServiceAvailability.UNAVAILABLE)
            holder.imgServiceIcon.setImageResource(R.drawable.icon_gray_check);

        return row;

    }

    /**
     * Stored on each inflated row through setTag, so a recycled row reuses both views without
     * calling findViewById again.
     */
    static class CPIServiceItemHolder {
        TextView txtServiceName;
        ImageView imgServiceIcon;
    }
}
