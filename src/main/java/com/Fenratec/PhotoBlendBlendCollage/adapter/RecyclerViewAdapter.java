package com.Fenratec.PhotoBlendBlendCollage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Fenratec.PhotoBlendBlendCollage.R;
import com.example.gallery.utility.ICallBack;

import java.util.List;

/**
 * A row per icon; a tap calls back with the row's position as an Integer.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    private Context mContext;
    private List<Integer> icons;
    private ICallBack callBack;

    public RecyclerViewAdapter(Context context, int type, List<Integer> icons, ICallBack callBack) {
        mContext = context;
        this.icons = icons;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.icon.setImageResource(icons.get(position));
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        ViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onComplete(getAdapterPosition());
                }
            });
        }
    }
}
