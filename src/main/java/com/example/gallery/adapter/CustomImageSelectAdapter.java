/*
 * Shows a four-column grid of image thumbnails and lets the user pick one or several of them. Each
 * cell loads its FileImage path through Glide and shows an overlay view while the item's
 * isSelected flag is set. In multi-select mode, a tap toggles that flag, refreshes the overlay and
 * adds the item to or removes it from the public paths list; a tap that would add past
 * GalleryActivity's maxSelectionPhotos is refused with a snackbar. Whenever a callback is set, it
 * receives the tapped item afterwards. The context must be a GalleryActivity for multi-select,
 * because the click handler casts it.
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

import com.bumptech.glide.Glide;
import com.example.gallery.R;
import com.example.gallery.model.FileImage;
import com.example.gallery.ui.GalleryActivity;
import com.example.gallery.utility.ICallBack;
import com.example.gallery.utility.Utils;

import java.util.ArrayList;

public class CustomImageSelectAdapter extends RecyclerView.Adapter<CustomImageSelectAdapter.ViewHolder> {
    /**
     * Highest position already faded in. It starts at -1 so that position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;  // for animation
    protected Context mContext;
    /**
     * Backing list, held by reference, so the isSelected flags flipped by clicks are visible to
     * whoever passed it in.
     */
    public ArrayList<FileImage> fileInMemories;
    protected ICallBack callBack;
    /**
     * When true, onBindViewHolder skips animate entirely and lastPosition stays where it was.
     */
    public boolean stopAnimation;
    private boolean isMultiSelect;

    private Utils utils;
    private int paddind;
    protected int size;

    /**
     * Items accepted by taps in multi-select mode, in tap order. It is null until the first
     * accepted tap, and items already flagged when the list was passed in are not in it.
     */
    public ArrayList<FileImage> paths;

    public CustomImageSelectAdapter(Context context, ArrayList<FileImage> images, ICallBack callBack,boolean isMultiSelect) {
        mContext = context;
        this.callBack = callBack;
        this.isMultiSelect = isMultiSelect;
        this.utils = Utils.getInstance();

        DisplayMetrics metrics = utils.getDisplayMatrics(context);

        paddind = utils.dipToPixels(mContext, 2);

        // Each cell takes a quarter of the screen width, minus the margin on both sides. For
        // example, at 1080px wide with 2dp = 6px, the cell is 270 - 12 = 258px. Integer division
        // truncates any remainder.
        size = (metrics.widthPixels) / 4;
        size -= paddind * 2;

        fileInMemories = images;
    }

    @Override
    public CustomImageSelectAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_select, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FileImage fileInMemory = fileInMemories.get(position);

        if (!stopAnimation)
            animate(holder, position);

        Glide.with(mContext)
                .load(fileInMemory.path)
                .placeholder(R.color.black)
                .into(holder.imageView);

        // The tag lets the click listener, set once per holder, find whichever item is currently
        // bound to it.
        holder.frame.setTag(fileInMemory);
        // Holders are recycled, so the overlay must be reset on every bind or a cell would keep
        // the previous item's state.
        setVisibility(fileInMemory, holder.viewAlpha);
    }

    /**
     * Stops any running fade so that a view leaving the screen does not carry it into its next
     * bind.
     */
    @Override
    public void onViewDetachedFromWindow(final ViewHolder holder) {
        // if the view is recycled , dispose the animation
        holder.clearAnimation();
    }

    /**
     * Fades in only positions past the furthest one reached, so scrolling back up does not replay
     * the effect. When position 2 is bound (position 0 if the list has two or fewer items),
     * lastPosition is set back to it. For example, after reaching 10, scrolling back to 2 makes
     * positions 3 and onward fade in again.
     */
    private void animate(RecyclerView.ViewHolder holder, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }

        if (position == (fileInMemories.size() > 2 ? 2 : 0)) {
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return fileInMemories.size();
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's space in the layout.
     */
    private void setVisibility(FileImage fileInMemory, View viewAlpha) {
        if (fileInMemory.isSelected)
            viewAlpha.setVisibility(View.VISIBLE);
        else
            viewAlpha.setVisibility(View.INVISIBLE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private View frame;
        private ImageView imageView;
        private View viewAlpha;

        ViewHolder(View v) {
            super(v);
            itemView = v;
            frame = v.findViewById(R.id.frame);
            imageView = v.findViewById(R.id.image_view_image_select);
            viewAlpha = v.findViewById(R.id.view_alpha);

            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;

            // Margins are applied only from Lollipop on. The cast expects the frame's parent to
            // use FrameLayout params.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((FrameLayout.LayoutParams) frame.getLayoutParams()).setMargins(paddind, paddind, paddind, paddind);
            }

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        FileImage fileInMemory = (FileImage) v.getTag();

                        if (isMultiSelect) {
                            // The limit blocks only adding a new item; deselecting is always
                            // allowed even when the list is full.
                            if (paths != null && paths.size() == ((GalleryActivity) mContext).maxSelectionPhotos && !fileInMemory.isSelected) {
                                utils.showSnakeBar(frame, String.format(mContext.getString(R.string.you_cannot_select_more_than_this), ((GalleryActivity) mContext).maxSelectionPhotos));
                            } else {
                                if (fileInMemory.isSelected)
                                    fileInMemory.isSelected = false;
                                else
                                    fileInMemory.isSelected = true;

                                setVisibility(fileInMemory, viewAlpha);

                                // Created on the first accepted tap, so a null list means nothing
                                // has been picked yet.
                                if (paths == null) paths = new ArrayList<>();
                                if (fileInMemory.isSelected)
                                    paths.add(fileInMemory);
                                else paths.remove(fileInMemory);
                            }
                        }

                        // This runs even when the limit refused the tap, and in single-select mode
                        // it is the only effect of a tap.
                        callBack.onComplete(fileInMemory);
                    }
                }
            });
        }


        void clearAnimation() {
            itemView.clearAnimation();
        }
    }

}
