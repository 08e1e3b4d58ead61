/*
 * Shows the chosen images as a row of thumbnails, using the row_image layout with its close button
 * visible. Each cell is the screen width divided by 4.5, less the margins. A tap passes the tagged
 * FileImage to the callback; the adapter itself never changes its list. There is no animation or
 * selection overlay.
 */
package com.example.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.gallery.R;
import com.example.gallery.model.FileImage;
import com.example.gallery.utility.ICallBack;
import com.example.gallery.utility.Utils;

import java.util.ArrayList;

public class CustomImageSelectSelectedAdapter extends RecyclerView.Adapter<CustomImageSelectSelectedAdapter.ViewHolder> {
    protected Context mContext;
    /**
     * Held by reference, so the caller can change it and then notify the adapter.
     */
    public ArrayList<FileImage> fileInMemories;
    protected ICallBack callBack;

    private Utils utils;
    private int paddind;
    protected int size;

    public CustomImageSelectSelectedAdapter(Context context, ArrayList<FileImage> images, ICallBack callBack) {
        mContext = context;
        this.callBack = callBack;
        this.utils = Utils.getInstance();

        DisplayMetrics metrics = utils.getDisplayMatrics(context);

        paddind = utils.dipToPixels(mContext, 5);

        // Float division, then truncation. For example, 1080 / 4.5 = 240, and with 5dp = 15px the
        // cell is 240 - 30 = 210px.
        size = (int) ((metrics.widthPixels) / 4.5F);
        size -= paddind * 2;

        fileInMemories = images;
    }

    @Override
    public CustomImageSelectSelectedAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FileImage fileInMemory = fileInMemories.get(position);

        Glide.with(mContext)
                .load(fileInMemory.path)
                .placeholder(R.color.black)
                .into(holder.imageView);

        holder.frame.setTag(fileInMemory);
    }

    @Override
    public int getItemCount() {
        return fileInMemories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private FrameLayout frame;
        private ImageView imageView;
        private View btnClose;

        ViewHolder(View v) {
            super(v);
            itemView = v;
            frame = v.findViewById(R.id.frame);
            imageView = v.findViewById(R.id.image_view_image_select);
            btnClose = v.findViewById(R.id.btnClose);

            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;

            // The image view is given the same square size as the frame so that the center crop
            // fills it exactly.
            imageView.getLayoutParams().height = size;
            imageView.getLayoutParams().width = size;

            // The close button is visible in every cell; clicks are handled on the frame, not on
            // the button.
            btnClose.setVisibility(View.VISIBLE);

            // Crops to fill the square, so thumbnails keep their aspect ratio without
            // letterboxing.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ((RecyclerView.LayoutParams) frame.getLayoutParams()).setMargins(paddind, paddind, 0, paddind);

            // The item is read from the tag at click time, so recycled holders report the item
            // currently bound.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        FileImage fileInMemory = (FileImage) v.getTag();

                        callBack.onComplete(fileInMemory);
                    }
                }
            });
        }
    }

}
