package com.example.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video file as read from the media store.
 */
public class FileImage implements Parcelable {
    public String type;
    public long id;
    public String name;
    public long dateTime;
    public String path;
    public String folderName;
    public int orientation;
    public long size;
    public int width;
    public int height;
    public int bucketId;
    public boolean isSelected;

    public FileImage(String type, long id, String name, long dateTime, String path, String folderName,
                     int orientation, long size, int width, int height, int bucketId) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.dateTime = dateTime;
        this.path = path;
        this.folderName = folderName;
        this.orientation = orientation;
        this.size = size;
        this.width = width;
        this.height = height;
        this.bucketId = bucketId;
    }

    protected FileImage(Parcel in) {
        this(in.readString(), in.readLong(), in.readString(), in.readLong(), in.readString(), in.readString(),
                in.readInt(), in.readLong(), in.readInt(), in.readInt(), in.readInt());
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(dateTime);
        dest.writeString(path);
        dest.writeString(folderName);
        dest.writeInt(orientation);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(bucketId);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileImage> CREATOR = new Creator<FileImage>() {
        @Override
        public FileImage createFromParcel(Parcel in) {
            return new FileImage(in);
        }

        @Override
        public FileImage[] newArray(int size) {
            return new FileImage[size];
        }
    };
}
