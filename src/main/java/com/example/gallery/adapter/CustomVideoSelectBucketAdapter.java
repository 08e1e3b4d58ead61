/*
 * Shows each GalleryBucket as a square grid cell whose side is half the screen width minus
 * padding, with a Glide preview, the folder name and the item count. The bucket is stored as the
 * tag of the cell's frame, and the click listener reads it back from there and passes it to
 * callBack.onComplete. A fade-in plays when a position is bound that is higher than any bound
 * before, and the animation is cleared when a row leaves the window.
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

public class CustomVideoSelectBucketAdapter extends RecyclerView.Adapter<CustomVideoSelectBucketAdapter.ViewHolder> {

    public ArrayList<GalleryBucket> galleryBuckets;
    /**
     * Highest position that has played the fade-in. It starts at -1 so that position 0 fades in on
     * its first bind.
     */
    private int lastPosition = -1;
    /**
     * A 5 dp value in pixels. It is the margin around each frame and is added back to size the
     * ripple view.
     */
    private int paddind;
    protected Context mContext;
    protected ICallBack callBack;
    private Utils utils;
    protected int size;


    public CustomVideoSelectBucketAdapter(Context context, ArrayList<GalleryBucket> galleryBuckets,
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
        size = screenWidth/2;
        // Example: if the screen is 1080 px wide and dipToPixels returns 15, size is 540 - 30 =
        // 510. With 15 px margins on each side, each cell then takes 540 px, so two cells fill the
        // width.
        size = size - (paddind * 2);
        this.galleryBuckets = galleryBuckets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_image_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        GalleryBucket galleryBucket = galleryBuckets.get(position);
        // The animation is started before the image loads. Any position must index into
        // galleryBuckets, which is public and must be followed by a notify call when it is
        // changed.
        animate(holder, position);

        Glide.with(mContext).load(galleryBucket.previewPath).override(100, 100)
                .placeholder(R.color.black)
                .into(holder.imageView);
        holder.textView.setText(galleryBucket.folderName);
        // The count is shown after the name in parentheses, for example " (12)".
        holder.textCount.setText(" (" + galleryBucket.countItem + ")");
        // The listener is created once per holder, so the tag is what lets a recycled row report
        // the bucket currently bound to it rather than the first one.
        holder.frame.setTag(galleryBucket);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        if (holder instanceof ViewHolder) {
            // Stops a fade that is still running so that a recycled row does not reappear
            // mid-animation.
            holder.clearAnimation();
        }
    }

    private void animate(RecyclerView.ViewHolder
                                 holder, int position) {
        // Scrolling back over positions already seen does not replay the fade.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }

        // The reset position is 1 when the list has more than one item, otherwise 0.
        int initialPos = 0;
        if(galleryBuckets.size() > 1)
            initialPos = 1;

        // Binding the reset position lowers lastPosition. For example, after scrolling to 10,
        // binding position 1 sets it to 1, so positions 2 to 10 fade in again on the way down.
        if (position == initialPos) {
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

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            frame = itemView.findViewById(R.id.frame);
            imageView = itemView.findViewById(R.id.image_view_image_select);
            viewAlpha = itemView.findViewById(R.id.view_alpha);
            rippleView = itemView.findViewById(R.id.rippleView);
            nameCont = itemView.findViewById(R.id.nameCont);
            textView = itemView.findViewById(R.id.text);
            textCount = itemView.findViewById(R.id.textCount);

            // The size is fixed per holder because size and padding never change after
            // construction.
            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;

            // The ripple covers the frame plus its margin on both sides, for example 510 + 30 =
            // 540 px.
            rippleView.getLayoutParams().height = size + paddind*2;
            rippleView.getLayoutParams().width = size + paddind*2;

            nameCont.setVisibility(View.VISIBLE);

            // Margins are applied only on API 21 and up. The cast requires the frame's parent in
            // row_image_select to be a FrameLayout.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((FrameLayout.LayoutParams) frame.getLayoutParams()).setMargins(paddind, paddind, paddind, paddind);
            }

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a callback, clicks do nothing.
                    if(callBack != null){
                        GalleryBucket galleryBucket = (GalleryBucket) view.getTag();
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
