package com.meldatro.apps.fingerpicker.data

import android.os.Parcel
import android.os.Parcelable

/** A push message's data, bound by Jackson from the FCM data map; [from] is set by the service. */
data class NotificationData(
    var title: String = "",
    var message: String = "",
    var timeStamp: Long = 0,
    var photoUrl: String = "",
    var priority: Int = 0,
    var from: String? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
        dest.writeLong(timeStamp)
        dest.writeString(photoUrl)
        dest.writeInt(priority)
        dest.writeString(from)
    }

    companion object CREATOR : Parcelable.Creator<NotificationData> {
        override fun createFromParcel(source: Parcel) = NotificationData(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readLong(),
            source.readString() ?: "",
            source.readInt(),
            source.readString(),
        )

        override fun newArray(size: Int) = arrayOfNulls<NotificationData>(size)
    }
}
