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
import com.example.gallery.adapter.CustomImageSelectAdapter;
import com.example.gallery.adapter.CustomImageSelectBucketAdapter;
import com.example.gallery.adapter.CustomImageSelectSelectedAdapter;
import com.example.gallery.model.FileImage;
import com.example.gallery.model.GalleryBucket;
import com.example.gallery.utility.ICallBack;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo counterpart of VideosFragment: folders and pictures of MediaStore.Images, leaving out
 * GIF and PNG files unless GalleryActivity shows them.
 */
public class PhotosFragment extends PhotoFilesBaseFragment {

    private final String[] projection = new String[]{MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.BUCKET_ID

    };
    public ArrayList<FileImage> photos;
    private CustomImageSelectAdapter fileImageAdapter;
    private GridLayoutManager gridLayoutManager2Span, gridLayoutManager4Span;
    private CustomImageSelectSelectedAdapter selectedAdapter;
    private ArrayList<GalleryBucket> galleryBuckets;
    private boolean isMultiSelect;
    private int maxSelectionPhotos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        int size = (int) (displayMetrics.widthPixels / 4.5f);
        recyclerViewSelected.getLayoutParams().height = size;
        recyclerViewSelected.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewSelected.setVisibility(View.GONE);

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        if (selectedAdapter != null) {
            recyclerViewSelected.setAdapter(selectedAdapter);
        }

    }

    private int getPos(ArrayList<FileImage> list, FileImage fileImage) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).path.equals(fileImage.path)) {
                return i;
            }
        }
        return 0;
    }


    private void setSelectedAdapter() {
        if (isMultiSelect && maxSelectionPhotos != 1) {
            ArrayList<FileImage> selected = fileImageAdapter.paths;
            if (selected == null || selected.size() == 0) {
                recyclerViewSelected.setVisibility(View.GONE);
            } else {
                recyclerViewSelected.setVisibility(View.VISIBLE);
            }

            if (selected != null) {
                if (selectedAdapter == null) {
                    selectedAdapter = new CustomImageSelectSelectedAdapter(getActivity(), selected, new ICallBack() {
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
                            fileImageAdapter.stopAnimation = true;
                            fileImageAdapter.notifyDataSetChanged();
                        }
                    });
                    recyclerViewSelected.setAdapter(selectedAdapter);
                } else {
                    selectedAdapter.fileInMemories = selected;
                    selectedAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setImagesAdapter(final ArrayList<FileImage> fileImages) {
        if (fileImages != null && fileImages.size() > 0) {
            txtNoItems.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(gridLayoutManager4Span);
            if (fileImageAdapter == null) {
                fileImageAdapter = new CustomImageSelectAdapter(getActivity(), fileImages, new ICallBack() {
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
                fileImageAdapter.fileInMemories = fileImages;
            }
            fileImageAdapter.stopAnimation = false;
            recyclerView.setAdapter(fileImageAdapter);
        } else {
            txtNoItems.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void fetchCompleted() {
        if (photos != null && photos.size() > 0) {
            txtNoItems.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(gridLayoutManager2Span);
            if (adapter == null) {
                adapter = new CustomImageSelectBucketAdapter(getActivity(), galleryBuckets, new ICallBack() {
                    @Override
                    public void onComplete(Object object) {
                        GalleryBucket galleryBucket = (GalleryBucket) object;
                        setImagesAdapter(galleryBucket.files);
                    }
                });
            } else {
                adapter.galleryBuckets = galleryBuckets;

            }
            recyclerView.setAdapter(adapter);
        } else {
            txtNoItems.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void refreshItems(ArrayList<FileImage> fileImages) {
        if (galleryBuckets == null) {
            galleryBuckets = new ArrayList<GalleryBucket>();
        } else {
            galleryBuckets.clear();
        }

        String folderName = "";
        GalleryBucket bucket = null;
        ArrayList<FileImage> files = null;
        int countItem = 0;
        for (int i = 0; i < fileImages.size(); i++) {
            String itemFolderName = fileImages.get(i).folderName;
            if (!TextUtils.equals(folderName, itemFolderName)) {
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
        boolean showGif = ((GalleryActivity) getActivity()).SHOW_GIF;
        boolean showPng = ((GalleryActivity) getActivity()).SHOW_PNG;
        Cursor imageCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.BUCKET_ID);
        if (imageCursor != null) {
            ArrayList<FileImage> temp = new ArrayList<>(imageCursor.getCount());
            if (imageCursor.moveToLast()) {
                do {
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


                    boolean shouldLoad = true;
                    try {
                        String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
                        if ((extension.equalsIgnoreCase("gif") && !showGif) || (extension.equalsIgnoreCase("png") && !showPng)) {
                            shouldLoad = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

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
            refreshItems(photos);
        }
    }

    public void onDoneClick() {
        if (isMultiSelect) {
            if (fileImageAdapter != null && fileImageAdapter.paths != null && fileImageAdapter.paths.size() != 0) {
                if (fileImageAdapter != null && fileImageAdapter.paths != null && fileImageAdapter.paths.size() >= ((GalleryActivity) getActivity()).exactSelectionPhotos) {
                    Intent returnIntent = new Intent();
                    Bundle b = new Bundle();
                    ArrayList<String> selectedImage = new ArrayList<>();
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

    public void onBackPressed() {
        if (recyclerView.getAdapter() == fileImageAdapter) {
            fetchCompleted();
        } else if (recyclerView.getAdapter() == adapter) {
            if (fileImageAdapter != null && fileImageAdapter.paths != null && fileImageAdapter.paths.size() > 0) {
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
