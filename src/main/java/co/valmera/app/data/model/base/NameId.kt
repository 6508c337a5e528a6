/*
 * A tag entry that screens pass to each other in intents. writeToParcel and CREATOR must keep the
 * same field order (id, name, then the selection as 1 or 0), or reading shifts the fields.
 */
package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable

/** A named item (a tag) that a list can select. */
data class NameId(val id: Int = 0, val name: String = "", var isSelected: Boolean = false) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<NameId> {
        override fun createFromParcel(p: Parcel) = NameId(p.readInt(), p.readString()!!, p.readInt() == 1)
        override fun newArray(size: Int) = arrayOfNulls<NameId>(size)
    }
}
