/*
 * Carries an int key and a string through Android's Parcel so they can ride inside a Message
 * bundle; NWDexApplication reads one back from the bundle entry "data". Writing and reading must
 * keep the same order, int first and then string.
 */
package com.jalvetor.nwaar.module.custom.application;

import android.os.Parcel;
import android.os.Parcelable;

public class MessengerParcelable implements Parcelable{


    private int _key = 0;
    private String _data ="";

    public MessengerParcelable(){}
    public MessengerParcelable(Parcel src)
    {
        readFromParcel(src);
    }
    public MessengerParcelable(int _key, String _data) {
        this._key = _key;
        this._data = _data;
    }

    public int get_key() {
        return _key;
    }

    public void set_key(int _key) {
        this._key = _key;
    }

    public String get_data() {
        return _data;
    }

    public void set_data(String _data) {
        this._data = _data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._key);
        dest.writeString(this._data);
    }
    /**
     * Reads the fields in the order writeToParcel wrote them; changing one side without the other
     * shifts the values into the wrong fields.
     */
    public void readFromParcel(Parcel src){
        this._key = src.readInt();
        this._data = src.readString();
    }
    /**
     * The system calls this to rebuild instances, going through the Parcel constructor and so
     * through readFromParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MessengerParcelable createFromParcel(Parcel parcel) {
            return new MessengerParcelable(parcel);
        }

        @Override
        public MessengerParcelable[] newArray(int size) {
            return new MessengerParcelable[size];
        }
    };
}
