/*
 * Defines a binder callback with two one-way calls. One hands over a ParcelFileDescriptor named
 * memoryFd and the other carries no data. Stub dispatches incoming transactions to a subclass, and
 * Proxy sends them over a remote IBinder. Neither call waits for or reads a reply.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IUVCServiceOnFrameAvailable extends IInterface {

    public static abstract class Stub extends Binder implements IUVCServiceOnFrameAvailable {
        private static final String DESCRIPTOR  = "com.selvovel.glass3.sdk.camera.IUVCServiceOnFrameAvailable";
        /**
         * The two codes are FIRST_CALL_TRANSACTION and the value after it, and sender and receiver
         * must share them.
         */
        static final int TRANSACTION_onFrameCreated = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFrameAvailable = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object if it is registered in this process,
         * and otherwise a new Proxy.
         */
        public static IUVCServiceOnFrameAvailable asInterface(IBinder obj) {
            if (obj==null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin!=null && iin instanceof IUVCServiceOnFrameAvailable) {
                return (IUVCServiceOnFrameAvailable)iin;
            }
            return new IUVCServiceOnFrameAvailable.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {

                // Reads the int presence flag written by the Proxy first. 0 means null; any other
                // value means a ParcelFileDescriptor follows and is rebuilt with its CREATOR. The
                // flag must be read before the descriptor to match the write order.
                case TRANSACTION_onFrameCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _arg0;
                    if (data.readInt()!=0) {
                        _arg0 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onFrameCreated(_arg0);
                    return true;
                }

                case TRANSACTION_onFrameAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFrameAvailable();
                    return true;
                }

                // Answers descriptor queries so a caller can learn which interface this binder
                // implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUVCServiceOnFrameAvailable {

            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            /**
             * Writes 1 and then the descriptor, or only 0 when memoryFd is null, so the receiver
             * can tell the two cases apart. Sent one-way, so the call returns without waiting.
             */
            @Override
            public void onFrameCreated(ParcelFileDescriptor memoryFd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (memoryFd!=null) {
                        _data.writeInt(1);
                        memoryFd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onFrameCreated, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way notification with no arguments beyond the interface token, so it returns
             * without waiting for the receiver.
             */
            @Override
            public void onFrameAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onFrameAvailable, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onFrameCreated(ParcelFileDescriptor memoryFd) throws RemoteException;

    public void onFrameAvailable() throws RemoteException;

}
