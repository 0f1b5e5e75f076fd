/*
 * Shows a list of messages, where each row has its date, its text and four buttons that act on
 * that message. getView reuses recycled rows through a holder, fills the texts, and sets fresh
 * click listeners that capture the MessageItem at that position. Tapping the text opens it in a
 * dialog. The buttons open the linked CV, open the linked offer, start a reply or ask to delete
 * the message. The reply path depends on the list type given to the constructor, on whether the
 * logged-in user is a citizen, and on the message's offer and percettore GUIDs.
 */
package com.altefen.android.icliclavorosmart.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altefen.android.icliclavorosmart.IClicLavoroApplication;
import com.altefen.android.icliclavorosmart.R;
import com.altefen.android.icliclavorosmart.activities.SendMessageActivity;
import com.altefen.android.icliclavorosmart.activities.ViewCVActivity;
import com.altefen.android.icliclavorosmart.activities.searchoffers.OfferDetailActivity;
import com.altefen.android.icliclavorosmart.model.MessageItem;
import com.altefen.android.icliclavorosmart.model.MessageItemList;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.views.PopupMessage;

/**
 * Class used to customize Adapter for Messages list objects
 * 
 */
public class CustomAdapterMessage extends ArrayAdapter<MessageItem> {

    protected static Typeface typeFaceHelveticaLTStdRoman;

    Context mContext;
    int mLayoutResourceId;
    /**
     * The same MessageItemList is passed to ArrayAdapter, so it serves as the adapter's item list.
     */
    MessageItemList mData = null;
    /**
     * This is compared, ignoring case, with "messageTypeSent" when reply is pressed; any other
     * value allows replies.
     */
    private String mMsgListType;

