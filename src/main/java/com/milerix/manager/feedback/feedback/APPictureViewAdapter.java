/*
 * Feeds the feedback form's image strip. Position 0 is the screen capture, position 1 is the
 * gallery button, and every later position shows the bitmap at index position minus two of the
 * list given to setItemList. One layout serves all three types: onBindViewHolder dispatches on
 * getItemViewType to the matching bind method, which sets the image, the delete icon and click
 * handling. Taps are forwarded to the listener as fixed codes, and the screenshot tile toggles the
 * static send flag in APFeedBackActivity.
 */
package com.milerix.manager.feedback.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milerix.R;
import com.milerix.manager.feedback.APFeedbackManager;

import java.util.List;

public class APPictureViewAdapter extends RecyclerView.Adapter<APPictureViewHolder>
{
    private OnChildClickListener mListener;
    public final static int TYPE_GALLERY_BUTTON = 0;
    public final static int TYPE_SCREENSHOT = 1;
    public final static int TYPE_PICTURE = 2;
    /**
     * The list is held by reference, not copied, so removals here change the caller's list. It
     * must be set before the RecyclerView asks for a count.
     */
    private List<Bitmap> itemList;

    @NonNull
    @Override
    public APPictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_feedback_picture, parent, false);
        return new APPictureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull APPictureViewHolder holder, int position)
    {
        switch(getItemViewType(position))
        {
            case TYPE_GALLERY_BUTTON:
                onBindGalleryButtonViewHolder(holder, position);
                break;
            case TYPE_SCREENSHOT:
                onBindScreenShotViewHolder(holder, position);
                break;
            case TYPE_PICTURE:
                onBindPictureViewHolder(holder, position);
                break;
            default:
                break;
        }
    }

    public void onBindScreenShotViewHolder(final APPictureViewHolder holder, final int position) {
        // Shows the shared capture held in APFeedbackManager.bitmap.
        holder.getImgCaptureFeedback().setImageBitmap(APFeedbackManager.bitmap);
        // A rebind shows the send flag as it stands: dimmed, with no delete icon, while excluded.
        holder.getImgButtonDelete().setVisibility(APFeedBackActivity.sendScreenshotInFeedback ? View.VISIBLE : View.INVISIBLE);
        holder.getImgCaptureFeedback().setAlpha(APFeedBackActivity.sendScreenshotInFeedback ? 1.0f : 0.5f);
        holder.getImgCaptureFeedback().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(mListener != null){
                    // Reports code 1 before toggling, whatever the adapter position.
                    mListener.onChildClickListener(v,1);
                }
                // Each tap flips the flag and updates only this holder. Turning it off dims the
                // image to half opacity and hides the delete icon; turning it on restores both.
                if(APFeedBackActivity.sendScreenshotInFeedback){
                    APFeedBackActivity.sendScreenshotInFeedback = false;
                    holder.getImgButtonDelete().setVisibility(View.INVISIBLE);
                    v.setAlpha(0.5f);
                }else{
                    APFeedBackActivity.sendScreenshotInFeedback = true;
                    v.setAlpha(1.0f);
                    holder.getImgButtonDelete().setVisibility(View.VISIBLE);
                }

            }
        });
    }

    public void onBindGalleryButtonViewHolder(APPictureViewHolder holder, int position) {
        holder.getImgCaptureFeedback().setImageResource(R.drawable.feedback_icon_bibliotheque);
        holder.getImgCaptureFeedback().setBackgroundColor(Color.WHITE);
        holder.getImgCaptureFeedback().setAdjustViewBounds(false);
        // GONE takes the delete icon out of the layout, so the gallery tile has no delete area.
        holder.getImgButtonDelete().setVisibility(View.GONE);
        holder.getImgCaptureFeedback().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(mListener != null){
                    // Code 0 is what APFeedBackActivity reads as "open the picker".
                    mListener.onChildClickListener(v,0);
                }
            }
        });
    }

    public void onBindPictureViewHolder(APPictureViewHolder holder, final int position) {
        // Positions 0 and 1 are the fixed tiles, so position 2 shows item 0 and position 4 shows
        // item 2.
        holder.getImgCaptureFeedback().setImageBitmap(itemList.get(position - 2));
        holder.getImgButtonDelete().setVisibility(View.VISIBLE);
        holder.getImgButtonDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time. notifyDataSetChanged then rebinds
                // every holder with fresh positions. With three pictures, deleting at position 3
                // removes item 1, and the count drops from 5 to 4.
                itemList.remove(position - 2);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // Two fixed tiles plus one per picture, so an empty list still shows 2 items.
        return itemList.size() + 2;
    }

    public void setItemList(List<Bitmap> items)
    {
        this.itemList = items;
        notifyDataSetChanged();
    }

    public interface OnChildClickListener {
       void onChildClickListener(View holder, int position);
    }

    public OnChildClickListener getListener() {
        return mListener;
    }

    public void setListener(OnChildClickListener mListener) {
        this.mListener = mListener;
    }

    public List<Bitmap> getItemList() {
        return itemList;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type codes and positions differ: position 0 maps to TYPE_SCREENSHOT (1), and position 1
        // maps to TYPE_GALLERY_BUTTON (0).
        if (position == 0)
            return TYPE_SCREENSHOT;
        if (position == 1)
            return TYPE_GALLERY_BUTTON;
        return TYPE_PICTURE;
    }
}
