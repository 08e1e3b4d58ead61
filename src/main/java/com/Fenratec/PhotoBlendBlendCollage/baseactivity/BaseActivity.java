package com.Fenratec.PhotoBlendBlendCollage.baseactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.Fenratec.PhotoBlendBlendCollage.Utility.ImageUtility;
import com.Fenratec.PhotoBlendBlendCollage.ui.SubActivity;
import com.example.gallery.ui.GalleryActivity;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {

    /**
     * Starts SubActivity showing the fragment of that class, with args as its arguments.
     */
    public void launchSubActivity(String fragmentClassName, Bundle args) {
        Intent intent = new Intent(this, SubActivity.class);
        intent.putExtra(SubActivity.FRAGMENT, fragmentClassName);
        intent.putExtra(SubActivity.ARGS, args);
        startActivity(intent);
    }

    /**
     * Opens the picker for one picture, with the extras that BackgroundFragment passes; the answer
     * comes to onActivityResult under MULTI_IMAGE_SELECT1.
     */
    protected void pickPicture() {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra(GalleryActivity.IS_MULTI_SELECT, true);
        intent.putExtra(GalleryActivity.FILE_TYPE_SELECTION, false);
        intent.putExtra(GalleryActivity.MAX_SELECTION_PHOTOS, 1);
        intent.putExtra(GalleryActivity.EXACT_SELECTION_PHOTOS, 1);
        startActivityForResult(intent, GalleryActivity.MULTI_IMAGE_SELECT1);
    }

    /**
     * The picture that pickPicture's picker returned, decoded and turned upright; null for any other
     * answer.
     */
    protected Bitmap pickedPicture(int requestCode, int resultCode, Intent data) {
        if (requestCode != GalleryActivity.MULTI_IMAGE_SELECT1 || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(GalleryActivity.SELECTED_IMAGES);
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        return ImageUtility.getInstance().checkExifAndManageRotation(paths.get(0));
    }
}
