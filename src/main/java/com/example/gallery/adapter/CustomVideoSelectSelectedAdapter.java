/*
 * Shows FileImage thumbnails as square cells about a 4.5th of the screen width, each with its
 * close button made visible. Each cell's frame carries its FileImage as a tag, and a click sends
 * that file to callBack.onComplete.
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

public class CustomVideoSelectSelectedAdapter extends RecyclerView.Adapter<CustomVideoSelectSelectedAdapter.ViewHolder> {

    public ArrayList<FileImage> fileInMemories;
    private int paddind;
    protected Context mContext;
    protected ICallBack callBack;
    private Utils utils;
    protected int size;


    public CustomVideoSelectSelectedAdapter(Context context, ArrayList<FileImage> fileInMemories,
                                            ICallBack callBack) {
        super();
        mContext = context;
        this.callBack = callBack;
        utils = Utils.getInstance();
        DisplayMetrics displaymetrics = utils.getDisplayMatrics(context);
        int screenWidth = displaymetrics.widthPixels;
        // Set the padding of the single image
        paddind = utils.dipToPixels(mContext, 5);
        // Set the size of the single image
        size = (int)(screenWidth/4.5f);
        // Example: on a 1080 px screen with 15 px padding, 1080 / 4.5 = 240 and 240 - 30 = 210.
        // With a left margin of 15 and no right margin, each cell takes 225 px, so about 4.8 cells
        // fit across.
        size = size - (paddind * 2);
        this.fileInMemories = fileInMemories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The position must index into fileInMemories. The list is public, so changes to it need a
        // notify call.
        FileImage fileInMemory = fileInMemories.get(position);

        Glide.with(mContext).load(fileInMemory.path).override(100, 100)
                .placeholder(R.color.black)
                .into(holder.imageView);
        // The click listener reads this tag, so it reports the file currently bound to the
        // recycled row.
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

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            frame = itemView.findViewById(R.id.frame);
            imageView = itemView.findViewById(R.id.image_view_image_select);
            btnClose = itemView.findViewById(R.id.btnClose);

            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;

            // The image is given the frame's size and is center-cropped to fill the square. The
            // frame then gets margins on every side but the right.
            imageView.getLayoutParams().height = size;
            imageView.getLayoutParams().width = size;

            btnClose.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ((RecyclerView.LayoutParams) frame.getLayoutParams()).setMargins(paddind, paddind, 0, paddind);

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a callback, clicks do nothing.
                    if(callBack != null){
                        FileImage fileInMemory = (FileImage) view.getTag();
                        callBack.onComplete(fileInMemory);
                    }
                }
            });
        }
    }
}
