/*
 * Hosts the photo or video picker. It reads selection options from the launching Intent, checks
 * the storage permission, and then places VideosFragment or PhotosFragment in content_main
 * depending on fileTypeSelection. If the permission has to be requested, the fragment is placed
 * from onRequestPermissionsResult when it is granted, and otherwise the activity finishes with
 * RESULT_CANCELED. The toolbar's back action and its Done item are routed to whichever of the two
 * fragments is visible.
 */
package com.example.gallery.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.example.gallery.R;

import java.lang.reflect.Field;

public class GalleryActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * Intent extra keys. Each one is read in onCreate only if the extra is present, so the field
     * defaults apply otherwise.
     */
    public static final String MAX_SELECTION_PHOTOS = "max_select_images";
    public static final String EXACT_SELECTION_PHOTOS = "exact_select_images";
    public static final String IS_MULTI_SELECT = "is_multi_select";
    public static final String FILE_TYPE_SELECTION = "file_type_selected";

    public static final int MULTI_IMAGE_SELECT = 501;
    public static final int MULTI_VIDEO_SELECT = 502;
    public static final int MULTI_IMAGE_SELECT1 = 504;
    public final boolean SHOW_GIF = false;
    public final boolean SHOW_PNG = true;
    public static final String SELECTED_IMAGES = "selected_images";

    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    /**
     * Defaults to 1. The Done item is shown only when isMultiSelect is set and this value is
     * greater than 1.
     */
    public int maxSelectionPhotos = 1;
    /**
     * Stays 0 when the extra is absent.
     */
    public int exactSelectionPhotos;
    public boolean fileTypeSelection = false; //true selected video else photo
    public boolean isMultiSelect;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why showMenuDone checks it.
     */
    protected MenuItem menuDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Must run after the toolbar field is assigned, since it reads a field from that toolbar.
        setActionBarStyle();

        if (getIntent() != null && getIntent().hasExtra(GalleryActivity.IS_MULTI_SELECT)) {
            isMultiSelect = getIntent().getBooleanExtra(GalleryActivity.IS_MULTI_SELECT, false);
        }

        if (getIntent() != null && getIntent().hasExtra(GalleryActivity.MAX_SELECTION_PHOTOS)) {
            maxSelectionPhotos = getIntent().getIntExtra(GalleryActivity.MAX_SELECTION_PHOTOS, 1);
        }

        if (getIntent() != null && getIntent().hasExtra(GalleryActivity.EXACT_SELECTION_PHOTOS)) {
            exactSelectionPhotos = getIntent().getIntExtra(GalleryActivity.EXACT_SELECTION_PHOTOS, 0);
        }

        if (getIntent() != null && getIntent().hasExtra(GalleryActivity.FILE_TYPE_SELECTION)) {
            fileTypeSelection = getIntent().getBooleanExtra(GalleryActivity.FILE_TYPE_SELECTION, false);
        }

        // A false result means a permission request was sent, and the fragment is then placed in
        // onRequestPermissionsResult instead.
        if (checkStoragePermission(GalleryActivity.this)) {
            if (fileTypeSelection) {
                replaceFragment(VideosFragment.class.getName(), null, null);
            } else {
                replaceFragment(PhotosFragment.class.getName(), null, null);
            }
        }
    }

    /**
     * Update ActionBar
     */
    protected TextView setActionBarStyle() {
        TextView title = null;
        try {
            // Reads the Toolbar's private title view by reflection. If the field lookup fails, the
            // exception is printed and null is returned.
            Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            title = (TextView) titleField.get(toolbar);
            title.setTypeface(Typeface.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    public void replaceFragment(String tag, String backStackTag, Bundle bundle) {
        // Any fragment already holding this tag is removed in its own commit before the new one is
        // added.
        Fragment fFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fFragment != null)
            getSupportFragmentManager().beginTransaction().remove(fFragment).commit();

        // The tag is also used as the class name to instantiate, so callers must pass a Fragment
        // class name, as they do with getName().
        fFragment = Fragment.instantiate(GalleryActivity.this, tag, bundle);
        // commitAllowingStateLoss lets this run even after state is saved, for example when called
        // from a permission result.
        if (backStackTag != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fFragment, tag).addToBackStack(backStackTag).commitAllowingStateLoss();
        else
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fFragment, tag).commitAllowingStateLoss();
    }

    public void showMenuDone(boolean visibility) {
        if (menuDone != null) {
            menuDone.setVisible(visibility);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        // Kept so that showMenuDone can toggle the item later.
        menuDone = menu.findItem(R.id.action_done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_done) {
            // The lookup works because replaceFragment tags each fragment with its class name.
            PhotosFragment photosFragment = (PhotosFragment) getSupportFragmentManager().findFragmentByTag(PhotosFragment.class.getName());
            VideosFragment videoFragment = (VideosFragment) getSupportFragmentManager().findFragmentByTag(VideosFragment.class.getName());
            if (photosFragment != null && photosFragment.isVisible()) {
                photosFragment.onDoneClick();
            } else if (videoFragment != null && videoFragment.isVisible()) {
                videoFragment.onDoneClick();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // For example, isMultiSelect true with a maximum of 1 still hides Done.
        showMenuDone(isMultiSelect && maxSelectionPhotos > 1);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handed to whichever picker fragment is visible. The activity itself goes back
        // only when neither one is showing.
        PhotosFragment photoViewFragment = (PhotosFragment) getSupportFragmentManager().findFragmentByTag(PhotosFragment.class.getName());
        VideosFragment videoFragment = (VideosFragment) getSupportFragmentManager().findFragmentByTag(VideosFragment.class.getName());
        if (photoViewFragment != null && photoViewFragment.isVisible()) {
            photoViewFragment.onBackPressed();
        } else if (videoFragment != null && videoFragment.isVisible()) {
            videoFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same choice of fragment as in onCreate, made here once the permission is
                    // granted.
                    if (fileTypeSelection) {
                        replaceFragment(VideosFragment.class.getName(), null, null);
                    } else {
                        replaceFragment(PhotosFragment.class.getName(), null, null);
                    }

                } else {
                    // On denial or a cancelled request, the user is told, the result is set to
                    // cancelled and the activity closes.
                    Toast.makeText(GalleryActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_CANCELED, intent);
                    supportFinishAfterTransition();
                }
                return;
            }
        }
    }

    /**
     * Returns true only when the permission is already held. The context is cast to
     * AppCompatActivity, so it must be one.
     */
    public boolean checkStoragePermission(Context context) {
        boolean state = false;
        if (!checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions((AppCompatActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            state = true;
        }

        return state;
    }

    private boolean checkPermission(Context context, String permission) {
        // Below API 23, permissions are granted at install time, so the check always passes there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            int result = ContextCompat.checkSelfPermission(context, permission);
            return (result == PackageManager.PERMISSION_GRANTED);
        }
    }


}
