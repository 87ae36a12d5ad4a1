/*
 * Binder IPC contract with a single call, queryBinder, that maps an integer code to an IBinder.
 * Stub is the receiving side: onTransact checks the interface token, reads the int, calls the
 * subclass's queryBinder and writes the returned binder back. Proxy is the calling side; it writes
 * the code into a Parcel and reads the binder from the reply. asInterface picks the local object
 * when caller and service share a process and wraps the binder in a Proxy otherwise. Default
 * returns null for everything and can serve as a process-wide fallback through setDefaultImpl.
 */
package com.quadania.mobileappsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderPool extends IInterface {

    public abstract IBinder queryBinder(int binderCode) throws RemoteException;

    public static class Default implements IBinderPool {

        @Override
        public IBinder queryBinder(int binderCode) throws RemoteException {
            // no-op
            return null;
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IBinderPool {
        
        /**
         * Interface token that Proxy writes and onTransact checks; both ends must use the same
         * string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IBinderPool";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it and
            // asInterface returns it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quadania.mobileappsdk.aidl.IBinderPool interface,
         * generating a proxy if needed.
         */
        public static IBinderPool asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means obj is a Stub living in this process, so calls go straight
            // to it without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBinderPool))) {
                return ((IBinderPool)iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * First user transaction code; Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_queryBinder = IBinder.FIRST_CALL_TRANSACTION + 0;
        
        @Override 
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_queryBinder:
                {
                    // Reads the fields in the order Proxy writes them: the token first, then the
                    // int code.
                    data.enforceInterface(descriptor);
                    int arg0;
                    arg0 = data.readInt();
                    IBinder result = this.queryBinder(arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                default:
                {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IBinderPool {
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
            
            @Override
            public IBinder queryBinder(int binderCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(binderCode);
                    // Flags 0 makes this a blocking two-way call, so the caller waits for the
                    // reply.
                    boolean status = mRemote.transact(Stub.TRANSACTION_queryBinder, data,
                            reply, 0);
                    // A false status means the remote did not handle the code; the registered
                    // fallback then answers locally, and if none is set the reply is still read.
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().queryBinder(binderCode);
                    }
                    // Rethrows any exception the remote side wrote, before the binder is read.
                    reply.readException();
                    result = reply.readStrongBinder();
                } finally {
                    // Parcels come from a pool and are returned here on every path, including the
                    // early fallback return.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public static IBinderPool sDefaultImpl;
        }

        /**
         * After a fallback is stored, any further call throws IllegalStateException, even with
         * null; before that, null stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IBinderPool impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IBinderPool getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
