package com.evsara.zhongcaomei.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * A picture picked from the album or the camera, or (isNetPic) one already on the server, where
 * path is the server path. An edited picture (isedit) keeps its pixels in bitmap; the others are
 * read from the file at path. Parcelable so the picked list survives in saved state.
 */
public class ImageBean implements Parcelable {
    /** Longest side, in pixels, of a picture read from its file. */
    private static final int MAX_SIDE = 1600;

    public int id;
    public String path;
    public String displayName;
    public String type;
    public int width;
    public int height;
    public int position;
    public int rotation;
    public boolean isChecked;
    public boolean isedit;
    public boolean isLarge;
    public boolean isNetPic;
    private Bitmap bitmap;

    public ImageBean() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The edited bitmap, or else the picture read from path.
     */
    public Bitmap getBitmap() {
        return bitmap != null ? bitmap : getBitmapLocal();
    }

    /**
     * The picture at path, scaled down to at most MAX_SIDE and turned by rotation degrees; null
     * when the file can't be read.
     */
    public Bitmap getBitmapLocal() {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap local = BitmapFactory.decodeFile(path, options);
        if (local == null || rotation % 360 == 0) {
            return local;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(local, 0, 0, local.getWidth(), local.getHeight(), matrix, true);
    }

    /**
     * Hands getBitmap() over as JPEG bytes (null when there is no picture).
     */
    public void getBitmap(onBitmapLoadListener listener) {
        listener.onBitmapLoad(toJpeg(getBitmap()));
    }

    /**
     * Hands getBitmapLocal() over as JPEG bytes (null when the file can't be read).
     */
    public void getBitmapLocal(onBitmapLoadListener listener) {
        listener.onBitmapLoad(toJpeg(getBitmapLocal()));
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public interface onBitmapLoadListener {
        void onBitmapLoad(byte[] result);
    }

    protected ImageBean(Parcel in) {
        id = in.readInt();
        path = in.readString();
        displayName = in.readString();
        type = in.readString();
        width = in.readInt();
        height = in.readInt();
        position = in.readInt();
        rotation = in.readInt();
        boolean[] flags = new boolean[4];
        in.readBooleanArray(flags);
        isChecked = flags[0];
        isedit = flags[1];
        isLarge = flags[2];
        isNetPic = flags[3];
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeString(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(position);
        dest.writeInt(rotation);
        dest.writeBooleanArray(new boolean[]{isChecked, isedit, isLarge, isNetPic});
        dest.writeParcelable(bitmap, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
