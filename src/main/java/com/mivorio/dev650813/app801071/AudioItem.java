/*
 * A Parcelable with no fields, so writing one puts nothing into the parcel and reading one back
 * just makes a new empty instance; the private constructor leaves CREATOR as the only way to
 * obtain one.
 */
package com.mivorio.dev650813.app801071;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

    private AudioItem() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
    }

    public static final Parcelable.Creator<AudioItem> CREATOR =
        new Parcelable.Creator<AudioItem>() {
            @Override
            public final AudioItem createFromParcel(final Parcel parcel) {
                return new AudioItem();
            }

            @Override
            public final AudioItem[] newArray(final int size) {
                return new AudioItem[size];
            }
        };
}
