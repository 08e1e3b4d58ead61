package com.Fenratec.PhotoBlendBlendCollage.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the saved picture whose path comes in the argument "frameLayout".
 */
public class DoneFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString("frameLayout")));
        return image;
    }
}
