/*
 * Binds an offer list to rows with a summary text and a status icon, reusing each row's views
 * through a holder tag. The offer type given at construction decides which description field fills
 * the text. The item's candidacy, percettore and interno flags pick the icon colour.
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
import com.altefen.android.icliclavorosmart.model.OfferItem;
import com.altefen.android.icliclavorosmart.model.OfferItemList;

public class OfferListRowAdapter extends ArrayAdapter<OfferItem> {
	// fields for the view administration
	Context mContext;
	int mLayoutResourceId;
	// fields for defining the list of offers
	OfferItemList mData = null;
	// typeface used on textViews
	protected static Typeface typeFaceHelveticaLTStdRoman;
	//type of offer
	String mOfferType;
	
	public OfferListRowAdapter(Context context, int layoutResourceId, String offerType, OfferItemList data) {
		super(context, layoutResourceId, data);
		// The typeface is a static field, so every construction reloads the font and replaces it
		// for all instances.
		typeFaceHelveticaLTStdRoman = Typeface.createFromAsset(context.getAssets(),
			    "fonts/HelveticaLTStd-Roman.otf");
		this.mLayoutResourceId = layoutResourceId;
		this.mContext = context;
		this.mData = data;
		this.mOfferType = offerType;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
       
        OfferListItemHolder holder = null;
       
        if(row == null)
        {
            // mContext must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);
           
            holder = new OfferListItemHolder();
            holder.iconImgV = (ImageView)row.findViewById(R.id.imgV_icon);
            holder.offerSummaryTxtV = (TextView)row.findViewById(R.id.txtV_offerSummary);
            holder.offerSummaryTxtV.setTypeface(typeFaceHelveticaLTStdRoman);
            row.setTag(holder);
        }
        else
        {
            holder = (OfferListItemHolder)row.getTag();
        }
       
        // The offer is read by position from the list given to the constructor.
        OfferItem offerItem = mData.get(position);
        // The match ignores case: for "publishedJobOpenings" the row shows the profession
        // description, and for any other type it shows the result description.
        if(mOfferType.equalsIgnoreCase("publishedJobOpenings")) {
        	holder.offerSummaryTxtV.setText(offerItem.getDescrProfessione());	
		} else {
			holder.offerSummaryTxtV.setText(offerItem.getDescrizioneRisultato());
		}        
        // Candidature come first: yellow if also percettore, else blue. Offers that are not
        // candidature are blue when interno and grey otherwise.
        if(offerItem.getIsCandidatura())
        {
        	if(offerItem.getIsPercettore())
        	{
        		holder.iconImgV.setImageResource(R.drawable.hand_small_yellow);
        	}
        	else
        	{
        		holder.iconImgV.setImageResource(R.drawable.hand_small_blue);
        	}
        }else{
	        if(offerItem.getInterno()) {
	        	holder.iconImgV.setImageResource(R.drawable.hand_small_blue);
	        } else {
	        	holder.iconImgV.setImageResource(R.drawable.hand_small_grey);
	        }
        }
      
        return row;
    }

	static class OfferListItemHolder
    {
        ImageView iconImgV;
        TextView offerSummaryTxtV;
    }

}
