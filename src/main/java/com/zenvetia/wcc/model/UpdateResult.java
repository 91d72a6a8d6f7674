/*
 * Carries the counters of an update run between Android components through Parcelable.
 */
package com.zenvetia.wcc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateResult implements Parcelable {
    public int mTotal;
    public int mSuccessCount;
    public int mFailedCount;
    public int mProcessCount;

    /**
     * Defaults to ERROR_UNKNOWN (-5000) and is not written to the parcel, so an instance rebuilt
     * by CREATOR always has -5000 here.
     */
    public int mFailedCode = WccRetCode.ERROR_UNKNOWN;

    public static final Parcelable.Creator<UpdateResult> CREATOR = new Parcelable.Creator<UpdateResult>() {
        @Override
        public UpdateResult createFromParcel(Parcel in) {
            return new UpdateResult(in);
        }

        @Override
        public UpdateResult[] newArray(int size) {
            return new UpdateResult[size];
        }
    };

    public UpdateResult() {}

    /**
     * Reads the four ints in the same order writeToParcel writes them; changing only one of the
     * two orders scrambles the counters.
     */
    UpdateResult(Parcel in) {
        mTotal = in.readInt();
        mSuccessCount = in.readInt();
        mFailedCount = in.readInt();
        mProcessCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mTotal);
        out.writeInt(mSuccessCount);
        out.writeInt(mFailedCount);
        out.writeInt(mProcessCount);
    }
}
