/*
 * Lets the user pick videos from the device's external media store, shown first as folder buckets
 * and then as the videos of one bucket. fetchFromCursor reads and filters the MediaStore rows into
 * photos and groups them into galleryBuckets through refreshItems. fetchCompleted then shows the
 * buckets in a two-column grid, and tapping a bucket calls setImagesAdapter to show its videos in
 * a four-column grid. The selection lives in fileImageAdapter.paths, a list the selected-strip
 * adapter also reads, so the grid, the strip and the action bar title are refreshed from it after
 * each change. onDoneClick returns the selected paths as the activity result, and onBackPressed
 * steps back from videos to buckets, then clears the selection, then finishes.
 */
package com.example.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.gallery.R;
import com.example.gallery.adapter.CustomVideoSelectAdapter;
import com.example.gallery.adapter.CustomVideoSelectBucketAdapter;
import com.example.gallery.adapter.CustomVideoSelectSelectedAdapter;
import com.example.gallery.model.FileImage;
import com.example.gallery.model.GalleryBucket;
import com.example.gallery.utility.ICallBack;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the host activity's selection settings and the adapters it swaps on the inherited
 * recyclerView; the casts below require the host to be a GalleryActivity.
 */
public class VideosFragment extends VideoFilesBaseFragment {

    /**
     * Column order matters: fetchFromCursor reads each column by its index in this array, so index
     * 0 is the id, 3 the file path, 5 the size and 8 the bucket id.
     */
    private final String[] projection = new String[]{MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.WIDTH,
            MediaStore.Video.VideoColumns.HEIGHT,
            MediaStore.Video.VideoColumns.BUCKET_ID

    };
    /**
     * Filtered videos of the last fetch; the same list object is cleared and refilled on every
     * fetch, and fetchCompleted uses its emptiness to choose between the bucket grid and the
     * no-items text.
     */
    public ArrayList<FileImage> photos;
    private CustomVideoSelectAdapter fileImageAdapter;
    /**
     * Created once per view in onViewCreated; the bucket grid uses two columns and the video grid
     * four, and each switch just sets the matching one on recyclerView.
     */
    private GridLayoutManager gridLayoutManager2Span, gridLayoutManager4Span;
    private CustomVideoSelectSelectedAdapter selectedAdapter;
    private ArrayList<GalleryBucket> galleryBuckets;
    /**
     * Copied from the host activity in onCreate; multi-select with a maximum of one makes a tap
     * finish at once through onDoneClick and keeps the selected strip hidden.
     */
    private boolean isMultiSelect;
    private int maxSelectionPhotos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only here, so later changes to the activity's fields do not reach this fragment.
        isMultiSelect = ((GalleryActivity) getActivity()).isMultiSelect;
        maxSelectionPhotos = ((GalleryActivity) getActivity()).maxSelectionPhotos;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridLayoutManager2Span = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager4Span = new GridLayoutManager(getActivity(), 4);
        DisplayMetrics displayMetrics = utils.getDisplayMatrics(getActivity());

        // The selected strip is one thumbnail row sized from screen width; for a 1080-pixel-wide
        // screen, 1080 / 4.5 gives a height of 240 pixels.
        int size = (int) (displayMetrics.widthPixels / 4.5f);
        recyclerViewSelected.getLayoutParams().height = size;
        recyclerViewSelected.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Hidden until setSelectedAdapter finds at least one selected video.
        recyclerViewSelected.setVisibility(View.GONE);

