/*
 * Binds a list of favorites to rows holding a summary text, a status icon and a delete button.
 * Each row's views are found once, when the row is inflated, and kept in a holder tag, so recycled
 * rows skip the lookups. The favorite's flags choose the icon colour. The delete button checks
 * connectivity before opening the delete popup for the favorite shown in that row.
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
import com.altefen.android.icliclavorosmart.model.FavoriteItem;
import com.altefen.android.icliclavorosmart.services.WebServicesConnector;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

import java.util.List;

public class FavoriteRowAdapter extends ArrayAdapter<FavoriteItem> {
	// fields for the view administration
	Context mContext;
	int mLayoutResourceId;
	// fields for defining the list of favorites items
	List<FavoriteItem> mData = null;
	// typeface used on textViews
	protected static Typeface typeFaceHelveticaLTStdRoman;
		
	
	/**
	 * mData is the list getView reads by position, the same one given to the base adapter.
	 */
	public FavoriteRowAdapter(Context context, int layoutResourceId, List<FavoriteItem> data) {
		super(context, layoutResourceId, data);
		// The typeface is static, so each new adapter loads the font again and replaces the one
		// all instances use.
		typeFaceHelveticaLTStdRoman = Typeface.createFromAsset(context.getAssets(),
			    "fonts/HelveticaLTStd-Roman.otf");
		this.mLayoutResourceId = layoutResourceId;
		this.mContext = context;
		this.mData = data;		
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FavoriteItemHolder holder = null;
       
        if(row == null)
        {
            // The stored context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Inflating with the parent but attachToRoot false keeps the layout's params without
            // adding the row to the parent; the list view attaches it.
            row = inflater.inflate(mLayoutResourceId, parent, false);
           
            holder = new FavoriteItemHolder();
            holder.mDeleteFavoriteBtn = (ImageView) row.findViewById(R.id.imgV_deleteFavorite);
            holder.mIconImgV = (ImageView)row.findViewById(R.id.imgV_icon);
            holder.mFavoriteSummaryTxtV = (TextView)row.findViewById(R.id.txtV_offerSummary);
            holder.mFavoriteSummaryTxtV.setTypeface(typeFaceHelveticaLTStdRoman);
            row.setTag(holder);
        }
        else
        {
            holder = (FavoriteItemHolder)row.getTag();
        }
       
        final FavoriteItem favorite = mData.get(position);
        holder.mFavoriteSummaryTxtV.setText(favorite.getDescrizione());
        // Icon rule: isCv with isPercettore gives yellow, and isCv alone gives blue. Otherwise the
        // icon is grey when the public guid matches Const.OFFER_GUID_NULL ignoring case, and blue
        // if not.
        if(favorite.getIsCv())
        {
        	if(favorite.getIsPercettore())
        	{
        		holder.mIconImgV.setImageResource(R.drawable.hand_small_yellow);
        	}
        	else
        	{
        		holder.mIconImgV.setImageResource(R.drawable.hand_small_blue);
        	}       
        }
        else
        {
        	// an empty public guid gets the grey icon
        	if(favorite.getGuidPubblico().equalsIgnoreCase(Const.OFFER_GUID_NULL))
        	{
	        	holder.mIconImgV.setImageResource(R.drawable.hand_small_grey);
        	}
        	else
        	{
	        	holder.mIconImgV.setImageResource(R.drawable.hand_small_blue);
        	}        	
        }
              	
      	// A new listener is set on every bind, so a recycled row deletes the favorite now at its
      	// position, not the one it first showed.
      	holder.mDeleteFavoriteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no network, the connection dialog is shown instead of the delete popup.
				if( !WebServicesConnector.isDeviceConnectedToNetwork() ) {
					PopupMessage.showNetworkConnectionDialog(mContext, false);
				}else{					
					PopupMessage.showPopupDeleteFavorite(mContext, favorite);
				}
			}
		});
      
        return row;
    }

	static class FavoriteItemHolder
    {
        ImageView mDeleteFavoriteBtn;
        ImageView mIconImgV;
        TextView mFavoriteSummaryTxtV;
    }
	
}
