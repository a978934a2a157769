/*
 * Caches the picture and delete-button views of one RecyclerView feedback-picture row so an
 * adapter can bind them without repeated lookups.
 */
package com.milerix.manager.feedback.feedback;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.milerix.R;

public class APPictureViewHolder extends RecyclerView.ViewHolder {

    private ImageView imgCaptureFeedback;
    private ImageView imgButtonDelete;


    /**
     * Each lookup returns null if the row layout lacks that id.
     */
    public APPictureViewHolder(View view) {
        super(view);
        imgButtonDelete = (ImageView)view.findViewById(R.id.feeback_btn_delete);
        imgCaptureFeedback = (ImageView)view.findViewById(R.id.feeback_image_capture);
    }

    public ImageView getImgCaptureFeedback() {
        return imgCaptureFeedback;
    }

    public ImageView getImgButtonDelete() {
        return imgButtonDelete;
    }
}