        // Adapters are kept in fields, so when the view is rebuilt the existing ones are attached
        // again instead of being built from scratch.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        if (selectedAdapter != null) {
            recyclerViewSelected.setAdapter(selectedAdapter);
        }

    }

    /**
     * Finds a video by comparing paths, not object identity; a video not in the list yields 0, the
     * same as the first position.
     */
    private int getPos(ArrayList<FileImage> list, FileImage fileImage) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).path.equals(fileImage.path)) {
                return i;
            }
        }
        return 0;
    }


    private void setSelectedAdapter() {
        // The strip exists only for real multi-select; with a maximum of one, a tap finishes the
        // pick instead.
        if (isMultiSelect && maxSelectionPhotos != 1) {
            // This is the grid adapter's own selection list, not a copy, so the strip and the
            // video grid work on the same objects.
            ArrayList<FileImage> selected = fileImageAdapter.paths;
            if (selected == null || selected.size() == 0) {
                recyclerViewSelected.setVisibility(View.GONE);
            } else {
                recyclerViewSelected.setVisibility(View.VISIBLE);
            }

            if (selected != null) {
                if (selectedAdapter == null) {
                    // Built once; tapping an item in the strip deselects it, removes it from the
                    // shared list, rebuilds the strip and updates the title, so 3 selected becomes
                    // 2 and the title shows that formatted count.
                    selectedAdapter = new CustomVideoSelectSelectedAdapter(getActivity(), selected, new ICallBack() {
                        @Override
                        public void onComplete(Object object) {
                            FileImage fileInMemory = (FileImage) object;
                            fileInMemory.isSelected = false;
                            fileImageAdapter.paths.remove(fileInMemory);
                            setSelectedAdapter();

                            if (fileImageAdapter.paths.size() == 0) {
                                ((GalleryActivity) getActivity()).getSupportActionBar().setTitle(R.string.gallery);
                            } else {
                                ((GalleryActivity) getActivity()).getSupportActionBar().setTitle(String.format(getString(R.string.selected_count), fileImageAdapter.paths.size()));
                            }
                            // The grid adapter's stopAnimation flag is set before the refresh;
                            // setImagesAdapter sets it back to false whenever a bucket is opened.
                            fileImageAdapter.stopAnimation = true;
                            fileImageAdapter.notifyDataSetChanged();
                        }
                    });
                    recyclerViewSelected.setAdapter(selectedAdapter);
                } else {
                    // Later calls just point the strip at the list again and redraw it.
                    selectedAdapter.fileInMemories = selected;
                    selectedAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows one bucket's videos; an empty or null list shows the no-items text instead and leaves
     * the grid adapter as it was.
     */
    private void setImagesAdapter(final ArrayList<FileImage> fileImages) {
        if (fileImages != null && fileImages.size() > 0) {
            txtNoItems.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(gridLayoutManager4Span);
            if (fileImageAdapter == null) {
                // The grid adapter is created once, with a callback run after each tap; the title
                // then shows the gallery name when nothing is selected, or the formatted selected
                // count.
                fileImageAdapter = new CustomVideoSelectAdapter(getActivity(), fileImages, new ICallBack() {
                    @Override
                    public void onComplete(Object object) {
                        FileImage fileInMemory = (FileImage) object;
                        setSelectedAdapter();

                        if (fileImageAdapter.paths.size() == 0) {
                            ((GalleryActivity) getActivity()).getSupportActionBar().setTitle(R.string.gallery);
                        } else {
                            ((GalleryActivity) getActivity()).getSupportActionBar().setTitle(String.format(getString(R.string.selected_count), fileImageAdapter.paths.size()));
                        }
                        if (isMultiSelect) {
                            // With a limit of one, the first selection completes the pick at once.
                            if (maxSelectionPhotos == 1) {
                                onDoneClick();
                            }
                        } else {
                            Bundle b = new Bundle();
                            b.putInt("pos", getPos(fileImages, fileInMemory));
                            b.putParcelableArrayList("list", fileImages);
                        }
                    }
                }, isMultiSelect);
            } else {
                // Opening another bucket swaps the adapter's data but keeps its selection list, so
                // picks from several buckets add up.
                fileImageAdapter.fileInMemories = fileImages;
            }
            fileImageAdapter.stopAnimation = false;
            recyclerView.setAdapter(fileImageAdapter);
        } else {
            txtNoItems.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bucket level; it checks photos rather than galleryBuckets, but refreshItems builds
     * the buckets from that same list, so both are empty together.
     */
    @Override
    protected void fetchCompleted() {
        if (photos != null && photos.size() > 0) {
            txtNoItems.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(gridLayoutManager2Span);
            if (adapter == null) {
                // Tapping a bucket opens its videos through setImagesAdapter.
                adapter = new CustomVideoSelectBucketAdapter(getActivity(), galleryBuckets, new ICallBack() {
                    @Override
                    public void onComplete(Object object) {
                        GalleryBucket galleryBucket = (GalleryBucket) object;
                        setImagesAdapter(galleryBucket.files);
                    }
                });
            } else {
                // An existing adapter just receives the rebuilt bucket list before being attached
                // again.
                adapter.galleryBuckets = galleryBuckets;

            }
            recyclerView.setAdapter(adapter);
        } else {
            txtNoItems.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Groups videos into buckets by runs of equal folder name, in list order; only adjacent items
     * merge, so folders A, A, B, A give three buckets: A with 2, B with 1 and A with 1. Each
     * bucket's cover path is its first item's path.
     */
    public void refreshItems(ArrayList<FileImage> fileImages) {
        if (galleryBuckets == null) {
            galleryBuckets = new ArrayList<GalleryBucket>();
        } else {
            // Cleared rather than replaced, so the bucket adapter, which was handed this same list
            // object, sees the new contents.
            galleryBuckets.clear();
        }

        String folderName = "";
        GalleryBucket bucket = null;
        ArrayList<FileImage> files = null;
        int countItem = 0;
        for (int i = 0; i < fileImages.size(); i++) {
            String itemFolderName = fileImages.get(i).folderName;
            if (!TextUtils.equals(folderName, itemFolderName)) {
                // A bucket's files and count are stored only when the next folder starts; the last
                // bucket is closed after the loop.
                if (bucket != null) {
                    bucket.files = files;
                    bucket.countItem = countItem;
                }

                folderName = itemFolderName;
                bucket = new GalleryBucket(itemFolderName, fileImages.get(i).path);
                galleryBuckets.add(bucket);
                countItem = 0;
                files = new ArrayList<FileImage>();
            }

            countItem++;
            files.add(fileImages.get(i));
        }

        if (bucket != null) {
            bucket.files = files;
            bucket.countItem = countItem;
        }
    }

    @Override
    protected void fetchFromCursor() {
        // Rows come sorted by bucket id, which keeps each bucket's rows adjacent for the grouping
        // in refreshItems; they are read from the last row backwards.
        Cursor imageCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.VideoColumns.BUCKET_ID);
        if (imageCursor != null) {
            // Results go into a temporary list first, so an interrupted fetch returns early and
            // leaves photos as it was.
            ArrayList<FileImage> temp = new ArrayList<>(imageCursor.getCount());
            if (imageCursor.moveToLast()) {
                do {
                    // Thread.interrupted clears the flag while checking it; on interrupt the
                    // cursor is closed before returning.
                    if (Thread.interrupted()) {
                        imageCursor.close();
                        return;
                    }
                    long id = imageCursor.getLong(imageCursor.getColumnIndex(projection[0]));
                    String name = imageCursor.getString(imageCursor.getColumnIndex(projection[1]));
                    long dateTime = imageCursor.getLong(imageCursor.getColumnIndex(projection[2]));
                    String path = imageCursor.getString(imageCursor.getColumnIndex(projection[3]));
                    String bucket_Display_name = imageCursor.getString(imageCursor.getColumnIndex(projection[4]));
                    long size = imageCursor.getLong(imageCursor.getColumnIndex(projection[5]));
                    int width = imageCursor.getInt(imageCursor.getColumnIndex(projection[6]));
                    int height = imageCursor.getInt(imageCursor.getColumnIndex(projection[7]));
                    int buckedId = imageCursor.getInt(imageCursor.getColumnIndex(projection[8]));

                    // A row without a path has no file to show; it is skipped like a missing one.
                    if (path == null)
                        continue;
                    File file = new File(path);


                    // GIF files are skipped
                    boolean shouldLoad = true;
                    try {
                        // lastIndexOf gives -1 when there is no dot, so the substring starts at 0
                        // and the whole path is compared; for clip.GIF the extension is GIF and
                        // the row is skipped.
                        String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
                        if (extension.equalsIgnoreCase("gif")) {
                            shouldLoad = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only rows whose file exists on disk and whose recorded size is non-zero are
                    // kept.
                    if (shouldLoad && file.exists() && size != 0) {

                        temp.add(new FileImage("TYPE_PHOTO", id, name, dateTime,
                                path, bucket_Display_name, 0, size,
                                width, height, buckedId));
                    }

                } while (imageCursor.moveToPrevious());
            }
            imageCursor.close();

            if (photos == null) {
                photos = new ArrayList<>();
            }

            photos.clear();
            photos.addAll(temp);
            // Buckets are rebuilt from the refreshed list; fetchCompleted displays them.
            refreshItems(photos);
        }
    }

    /**
     * Acts only in multi-select mode. It needs at least one selected video and at least
     * exactSelectionPhotos of them; with exactSelectionPhotos 3 and 2 selected, a snackbar asks
     * for the count instead of finishing.
     */
    public void onDoneClick() {
        if (isMultiSelect) {
            if (fileImageAdapter != null && fileImageAdapter.paths != null && fileImageAdapter.paths.size() != 0) {
                if (fileImageAdapter != null && fileImageAdapter.paths != null && fileImageAdapter.paths.size() >= ((GalleryActivity) getActivity()).exactSelectionPhotos) {
                    Intent returnIntent = new Intent();
                    Bundle b = new Bundle();
                    ArrayList<String> selectedImage = new ArrayList<>();
                    // Only the file paths are returned, in the order of the selection list, under
                    // the SELECTED_IMAGES key.
                    for (int i = 0; i < fileImageAdapter.paths.size(); i++) {
                        selectedImage.add(fileImageAdapter.paths.get(i).path);
                    }

                    b.putStringArrayList(GalleryActivity.SELECTED_IMAGES, selectedImage);
                    returnIntent.putExtras(b);

                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().supportFinishAfterTransition();
                } else {
                    utils.showSnakeBar(recyclerView, String.format(getString(R.string.select_count_images), ((GalleryActivity) getActivity()).exactSelectionPhotos));
                }
            } else {
                utils.showSnakeBar(recyclerView, getString(R.string.select_images));
            }
        }
    }

    /**
     * Back steps one level at a time: from videos to buckets with the selection kept, then on the
     * buckets it clears any selection, and only then finishes the activity.
     */
    public void onBackPressed() {
        if (recyclerView.getAdapter() == fileImageAdapter) {
            fetchCompleted();
        } else if (recyclerView.getAdapter() == adapter) {
            if (fileImageAdapter != null && fileImageAdapter.paths != null && fileImageAdapter.paths.size() > 0) {
                // Each object's isSelected flag is reset before the list is cleared, since the
                // video grid shows these same objects.
                for (int i = 0; i < fileImageAdapter.paths.size(); i++) {
                    fileImageAdapter.paths.get(i).isSelected = false;
                }
                fileImageAdapter.paths.clear();
                setSelectedAdapter();
                ((GalleryActivity) getActivity()).getSupportActionBar().setTitle(R.string.gallery);
            } else {
                getActivity().supportFinishAfterTransition();
            }
        } else {
            getActivity().supportFinishAfterTransition();
        }
    }
}
