/*
 * Defines a Binder callback for recording state with two argument-less notifications,
 * onRecordPrepared and onRecordStopped. Stub receives transactions, checks the interface token and
 * calls the matching abstract method that a subclass implements. Proxy sends each notification by
 * writing only the token under its transaction code. asInterface returns the local Stub when it is
 * in the same process and wraps a remote binder in a Proxy otherwise. No reply parcel is passed,
 * so neither call returns data to the sender.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUVCServiceRecordCallback extends IInterface {

    void onRecordPrepared() throws RemoteException;

    void onRecordStopped() throws RemoteException;

    abstract class Stub extends Binder implements IUVCServiceRecordCallback {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.camera.IUVCServiceRecordCallback";
        /**
         * Proxy sends the literals 1 and 2, which must match these codes.
         */
        static final int TRANSACTION_onRecordPrepared = 1;
        static final int TRANSACTION_onRecordStopped = 2;

        public Stub() {
            this.attachInterface(this, "com.selvovel.glass3.sdk.camera.IUVCServiceRecordCallback");
        }

        public static IUVCServiceRecordCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.selvovel.glass3.sdk.camera.IUVCServiceRecordCallback");
                return iin != null && iin instanceof IUVCServiceRecordCallback ? (IUVCServiceRecordCallback) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code first verifies the token against DESCRIPTOR, so a Parcel without the
         * right token is rejected before any callback runs.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onRecordPrepared:
                    data.enforceInterface(DESCRIPTOR);
                    this.onRecordPrepared();
                    return true;
                case TRANSACTION_onRecordStopped:
                    data.enforceInterface(DESCRIPTOR);
                    this.onRecordStopped();
                    return true;
                // Answers with the descriptor without checking a token; other codes fall through
                // to Binder's handling.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUVCServiceRecordCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.selvovel.glass3.sdk.camera.IUVCServiceRecordCallback";
            }

            public void onRecordPrepared() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selvovel.glass3.sdk.camera.IUVCServiceRecordCallback");
                    // The payload is the token alone; only the transaction code tells prepared
                    // apart from stopped.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onRecordStopped() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.selvovel.glass3.sdk.camera.IUVCServiceRecordCallback");
                    this.mRemote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
