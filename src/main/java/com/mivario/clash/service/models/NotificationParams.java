/*
 * Parcelable holding a notification title and content. writeToParcel writes title then content,
 * and CREATOR reads them back in the same order, so the two must keep matching.
 */
package com.mivario.clash.service.models;

import android.os.Parcel;
import android.os.Parcelable;

/** Title and text of the :remote foreground notification, synced from Flutter. */
public final class NotificationParams implements Parcelable {
    public String title = "";
    public String content = "";

    public NotificationParams() {
    }

    public NotificationParams(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<NotificationParams> CREATOR = new Creator<NotificationParams>() {
        @Override
        public NotificationParams createFromParcel(Parcel in) {
            // readString returns null if null was written, so either field can arrive null on the
            // other side.
            return new NotificationParams(in.readString(), in.readString());
        }

        @Override
        public NotificationParams[] newArray(int size) {
            return new NotificationParams[size];
        }
    };
}
