package com.example.gallery.model;

import java.util.ArrayList;

/**
 * One folder of the media store: its name, the picture shown for it, its files and their count.
 */
public class GalleryBucket {
    public String folderName;
    public String previewPath;
    public ArrayList<FileImage> files;
    public int countItem;

    public GalleryBucket(String folderName, String previewPath) {
        this.folderName = folderName;
        this.previewPath = previewPath;
    }
}