    public CustomAdapterMessage(Context context, int layoutResourceId, MessageItemList valueList, String msgListType) {
        super(context, layoutResourceId, valueList);
        // The typeface is reloaded on each construction into a static field shared by all
        // instances.
        typeFaceHelveticaLTStdRoman = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaLTStd-Roman.otf");
        mLayoutResourceId = layoutResourceId;
        mContext = context;
        mData = valueList;
        mMsgListType = msgListType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        MessageDetailHolder holder = null;

        if (row == null) {
            // The context is cast to Activity for its inflater, so an Activity is required.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new MessageDetailHolder();
            holder.rowDateTxtV = (TextView) row.findViewById(R.id.txtV_message_date);
            holder.rowDateTxtV.setTypeface(typeFaceHelveticaLTStdRoman);

            holder.rowDescriptionTxtV = (TextView) row.findViewById(R.id.txtV_message_content);
            holder.rowDescriptionTxtV.setTypeface(typeFaceHelveticaLTStdRoman);

            holder.btnCV = (Button) row.findViewById(R.id.buttonCV);
            holder.btnOffer = (Button) row.findViewById(R.id.buttonOfferta);
            holder.btnResponse = (Button) row.findViewById(R.id.buttonRispondi);
            holder.btnDelete = (Button) row.findViewById(R.id.buttonElimina);

            holder.layout = (LinearLayout) row.findViewById(R.id.layout_message_description);
            row.setTag(holder);
        } else {
            holder = (MessageDetailHolder) row.getTag();
        }

        // Any exception while filling the row is printed and not rethrown, and the row is still
        // returned. That row may keep the texts and listeners it had from its last use.
        try {
            final MessageItem data = mData.get(position);
            holder.rowDateTxtV.setText(data.getDataInserimento());
            holder.rowDescriptionTxtV.setText(data.getDescrizione());

            // Button fonts are set on every call, not only when the row is inflated.
            holder.btnCV.setTypeface(typeFaceHelveticaLTStdRoman);
            holder.btnOffer.setTypeface(typeFaceHelveticaLTStdRoman);
            holder.btnResponse.setTypeface(typeFaceHelveticaLTStdRoman);
            holder.btnDelete.setTypeface(typeFaceHelveticaLTStdRoman);

            // Listeners are replaced on every call, and each one captures data when it is made. So
            // a recycled row always acts on the message now at its position.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMessage.showMessageDialog(v.getContext(), v.getContext().getString(R.string.messaging_txtv_testo), data.getDescrizione(), false);
                }
            });

            holder.btnCV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The CV GUID is sent under the key ending in offerGuid, not under a CV-named
                    // key.
                    Intent intent = new Intent(v.getContext(), ViewCVActivity.class);
                    // Setting passed information (CV ID) into new
                    // Intent
                    intent.putExtra("com.altefen.android.icliclavorosmart.offerGuid", data.getGuidCV());

                    // Activating Activity
                    v.getContext().startActivity(intent);
                }

            });

            holder.btnOffer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), OfferDetailActivity.class);
                    // Setting passed information (Offer ID and messaging flag) into new
                    // Intent
                    intent.putExtra("com.altefen.android.icliclavorosmart.guid", data.getGuidOfferta());
                    // The flag is sent as the string "true" from Const, not as a boolean extra.
                    intent.putExtra("com.altefen.android.icliclavorosmart.isOfferFromMessaging", Const.TRUE);

                    // Activating Activity
                    v.getContext().startActivity(intent);

                }

            });

            holder.btnResponse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For a sent list only a warning dialog is shown, and no activity starts.
                    if (mMsgListType.equalsIgnoreCase("messageTypeSent")) {
                        PopupMessage.showMessageDialog(mContext, mContext.getString(R.string.warning),
                                mContext.getString(R.string.cannot_reply_to_sent_message), false);
                    } else {
                        Intent intent = new Intent(v.getContext(), SendMessageActivity.class);
                        intent.putExtra("com.altefen.android.icliclavorosmart.msgText", data.getDescrizione());
                        intent.putExtra("com.altefen.android.icliclavorosmart.msgDate", data.getDataInserimento());
                        intent.putExtra("com.altefen.android.icliclavorosmart.isResponse", Const.TRUE);
                        // User details must be available here, because isCitizen is called on them
                        // without a null check.
                        UserDetails user = IClicLavoroApplication.getUserDetails();

                        if (user.isCitizen()) {
                            // For a citizen, an offer GUID equal to the all-zero value, ignoring
                            // case, replies to the message by its id. Any other GUID, or a null
                            // one, takes the job-offer reply with that GUID.
                            if (data.getGuidOfferta() != null && data.getGuidOfferta().equalsIgnoreCase(Const.OFFER_GUID_NULL)) {
                                intent.putExtra("com.altefen.android.icliclavorosmart.msgType", SendMessageActivity.MESSAGE_TYPE_REPLY_TO_MSG);
                                intent.putExtra("com.altefen.android.icliclavorosmart.msgId", data.getId());
                            } else {
                                intent.putExtra("com.altefen.android.icliclavorosmart.msgType", SendMessageActivity.MESSAGE_TYPE_REPLY_TO_JOB_OFFER);
                                intent.putExtra("com.altefen.android.icliclavorosmart.offerGuid", data.getGuidOfferta());
                            }
                        } else {
                            // For other users the cases are checked in order. A zero offer GUID
                            // replies to the message. Otherwise, a percettore GUID that is set and
                            // not zero gives MESSAGE_TYPE_CONTACT_CANDIDATE with the offer, the
                            // flag and the CV id. Otherwise, including a null percettore GUID, the
                            // reply is MESSAGE_TYPE_REPLY_TO_CANDIDATE with the sender's user id.
                            if (data.getGuidOfferta() != null && data.getGuidOfferta().equalsIgnoreCase(Const.OFFER_GUID_NULL)) {
                                intent.putExtra("com.altefen.android.icliclavorosmart.msgType", SendMessageActivity.MESSAGE_TYPE_REPLY_TO_MSG);
                                intent.putExtra("com.altefen.android.icliclavorosmart.msgId", data.getId());
                            } else if (data.getGuidPercettore() != null && !data.getGuidPercettore().equalsIgnoreCase(Const.OFFER_GUID_NULL)) {
                                intent.putExtra("com.altefen.android.icliclavorosmart.msgType", SendMessageActivity.MESSAGE_TYPE_CONTACT_CANDIDATE);
                                intent.putExtra("com.altefen.android.icliclavorosmart.offerGuid", data.getGuidOfferta());
                                intent.putExtra("com.altefen.android.icliclavorosmart.isPercettore", Const.TRUE);
                                intent.putExtra("com.altefen.android.icliclavorosmart.cvId", data.getGuidCV());
                            } else {
                                intent.putExtra("com.altefen.android.icliclavorosmart.msgType", SendMessageActivity.MESSAGE_TYPE_REPLY_TO_CANDIDATE);
                                intent.putExtra("com.altefen.android.icliclavorosmart.offerGuid", data.getGuidOfferta());
                                intent.putExtra("com.altefen.android.icliclavorosmart.candidateId", data.getIdUtenteMittente());
                            }
                        }

                        // The reply starts only after all branches have added their extras; the
                        // sent-list case never reaches here.
                        v.getContext().startActivity(intent);
                    }
                }

            });

            holder.btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupMessage.showPopupDeleteMessage(v.getContext(), data);
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return row;

    }

    /**
     * Built once per inflated row and kept as its tag. layout is the text area that opens the full
     * message on tap.
     */
    static class MessageDetailHolder {
        TextView rowDateTxtV;
        TextView rowDescriptionTxtV;
        Button btnCV;
        Button btnOffer;
        Button btnResponse;
        Button btnDelete;
        LinearLayout layout;
    }

}
