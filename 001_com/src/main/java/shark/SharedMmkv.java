/*
 * Carries an MMKV instance's identity across processes as a Parcelable: its mmap ID, two ashmem
 * file descriptors and the crypt key. The public constructor reads these from a live MMKV.
 * writeToParcel wraps the descriptors so Binder can pass them, and CREATOR rebuilds an instance on
 * the receiving side, taking ownership of the descriptors it received.
 */
package shark;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.tencent.mmkv.MMKV;

import java.io.IOException;

public final class SharedMmkv implements Parcelable {
    /**
     * -1 means no descriptor; both constructors overwrite it.
     */
    public int ashmemFd = -1;
    public int ashmemMetaFd = -1;
    public String mmapId;
    public String cryptKey = null;

    public static final Creator<SharedMmkv> CREATOR = new Creator<SharedMmkv>() {
        @Override
        public SharedMmkv createFromParcel(Parcel source) {
            // Reads must follow the exact order writeToParcel uses: ID, data fd, meta fd, key.
            String mmkvId = source.readString();
            ParcelFileDescriptor ashmemFd = ParcelFileDescriptor.CREATOR.createFromParcel(source);
            ParcelFileDescriptor ashmemMetaFd = ParcelFileDescriptor.CREATOR.createFromParcel(source);
            String cryptKey = source.readString();
            // If either descriptor is missing, this returns null rather than a half-filled object.
            // detachFd moves ownership of the raw fd to this instance, so the wrapper no longer
            // closes it.
            if (ashmemFd != null && ashmemMetaFd != null) {
                return new SharedMmkv(mmkvId, ashmemFd.detachFd(), ashmemMetaFd.detachFd(), cryptKey);
            }
            return null;
        }

        @Override
        public SharedMmkv[] newArray(int size) {
            return new SharedMmkv[size];
        }
    };

    private SharedMmkv(String mmapId, int fd, int metaFd, String cryptKey) {
        this.mmapId = mmapId;
        this.ashmemFd = fd;
        this.ashmemMetaFd = metaFd;
        this.cryptKey = cryptKey;
    }

    public SharedMmkv(MMKV mmkv) {
        mmapId = mmkv.mmapID();
        ashmemFd = mmkv.ashmemFD();
        ashmemMetaFd = mmkv.ashmemMetaFD();
        cryptKey = mmkv.cryptKey();
    }

    @Override
    public int describeContents() {
        // Marks the parcel as carrying file descriptors.
        return Parcelable.CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(mmapId);
            ParcelFileDescriptor fd = ParcelFileDescriptor.fromFd(ashmemFd);
            ParcelFileDescriptor metaFd = ParcelFileDescriptor.fromFd(ashmemMetaFd);
            // fromFd duplicates each descriptor. With this flag the wrapper closes its duplicate
            // once it has been written, leaving the fields' own descriptors open.
            flags |= Parcelable.PARCELABLE_WRITE_RETURN_VALUE;
            fd.writeToParcel(dest, flags);
            metaFd.writeToParcel(dest, flags);

            if (cryptKey != null) {
                dest.writeString(cryptKey);
            } else {
                dest.writeString(null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
