/*
 * Places the photo held in MainActivity.photo as a sticker over a background picture. The
 * background comes from bundled drawables or from a gallery pick that can be cropped first, and a
 * colour lookup filter can tint both. The unfiltered background is kept in face and shown as
 * facetemp, while the sticker keeps its unfiltered source as its original bitmap, so each filter
 * starts from unfiltered pixels. Picking a filter or a new background runs BackgroundFilterTask,
 * whose result then starts StickerFilterTask; both share the RenderScript context, script and
 * allocation fields. storeImage captures the sized container, saves it and opens DoneFragment with
 * the saved path.
 */
package com.Fenratec.PhotoBlendBlendCollage.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Fenratec.PhotoBlendBlendCollage.R;
import com.Fenratec.PhotoBlendBlendCollage.Utility.ImageUtility;
import com.Fenratec.PhotoBlendBlendCollage.Utility.ImageUtils;
import com.Fenratec.PhotoBlendBlendCollage.Utility.PermissionsUtility;
import com.Fenratec.PhotoBlendBlendCollage.adapter.RecyclerViewAdapter;
import com.Fenratec.PhotoBlendBlendCollage.baseactivity.BaseActivity;
import com.example.gallery.ui.GalleryActivity;
import com.example.gallery.utility.ICallBack;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackgroundFragment extends Fragment {

    /**
     * image shows facetemp, the background as currently filtered.
     */
    ImageView image, facetwo;
    /**
     * Holds the background view and the sticker view; setLayoutParams sizes it to the background,
     * and storeImage captures it.
     */
    RelativeLayout imagelayout;
    Bitmap mBitmap1, mOutputBitmap, moutputBitmap1;
    /**
     * face is the trimmed, resized background before any filter and facetemp the version on
     * screen; bitmap is the sticker source a filter task reads, and bitmaptemp the last bitmap put
     * into the sticker.
     */
    Bitmap bitmap, bitmap1, bitmaptemp, face, facetemp;
    /**
     * Path of the cropped image returned by the crop screen; the file is deleted once decoded.
     */
    String pathnew;
    boolean enabled = true;
    /**
     * Background drawables indexed by position in the background list; entry 0 supplies the
     * starting background, while tapping position 0 in the list opens the gallery instead.
     */
    int[] faceResIds = new int[]{
            R.drawable.a1, R.drawable.a1, R.drawable.a2, R.drawable.a3,
            R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7,
            R.drawable.a8, R.drawable.a9, R.drawable.a10, R.drawable.a11,
            R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15,
            R.drawable.a16, R.drawable.a17, R.drawable.a18, R.drawable.a19,
            R.drawable.a20};
    /**
     * Icons for the background list, at the same positions as faceResIds.
     */
    Integer[] backgroundIcons = {R.drawable.a0icon, R.drawable.a1icon, R.drawable.a2icon, R.drawable.a3icon,
            R.drawable.a4icon, R.drawable.a5icon, R.drawable.a6icon, R.drawable.a7icon,
            R.drawable.a8icon, R.drawable.a9icon, R.drawable.a10icon, R.drawable.a11icon,
            R.drawable.a12icon, R.drawable.a13icon, R.drawable.a14icon, R.drawable.a15icon,
            R.drawable.a16icon, R.drawable.a17icon, R.drawable.a18icon, R.drawable.a19icon,
            R.drawable.a20icon};
    /**
     * Icons for the filter list; a tapped position becomes mFilter and indexes mLut3D, with 0
     * meaning no filter.
     */
    Integer[] filterIcons = {R.drawable.filter0, R.drawable.filter2,
            R.drawable.filter4, R.drawable.filter6,
            R.drawable.filter8, R.drawable.filter9, R.drawable.filter10};
    @BindView(R.id.change)
    TextView btnChange;
    @BindView(R.id.collage)
    TextView btnCollage;
    @BindView(R.id.filter)
    TextView btnFilter;
    @BindView(R.id.backgroundrecycle)
    RecyclerView backgroundrecycle;
    @BindView(R.id.filterrecycler)
    RecyclerView filterrecycle;
    @BindView(R.id.stickerView)
    StickerView stickerView;
    /**
     * Built in onCreate from the icon arrays, before onViewCreated hands them to the adapters.
     */
    List<Integer> backgrounds, filters;
    RecyclerViewAdapter backgroundAdapter, filterAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife binds the annotated views from this layout, so those fields are usable only
        // after this method returns.
        View view = inflater.inflate(R.layout.cropactivity, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    private void addSticker(final Bitmap photo) {
        // The bitmap is also stored as the sticker's original, so later filters and the no-filter
        // option read unfiltered pixels even after replaceSticker swaps the drawable.
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(photo));
        sticker.setOriginalBitmap(photo);
        stickerView.addSticker(sticker);
    }

    public void addStickerFromSource(Bitmap photo) {
        // Works like addSticker but on a mutable copy, so the sticker does not share the caller's
        // bitmap.
        final Bitmap photo1 = photo.copy(photo.getConfig(), true);
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(photo1));
        sticker.setOriginalBitmap(photo1);
        stickerView.addSticker(sticker);
    }

    /**
     * Swaps only the drawable of the selected sticker and leaves its original bitmap untouched;
     * nothing happens when no sticker is selected or it is not a DrawableSticker.
     */
    private void replaceSticker(Bitmap photo) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null && sticker instanceof DrawableSticker) {
            ((DrawableSticker) sticker).setDrawable(new BitmapDrawable(photo));
            stickerView.replace(sticker);
            stickerView.invalidate();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        image = view.findViewById(R.id.image);
        imagelayout = view.findViewById(R.id.imagelayout);

        bitmap1 = MainActivity.photo;
        // The sticker gets its own copy rather than MainActivity.photo itself; onDestroy recycles
        // bitmap but leaves the shared photo.
        bitmap = bitmap1.copy(bitmap1.getConfig(), false);
        // The starting background is trimmed, then fitted to the screen; facetemp is a separate
        // copy so filtered results can replace it while face keeps the unfiltered pixels.
        face = resize(ImageUtility.TrimBitmap(BitmapFactory.decodeResource(getActivity().getResources(), faceResIds[0])));
        facetemp = face.copy(face.getConfig(), false);
        // The views are sized to face before it is shown.
        setLayoutParams();
        image.setImageBitmap(facetemp);
        addSticker(bitmap);

        backgroundrecycle.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterrecycle.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The callback receives the tapped position. Position 0 restores both pictures from their
        // unfiltered sources without RenderScript; any other position runs BackgroundFilterTask,
        // which then filters the sticker.
        filterAdapter = new RecyclerViewAdapter(getActivity(), 0, filters, new ICallBack() {
            @Override
            public void onComplete(Object object) {
                mFilter = (int) object;
                if (mFilter == 0) {
                    facetemp = face.copy(face.getConfig(), false);
                    Sticker sticker = stickerView.getCurrentSticker();
                    if (sticker != null && sticker instanceof DrawableSticker) {
                        // bitmaptemp changes only when a DrawableSticker is selected; otherwise it
                        // keeps its earlier value and no replacement happens.
                        bitmaptemp = ((DrawableSticker) sticker).getOriginalBitmap();
                    }
                    image.setImageBitmap(facetemp);
                    if (sticker != null && sticker instanceof DrawableSticker) {
                        replaceSticker(bitmaptemp);
                    }
                } else {
                    new BackgroundFilterTask().execute();
                }
            }
        });
        backgroundAdapter = new RecyclerViewAdapter(getActivity(), 1, backgrounds, new ICallBack() {
            @Override
            public void onComplete(Object object) {
                int position = (int) object;
                if (position == 0) {
                    // Position 0 opens the gallery only when the permission check returns true;
                    // otherwise the tap does nothing here.
                    if (PermissionsUtility.getInstance().checkStoragePermission(getActivity())) {
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        // One image is requested.
                        intent.putExtra(GalleryActivity.IS_MULTI_SELECT, true);
                        intent.putExtra(GalleryActivity.FILE_TYPE_SELECTION, false);
                        intent.putExtra(GalleryActivity.MAX_SELECTION_PHOTOS, 1);
                        intent.putExtra(GalleryActivity.EXACT_SELECTION_PHOTOS, 1);
                        // The pick comes back in onActivityResult under MULTI_IMAGE_SELECT1.
                        startActivityForResult(intent, GalleryActivity.MULTI_IMAGE_SELECT1);
                    }
                } else {
                    // Other positions index faceResIds directly, so position 5 loads
                    // R.drawable.a5.
                    face = resize(ImageUtility.TrimBitmap(BitmapFactory.decodeResource(getActivity().getResources(), faceResIds[position])));
                    facetemp = face.copy(face.getConfig(), false);
                    setLayoutParams();
                    image.setImageBitmap(facetemp);
                    // The current filter is reapplied to the new background, and the task chain
                    // then refilters the sticker too.
                    if (mFilter != 0) {
                        new BackgroundFilterTask().execute();
                    }
                }


            }
        });
        backgroundrecycle.setAdapter(backgroundAdapter);
        filterrecycle.setAdapter(filterAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arrays.asList gives fixed-size lists backed by the icon arrays.
        filters = Arrays.asList(filterIcons);
        backgrounds = Arrays.asList(backgroundIcons);
        // The RenderScript context lives from onCreate to onDestroy and is shared by both filter
        // tasks.
        mRs = RenderScript.create(getActivity());
    }

    /**
     * Gives the container, the background view and the sticker view the exact size of face, so the
     * sticker area and the area storeImage captures line up with the background. It must run after
     * face changes and before the new picture is shown.
     */
    public void setLayoutParams() {
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imagelayout.getLayoutParams();
        params1.height = face.getHeight();
        params1.width = face.getWidth();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) image.getLayoutParams();
        params2.height = face.getHeight();
        params2.width = face.getWidth();
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
        params3.height = face.getHeight();
        params3.width = face.getWidth();
        imagelayout.setLayoutParams(params1);
        image.setLayoutParams(params2);
        stickerView.setLayoutParams(params3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled or failed ones skip both the switch and
        // the super call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GalleryActivity.MULTI_IMAGE_SELECT1:
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey(GalleryActivity.SELECTED_IMAGES)) {
                        ArrayList<String> paths = data.getExtras().getStringArrayList(GalleryActivity.SELECTED_IMAGES);
                        if (paths != null && paths.size() > 0) {
                            // The pick is resampled into one fixed file on external storage, which
                            // each pick overwrites and which is deleted when the original is used.
                            final String new_loc = Environment.getExternalStorageDirectory() + "/" + "tmp_robin.jpg";
                            try {
                                // If resampling fails, no dialog opens.
                                ImageUtils.resampleImageAndSaveToNewLocation(paths.get(0), new_loc);
                                showDialog("Select Original or Crop", "Choose how do you want to use image for further operation?", new_loc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    break;
                case CROP_FROM_CAMERA:
                    try {
                        // The crop screen returns its result path under the same image-path key
                        // that startCropImage sent; with null data this line throws, and the catch
                        // below only logs it.
                        pathnew = data.getStringExtra("image-path");
                        if (pathnew != null) {
                            // The file is loaded with its EXIF rotation handled, then trimmed and
                            // fitted like the bundled backgrounds.
                            face = resize(ImageUtility.TrimBitmap(ImageUtility.getInstance().checkExifAndManageRotation(pathnew)));
                            facetemp = face.copy(face.getConfig(), false);
                            setLayoutParams();
                            image.setImageBitmap(facetemp);
                            // The file is removed once decoded, since face now holds the pixels.
                            File f = new File(pathnew);
                            if (f.exists()) {
                                f.delete();
                            }
                            if (mFilter != 0) {
                                new BackgroundFilterTask().execute();
                            }
                        } else {
                            // With no path the method returns before the super call.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void showDialog(String title, CharSequence message, final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (title != null) builder.setTitle(title);

        builder.setMessage(message);
        // Cropping sends the file to CropImage, whose result comes back under CROP_FROM_CAMERA.
        builder.setPositiveButton("Use Crop Image", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startCropImage(path);
            }
        });
        builder.setNegativeButton("Use Original Image", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Using the original follows the same steps as a crop result: load with rotation,
                // trim, fit, size the views, delete the file, reapply the filter.
                face = resize(ImageUtility.TrimBitmap(ImageUtility.getInstance().checkExifAndManageRotation(path)));
                facetemp = face.copy(face.getConfig(), false);
                setLayoutParams();
                image.setImageBitmap(facetemp);
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
                if (mFilter != 0) {
                    new BackgroundFilterTask().execute();
                }
            }
        });
        builder.show();
    }

    /**
     * Captures the container with the background and stickers as one bitmap, saves it, registers
     * it with the gallery and opens DoneFragment with the saved path.
     */
    public void storeImage() {
        // The sticker view is locked only for the capture and unlocked right after.
        stickerView.setLocked(true);
        imagelayout.setDrawingCacheEnabled(true);
        // The copy is made before the drawing cache is disabled, because disabling it releases the
        // cache bitmap; the copy is then passed through TrimBitmap.
        bitmap1 = ImageUtility.TrimBitmap(Bitmap.createBitmap(imagelayout.getDrawingCache()));
        imagelayout.setDrawingCacheEnabled(false);
        stickerView.setLocked(false);
        // The saved path goes to the gallery index and then to DoneFragment under the key
        // frameLayout.
        String path = ImageUtility.getInstance().saveBitmap(bitmap1, null);
        ImageUtility.getInstance().updateGallery(getActivity(), path);
        Bundle bundle = new Bundle();
        bundle.putString("frameLayout", path);
        ((BaseActivity) getActivity()).launchSubActivity(DoneFragment.class.getName(), bundle);
    }

    private void startCropImage(String path) {
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        // The whole file is decoded only to read its size; sending width and height as aspectX and
        // aspectY gives a crop box with the picture's own proportions, so 1200x900 gives 4:3.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        startActivityForResult(intent, CROP_FROM_CAMERA);
    }

    /**
     * Each press closes one open list before leaving; with both lists hidden it finishes the host
     * activity.
     */
    public void onBackPressed() {
        if (backgroundrecycle.getVisibility() == View.VISIBLE) {
            backgroundrecycle.setVisibility(View.GONE);
        } else if (filterrecycle.getVisibility() == View.VISIBLE) {
            filterrecycle.setVisibility(View.GONE);
        } else {
            getActivity().supportFinishAfterTransition();
        }
    }

    /**
     * Change and Filter each toggle their own list and hide the other, so at most one list is
     * open; with the filter list open, Change swaps it for the background list.
     */
    @OnClick({R.id.change, R.id.collage, R.id.filter})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.change:
                if (filterrecycle.getVisibility() == View.VISIBLE) {
                    filterrecycle.setVisibility(View.GONE);
                    backgroundrecycle.setVisibility(View.VISIBLE);
                } else if (backgroundrecycle.getVisibility() == View.VISIBLE) {
                    backgroundrecycle.setVisibility(View.GONE);
                } else {
                    backgroundrecycle.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.collage:
                ((SubActivity) getActivity()).checkPermission("EDITGALLERY");
                break;
            case R.id.filter:
                if (backgroundrecycle.getVisibility() == View.VISIBLE) {
                    backgroundrecycle.setVisibility(View.GONE);
                    filterrecycle.setVisibility(View.VISIBLE);
                } else if (filterrecycle.getVisibility() == View.VISIBLE) {
                    filterrecycle.setVisibility(View.GONE);
                } else {
                    filterrecycle.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Selected filter position, where 0 means no filter; both tasks read it on a background
     * thread.
     */
    int mFilter = 0;
    /**
     * LUT strips indexed by mFilter, at the same positions as filterIcons.
     */
    int mLut3D[] = {R.drawable.pink, R.drawable.sexylib, R.drawable.ceremony,
            R.drawable.lut_bleach, R.drawable.lut_bw_contrast, R.drawable.lut_instant,
            R.drawable.lut_punch};
    RenderScript mRs;
    Bitmap mBitmap;
    Bitmap mLutBitmap;
    /**
     * Created by whichever task runs first and then reused; each run sets a new cube on it.
     */
    ScriptIntrinsic3DLUT mScriptlut;
    Allocation mAllocIn;
    Allocation mAllocOut;
    Allocation mAllocCube;


    /**
     * Applies the filter in mFilter to the selected sticker's unfiltered original and puts the
     * result into the sticker. It is started only from BackgroundFilterTask.onPostExecute, so the
     * background is updated first.
     */
    class StickerFilterTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the work starts; with no sticker selected, bitmap keeps
            // its earlier value, which at first is the copy added in onViewCreated.
            Sticker sticker = stickerView.getCurrentSticker();
            if (sticker != null && sticker instanceof DrawableSticker) {
                bitmap = ((DrawableSticker) sticker).getOriginalBitmap();
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        protected Bitmap doInBackground(Void... voids) {
            // Same lazy creation as in BackgroundFilterTask. Whichever task runs first creates the
            // script.
            if (mScriptlut == null) {
                mScriptlut = ScriptIntrinsic3DLUT.create(
                        mRs, Element.U8_4(mRs));
            }

            mBitmap = bitmap;
            // The output has the input's size and config, so the script writes pixel for pixel
            // into it.
            mOutputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    bitmap.getConfig());
            mAllocIn = Allocation.createFromBitmap(mRs, mBitmap);
            mAllocOut = Allocation.createFromBitmap(mRs, mOutputBitmap);

            // The LUT strip is decoded on each run and chosen by mFilter.
            mLutBitmap = BitmapFactory.decodeResource(getResources(),
                    mLut3D[mFilter]);
            int w = mLutBitmap.getWidth();
            int h = mLutBitmap.getHeight();

            // The strip is read as square tiles of h by h pixels placed side by side, so the cube
            // edge is w / h.
            final int redDim = w / h;
            final int greenDim = redDim;
            final int blueDim = redDim;

            int[] pixels = new int[w * h];
            int[] lut = new int[w * h];
            mLutBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // Rearrange the flat LUT image into the order of a 3D cube
            for (int red = 0, i = 0; red < redDim; red++) {
                for (int green = 0; green < greenDim; green++) {
                    // Tile number blue is read at x = red + blue * h and y = green. For a 256x16
                    // strip, red 2, green 3 and blue 4 read pixel 2 + 3*256 + 4*16 = 834, i.e. x
                    // 66, y 3, and store it at cube index 2*256 + 3*16 + 4 = 564, since blue
                    // varies fastest, then green, then red.
                    int p = red + (green * w);
                    for (int blue = 0; blue < blueDim; blue++) {
                        lut[i++] = pixels[p + (blue * h)];
                    }
                }
            }

            Type.Builder tb = new Type.Builder(mRs, Element.U8_4(mRs));
            tb.setX(redDim);
            tb.setY(greenDim);
            tb.setZ(blueDim);
            Type t = tb.create();

            mAllocCube = Allocation.createTyped(mRs, t);
            // Copies the packed int pixels into the U8_4 cube without checking the Java array type
            // against the element.
            mAllocCube.copyFromUnchecked(lut);

            mScriptlut.setLUT(mAllocCube);

            // Each input pixel is mapped through the cube into mAllocOut, and copyTo brings the
            // result back into mOutputBitmap before the allocations are destroyed.
            mScriptlut.forEach(mAllocIn, mAllocOut);
            mAllocOut.copyTo(mOutputBitmap);
            mAllocIn.destroy();
            mAllocOut.destroy();
            mAllocCube.destroy();
            // Each task hands on its own output, since a task that runs next reassigns the field.
            return mOutputBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap output) {
            // Runs on the UI thread; only the sticker's drawable changes, so its original stays
            // available for the next filter.
            bitmaptemp = output;
            replaceSticker(bitmaptemp);
        }
    }


    /**
     * Filters a copy of face with the same LUT steps, shows the result, then starts
     * StickerFilterTask. Tasks started with execute() run one at a time on AsyncTask's default
     * serial executor, so two runs do not use the shared fields at once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    class BackgroundFilterTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (mScriptlut == null) {
                mScriptlut = ScriptIntrinsic3DLUT.create(
                        mRs, Element.U8_4(mRs));
            }
            // Starting from face rather than facetemp keeps filters from stacking: switching from
            // one filter to another applies the new one to the unfiltered picture.
            mBitmap = face.copy(face.getConfig(), false);
            mOutputBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(),
                    mBitmap.getConfig());
            mAllocIn = Allocation.createFromBitmap(mRs, mBitmap);
            mAllocOut = Allocation.createFromBitmap(mRs, mOutputBitmap);

            mLutBitmap = BitmapFactory.decodeResource(getResources(),
                    mLut3D[mFilter]);
            int w = mLutBitmap.getWidth();
            int h = mLutBitmap.getHeight();
            // Same tile layout as in StickerFilterTask. For a 256x16 strip, redDim is 16 and the
            // cube holds 4096 entries.
            final int redDim = w / h;
            final int greenDim = redDim;
            final int blueDim = redDim;
            int[] pixels = new int[w * h];
            int[] lut = new int[w * h];
            mLutBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // Rearrange the flat LUT image into the order of a 3D cube
            for (int red = 0, i = 0; red < redDim; red++) {
                for (int green = 0; green < greenDim; green++) {
                    int p = red + (green * w);
                    for (int blue = 0; blue < blueDim; blue++) {
                        lut[i++] = pixels[p + (blue * h)];
                    }
                }
            }
            Type.Builder tb = new Type.Builder(mRs, Element.U8_4(mRs));
            tb.setX(redDim);
            tb.setY(greenDim);
            tb.setZ(blueDim);
            Type t = tb.create();
            mAllocCube = Allocation.createTyped(mRs, t);
            mAllocCube.copyFromUnchecked(lut);
            mScriptlut.setLUT(mAllocCube);

            mScriptlut.forEach(mAllocIn, mAllocOut);
            mAllocOut.copyTo(mOutputBitmap);
            mAllocIn.destroy();
            mAllocOut.destroy();
            mAllocCube.destroy();
            // Each task hands on its own output, since a task that runs next reassigns the field.
            return mOutputBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap output) {
            facetemp = output;
            image.setImageBitmap(facetemp);
            // The sticker is filtered only after the background result is on screen.
            new StickerFilterTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bitmap is checked for null and for an earlier recycle, because several fields can
        // point to the same bitmap. Unless a save replaced it, bitmap1 is MainActivity's shared
        // photo, which a recreated screen starts from again, so that one stays.
        if (mBitmap1 != null && !mBitmap1.isRecycled()) {
            mBitmap1.recycle();
        }
        if (mOutputBitmap != null && !mOutputBitmap.isRecycled()) {
            mOutputBitmap.recycle();
        }
        if (mLutBitmap != null && !mLutBitmap.isRecycled()) {
            mLutBitmap.recycle();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (bitmap1 != null && bitmap1 != MainActivity.photo && !bitmap1.isRecycled()) {
            bitmap1.recycle();
        }
        if (bitmaptemp != null && !bitmaptemp.isRecycled()) {
            bitmaptemp.recycle();
        }
        if (face != null && !face.isRecycled()) {
            face.recycle();
        }
        if (facetemp != null && !facetemp.isRecycled()) {
            facetemp.recycle();
        }
        // Released after the bitmaps; it was created in onCreate.
        mRs.destroy();

    }

    /**
     * Fits the bitmap to the screen width, or to the screen height minus 250 when it is taller,
     * keeping the aspect ratio. With width 1080 and height 1920 (limit 1670): 2000x1000 becomes
     * 1080x540, 800x2000 becomes 668x1670, and 500x400 is scaled up to 1080x864.
     */
    public Bitmap resize(Bitmap bitmap) {
        float wd = bitmap.getWidth();
        float he = bitmap.getHeight();
        float wr = MainActivity.width;
        float hr = MainActivity.height - 250;
        // Floats keep the ratios fractional, and both ratios come from the source size before wd
        // and he change.
        float rat1 = wd / he;
        float rat2 = he / wd;
        if (wd > wr) {
            wd = wr;
            he = wd * rat2;
        } else if (he > hr) {
            he = hr;
            wd = he * rat1;
        } else {
            wd = wr;
            he = wd * rat2;
        }
        // A width fitted above can still leave the picture taller than the height limit.
        if (he > hr) {
            he = hr;
            wd = he * rat1;
        }
        // The casts truncate any fraction, and filter false scales without bilinear smoothing.
        return Bitmap.createScaledBitmap(bitmap, (int) wd, (int) he, false);
    }

    boolean filtercheck = true;
    String fotoname;
    final private static String IMAGE_DIRECTORY_NAME = "Hello Camera";

    private static final int IMAGE_CAPTURE = 208;
    File newDirectory;
    File imageFile;
    String label;

    Uri fileUri;

    public static final int MEDIA_TYPE_IMAGE = 101;

    public static final int pick_gallery = 188;
    /**
     * Request code for CropImage results, matched in onActivityResult.
     */
    public static final int CROP_FROM_CAMERA = 1001;
    FileOutputStream outputStream;
    Uri selectedImage;
}
