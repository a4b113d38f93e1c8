/*
 * Defines a Binder callback through which a remote side reports picture frames: onFrameCreated
 * carries a file descriptor plus width and height, and onFrameAvailable carries no arguments. Stub
 * is the receiving end. It reads each incoming transaction and dispatches it to the abstract
 * methods that a subclass implements. Proxy is the sending end and packs the same arguments into a
 * Parcel in the same order. asInterface picks between the two, and neither call passes a reply
 * parcel, so a sender gets nothing back.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IUVCServicePictureCallback extends IInterface {

    void onFrameCreated(ParcelFileDescriptor memoryFd, int width, int height) throws RemoteException;

    void onFrameAvailable() throws RemoteException;

    abstract class Stub extends Binder implements IUVCServicePictureCallback {
        /**
         * Proxy passes the literals 1 and 2 rather than these constants, so these values and the
         * proxy's calls must stay in step.
         */
        static final int TRANSACTION_onFrameCreated = 1;
        static final int TRANSACTION_onFrameAvailable = 2;

        /**
         * enforceInterface checks against this value, so the literal strings in the constructor,
         * asInterface and Proxy must equal it or the token check fails.
         */
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.camera.IUVCServicePictureCallback";

        public Stub() {
            this.attachInterface(this, "com.selvovel.glass3.sdk.camera.IUVCServicePictureCallback");
        }

        /**
         * Returns null for a null binder. It returns the local Stub itself when the binder lives
         * in this process and implements the interface, and otherwise a Proxy that forwards calls
         * through transact.
         */
        public static IUVCServicePictureCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.selvovel.glass3.sdk.camera.IUVCServicePictureCallback");
                return iin != null && iin instanceof IUVCServicePictureCallback ? (IUVCServicePictureCallback) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onFrameCreated:
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor memoryFd;
                    // A leading int marks whether a descriptor follows: nonzero means one was
                    // written, and zero means the sender passed null, so the callee receives null.
                    if (0 != data.readInt()) {
                        memoryFd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        memoryFd = null;
                    }
                    int width = data.readInt();
                    int height = data.readInt();
                    this.onFrameCreated(memoryFd, width, height);
                    return true;
                case TRANSACTION_onFrameAvailable:
                    data.enforceInterface(DESCRIPTOR);
                    this.onFrameAvailable();
                    return true;
                // This case replies with the descriptor string without enforcing the token; any
                // other unknown code goes to Binder's default handling.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUVCServicePictureCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.selvovel.glass3.sdk.camera.IUVCServicePictureCallback";
            }

            /**
             * Writes the token, presence flag, descriptor, width and height in exactly the order
             * onTransact reads them. Changing one side alone would misread every following int.
             */
            public void onFrameCreated(ParcelFileDescriptor memoryFd, int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selvovel.glass3.sdk.camera.IUVCServicePictureCallback");
                    if (null != memoryFd) {
                        _data.writeInt(1);
                        memoryFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(width);
                    _data.writeInt(height);
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    // Recycled in finally, so the pooled Parcel is returned even when transact
                    // throws.
                    _data.recycle();
                }
            }

            public void onFrameAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selvovel.glass3.sdk.camera.IUVCServicePictureCallback");
                    this.mRemote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
