/*
 * Defines a binder interface with four calls and supplies both ends of it. Stub receives
 * transactions and dispatches them to the methods a subclass implements. Proxy turns local calls
 * into transactions on a remote IBinder, and asInterface chooses between the local object and a
 * new Proxy. getPackageName is the only two-way call and returns a string in the reply.
 * onConnected, onDisConnected and onServiceIsOccupied are sent one-way, so the caller neither
 * waits nor gets a reply back.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUVCServiceCallback extends IInterface {
    public static abstract class Stub extends Binder implements IUVCServiceCallback {

        /**
         * Interface token written first into every request and checked by enforceInterface on
         * receipt, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.camera.IUVCServiceCallback";
        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION and rise by one per method. Stub and
         * Proxy share these constants, so any change must stay matched on both ends of a
         * connection.
         */
        static final int TRANSACTION_getPackageName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDisConnected = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onServiceIsOccupied = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * attachInterface registers this object under DESCRIPTOR. This lets queryLocalInterface in
         * asInterface find the object when the binder lives in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when it is local and
         * implements this interface. Otherwise wraps the binder in a new Proxy.
         */
        public static IUVCServiceCallback asInterface(IBinder obj) {
            if (obj==null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin!=null && iin instanceof IUVCServiceCallback) {
                return (IUVCServiceCallback)iin;
            }
            return new IUVCServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call case checks the interface token before acting. Only getPackageName writes a
         * reply: first a no-exception marker, then the string. The one-way cases write nothing.
         * INTERFACE_TRANSACTION answers with the descriptor, and unknown codes fall through to the
         * default Binder handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getPackageName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPackageName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_onConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onConnected();
                    return true;
                }
                case TRANSACTION_onDisConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDisConnected();
                    return true;
                }
                case TRANSACTION_onServiceIsOccupied: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onServiceIsOccupied();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUVCServiceCallback {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Blocking two-way call. readException rethrows any exception reported by the remote
             * side before the string is read. Both parcels are recycled in finally, even when
             * transact throws.
             */
            @Override
            public String getPackageName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPackageName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sent with FLAG_ONEWAY and a null reply parcel, so the call returns once it is queued
             * and no remote failure is reported back. The two following methods behave the same
             * way.
             */
            @Override
            public void onConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onConnected, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDisConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onDisConnected, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onServiceIsOccupied() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onServiceIsOccupied, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public String getPackageName() throws RemoteException;

    public void onConnected() throws RemoteException;

    public void onDisConnected() throws RemoteException;

    public void onServiceIsOccupied() throws RemoteException;
}
