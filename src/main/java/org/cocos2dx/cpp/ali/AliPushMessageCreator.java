package org.cocos2dx.cpp.ali;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds AliPushMessage from a Parcel, through its Parcel constructor.
 */
final class AliPushMessageCreator implements Parcelable.Creator<AliPushMessage> {

    @Override
    public AliPushMessage createFromParcel(Parcel source) {
        return new AliPushMessage(source);
    }

    @Override
    public AliPushMessage[] newArray(int size) {
        return new AliPushMessage[size];
    }
}
