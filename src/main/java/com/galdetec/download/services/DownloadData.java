package com.galdetec.download.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song to download: its URL and the name of the file it is saved under in the download folder.
 */
public class DownloadData implements Parcelable {
    public String FileURL;
    public String FileName;

    public DownloadData(String fileURL, String fileName) {
        FileURL = fileURL;
        FileName = fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FileURL);
        dest.writeString(FileName);
    }

    public static final Creator<DownloadData> CREATOR = new Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel in) {
            return new DownloadData(in.readString(), in.readString());
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };
}
