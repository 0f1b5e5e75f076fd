/*
 * Shows a CPI's opening hours, one row per day with the day name and a morning and afternoon
 * from-to pair. getView inflates the row layout only when no recycled view is given. In that case
 * it caches the five text views in a holder and sets the bundled font on them once. Every call
 * then copies the five strings of the DayWeekItem at that position into those views.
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
import com.altefen.android.icliclavorosmart.model.DayWeekItem;

import java.util.List;

/**
 * Class used to customize Adapter for a CPI's opening days list
 *
 */
public class CustomAdapterDayWeek extends ArrayAdapter<DayWeekItem> {

    protected static Typeface typeFaceHelveticaLTStdRoman;

    Context context;
    int layoutResourceId;
    List<DayWeekItem> data = null;


    public CustomAdapterDayWeek(Context context, int layoutResourceId, List<DayWeekItem> data) {

        super(context, layoutResourceId, data);
        // The typeface is reloaded on each construction into a static field shared by all
        // instances.
        typeFaceHelveticaLTStdRoman = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaLTStd-Roman.otf");
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        DayWeekItemHolder holder = null;

        if (row == null) {
            // The context is cast to Activity for its inflater, so an Activity is required.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new DayWeekItemHolder();
            holder.txtDay = (TextView) row.findViewById(R.id.txtDay);
            holder.txtDay.setTypeface(typeFaceHelveticaLTStdRoman);

            holder.txtMorningFrom = (TextView) row.findViewById(R.id.txtMorningFrom);
            holder.txtMorningFrom.setTypeface(typeFaceHelveticaLTStdRoman);

            holder.txtMorningTo = (TextView) row.findViewById(R.id.txtMorningTo);
            holder.txtMorningTo.setTypeface(typeFaceHelveticaLTStdRoman);

            holder.txtAfternoonFrom = (TextView) row.findViewById(R.id.txtAfternoonFrom);
            holder.txtAfternoonFrom.setTypeface(typeFaceHelveticaLTStdRoman);

            holder.txtAfternoonTo = (TextView) row.findViewById(R.id.txtAfternoonTo);
            holder.txtAfternoonTo.setTypeface(typeFaceHelveticaLTStdRoman);

            // Storing the holder on the row lets a recycled row reuse the looked-up views without
            // searching again.
            row.setTag(holder);
        } else {
            holder = (DayWeekItemHolder) row.getTag();
        }

        // position indexes the list passed to the constructor and must be within its size.
        DayWeekItem dayWeekItem = data.get(position);
        holder.txtDay.setText(dayWeekItem.getDay());
        holder.txtMorningFrom.setText(dayWeekItem.getMorningFrom());
        holder.txtMorningTo.setText(dayWeekItem.getMorningTo());
        holder.txtAfternoonFrom.setText(dayWeekItem.getAfternoonFrom());
        holder.txtAfternoonTo.setText(dayWeekItem.getAfternoonTo());

        return row;

    }

    /**
     * Caches the five text views of one row; it is created only when a row is inflated.
     */
    static class DayWeekItemHolder {
        TextView txtDay;
        TextView txtMorningFrom;
        TextView txtMorningTo;
        TextView txtAfternoonFrom;
        TextView txtAfternoonTo;
    }
}
