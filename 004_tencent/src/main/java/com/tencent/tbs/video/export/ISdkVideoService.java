/*
 * Cross-process contract in the AIDL pattern. Stub is the service side and turns transaction codes
 * 1 to 4 into the four methods. Proxy is the client side and writes the same codes and arguments.
 * asInterface gives back the local object when the binder lives in this process and a Proxy
 * otherwise. The descriptor, the codes and the argument order must match on both sides, since each
 * side reads the other's parcel purely by position.
 */
package com.tencent.tbs.video.export;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The browser app's video service that keeps one active player across processes.
 */
public interface ISdkVideoService extends IInterface {
    void registClient(ISdkVideoClient client, int flags) throws RemoteException;

    void unRegistClient() throws RemoteException;

    void requestActive() throws RemoteException;

    void switchServicePlay(H5VideoInfo videoInfo) throws RemoteException;

    abstract class Stub extends Binder implements ISdkVideoService {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in each Stub
         * case; a mismatch makes the call fail.
         */
        private static final String DESCRIPTOR = "com.tencent.tbs.video.export.ISdkVideoService";

        public Stub() {
            // attachInterface lets queryLocalInterface find this object when caller and service
            // share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process is used directly with no parceling,
         * and any other is wrapped in a Proxy.
         */
        public static ISdkVideoService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISdkVideoService) return (ISdkVideoService) local;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query that Binder sends.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the client binder first and then the flags, the order Proxy.call
                    // writes them.
                    registClient(ISdkVideoClient.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Proxy.call still writes a null binder and a 0 for this call and for
                    // requestActive; these cases leave that payload unread.
                    unRegistClient();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    requestActive();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int tells whether an H5VideoInfo follows: nonzero means read one,
                    // zero means pass null.
                    switchServicePlay(data.readInt() != 0 ? H5VideoInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
            }
            // Codes this interface does not know go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISdkVideoService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared by the three calls whose payload is a binder plus an int. It sends the call
             * synchronously (flag 0), rethrows any exception the service wrote through
             * readException, and recycles both parcels in finally even when the call fails.
             */
            private void call(int code, IBinder client, int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(client);
                    data.writeInt(flags);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registClient(ISdkVideoClient client, int flags) throws RemoteException {
                // Sends the client's binder, or null when the client is null.
                call(1, client != null ? client.asBinder() : null, flags);
            }

            public void unRegistClient() throws RemoteException {
                call(2, null, 0);
            }

            public void requestActive() throws RemoteException {
                call(3, null, 0);
            }

            /**
             * Writes presence flag 1 before the info, or 0 alone for null, matching what case 4 of
             * onTransact expects.
             */
            public void switchServicePlay(H5VideoInfo videoInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (videoInfo != null) {
                        data.writeInt(1);
                        videoInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
