package com.Fenratec.PhotoBlendBlendCollage.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.Fenratec.PhotoBlendBlendCollage.R;
import com.Fenratec.PhotoBlendBlendCollage.Utility.PermissionsUtility;
import com.Fenratec.PhotoBlendBlendCollage.baseactivity.BaseActivity;

/**
 * The launcher screen: "Choose photo" picks the user's photo and opens the blend screen with it.
 */
public class MainActivity extends BaseActivity {
    /**
     * The picked photo, which BackgroundFragment turns into its first sticker.
     */
    public static Bitmap photo;
    /**
     * The screen's size in px, which BackgroundFragment.resize fits the background to.
     */
    public static int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        findViewById(R.id.choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionsUtility.getInstance().checkStoragePermission(MainActivity.this)) {
                    pickPicture();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picked = pickedPicture(requestCode, resultCode, data);
        if (picked != null) {
            photo = picked;
            launchSubActivity(BackgroundFragment.class.getName(), null);
        }
    }
}
