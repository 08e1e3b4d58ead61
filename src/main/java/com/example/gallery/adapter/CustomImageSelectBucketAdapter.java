/*
 * Shows gallery folders as a two-column grid of preview images, each with the folder name and its
 * item count beneath. It reuses the image-select row layout and makes its name container visible.
 * Cells are half the screen width minus a 5dp margin on each side, and the ripple view is sized to
 * cover the cell plus both margins. A tap hands the tagged GalleryBucket to the callback; the
 * adapter keeps no selection state. Items fade in as they first appear, tracked by the same
 * furthest-position rule as the image grid.
 */
package com.example.gallery.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.gallery.R;
import com.example.gallery.model.GalleryBucket;
import com.example.gallery.utility.ICallBack;
import com.example.gallery.utility.Utils;

import java.util.ArrayList;

public class CustomImageSelectBucketAdapter extends RecyclerView.Adapter<CustomImageSelectBucketAdapter.ViewHolder> {
    /**
     * Highest position already faded in. It starts at -1 so that the first bind animates.
     */
    private int lastPosition = -1;  // for animation
    protected Context mContext;
    public ArrayList<GalleryBucket> galleryBuckets;
    protected ICallBack callBack;

    private Utils utils;
    private int paddind;
    protected int size;

    public CustomImageSelectBucketAdapter(Context context, ArrayList<GalleryBucket> galleryBuckets, ICallBack callBack) {
        mContext = context;
        this.callBack = callBack;
        this.utils = Utils.getInstance();

        DisplayMetrics metrics = utils.getDisplayMatrics(context);

        // 5dp converted to pixels, used as the margin on every side of a cell.
        paddind = utils.dipToPixels(mContext, 5);

        // For example, at 1080px wide with 5dp = 15px, the cell is 540 - 30 = 510px. Integer
        // division drops any odd pixel.
        size = (metrics.widthPixels) / 2;
        size -= paddind * 2;

        this.galleryBuckets = galleryBuckets;
    }

    @Override
    public CustomImageSelectBucketAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_select, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GalleryBucket galleryBucket = galleryBuckets.get(position);

        // Unlike the image grids, there is no flag here to switch the fade off.
        animate(holder, position);

        Glide.with(mContext)
                .load(galleryBucket.previewPath)
                .placeholder(R.color.black)
                .into(holder.imageView);

        holder.textView.setText(galleryBucket.folderName);
        // The count is shown in brackets after the name, e.g. " (12)".
        holder.textCount.setText(" (" + galleryBucket.countItem + ")");
        // The click listener reads the bucket from this tag, so recycled holders always report
        // their current folder.
        holder.frame.setTag(galleryBucket);
    }

    @Override
    public void onViewDetachedFromWindow(final ViewHolder holder) {
        // if the view is recycled , dispose the animation
        if (holder instanceof ViewHolder) {
            holder.clearAnimation();
        }
    }

    /**
     * Fades in only positions beyond the furthest one reached. Binding position 1 (or 0 for a
     * single-folder list) sets lastPosition back to it, so everything after it fades in again when
     * next bound.
     */
    private void animate(RecyclerView.ViewHolder holder, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }

        if (position == (galleryBuckets.size() > 1 ? 1 : 0)) {
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return galleryBuckets.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private View frame;
        private ImageView imageView;
        private View viewAlpha;
        private View rippleView;
        private LinearLayout nameCont;
        private TextView textView;
        private TextView textCount;

        ViewHolder(View v) {
            super(v);
            itemView = v;
            frame = v.findViewById(R.id.frame);
            imageView = v.findViewById(R.id.image_view_image_select);
            viewAlpha = v.findViewById(R.id.view_alpha);
            rippleView = v.findViewById(R.id.rippleView);
            nameCont = v.findViewById(R.id.nameCont);
            textView = v.findViewById(R.id.text);
            textCount = v.findViewById(R.id.textCount);

            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;

            // The cell plus both margins fills the full column. In the example above, 510 + 30 =
            // 540px.
            rippleView.getLayoutParams().height = size + (paddind * 2);
            rippleView.getLayoutParams().width = size + (paddind * 2);

            // The shared layout is also used by image cells, which do not show the name row.
            nameCont.setVisibility(View.VISIBLE);

            // Margins are applied only from Lollipop on, and the cast expects FrameLayout params
            // on the frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((FrameLayout.LayoutParams) frame.getLayoutParams()).setMargins(paddind, paddind, paddind, paddind);
            }

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no callback set, taps do nothing.
                    if (callBack != null) {
                        GalleryBucket galleryBucket = (GalleryBucket) v.getTag();

                        callBack.onComplete(galleryBucket);
                    }
                }
            });
        }

        void clearAnimation() {
            itemView.clearAnimation();
        }
    }

}
