/*
 * Binder contract through which a client asks a service to handle a web action, passing an int
 * code, an action name, JSON parameters and an IWebAidlCallback. Proxy writes the callback as a
 * binder. Stub turns that binder back into an IWebAidlCallback with asInterface, so the service
 * gets a local object or a proxy pointing back to the caller. handleWebAction returns no value, so
 * results can come back only through that callback or as a remote exception. The local shortcut in
 * asInterface, the no-op Default and the single fallback slot work as in the package's other
 * Binder contracts.
 */
package com.quadania.mobileappsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWebAidlInterface extends IInterface {

    public abstract void handleWebAction(int rc,
            String action, String jsonParams, IWebAidlCallback cb) throws RemoteException;

    public static class Default implements IWebAidlInterface {

        @Override
        public void handleWebAction(int rc,
                String action, String jsonParams, IWebAidlCallback cb)
                throws RemoteException {
            // no-op
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IWebAidlInterface {
        
        /**
         * Token that Proxy writes and onTransact checks; it must match on both ends.
         */
        private static final String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlInterface";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quadania.mobileappsdk.aidl.IWebAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IWebAidlInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Found only when obj is a Stub in this process; then the call goes straight to it and
            // cb is passed as the same object.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWebAidlInterface))) {
                return ((IWebAidlInterface)iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The only user transaction code; Proxy.handleWebAction and onTransact must use the same
         * value.
         */
        static final int TRANSACTION_handleWebAction = IBinder.FIRST_CALL_TRANSACTION + 0;
        
        @Override 
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_handleWebAction:
                {
                    // Reads the int, the two strings and the callback binder in exactly the order
                    // Proxy writes them.
                    data.enforceInterface(descriptor);
                    int arg0;
                    arg0 = data.readInt();
                    String arg1 = null;
                    String arg2 = null;
                    IWebAidlCallback arg3;
                    arg1 = data.readString();
                    arg2 = data.readString();
                    // A null binder from the caller yields a null callback, because asInterface
                    // returns null for null; implementations must allow for cb being null.
                    arg3 = IWebAidlCallback.Stub
                            .asInterface(data.readStrongBinder());
                    // For a call from another process this runs on a binder thread, not the main
                    // thread.
                    this.handleWebAction(arg0, arg1, arg2, arg3);
                    // Only the no-exception marker is written back; there is no return value.
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IWebAidlInterface {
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
            public void handleWebAction(int rc,
                    java.lang.String action, java.lang.String jsonParams,
                    com.quadania.mobileappsdk.aidl.IWebAidlCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(rc);
                    data.writeString(action);
                    data.writeString(jsonParams);
                    // Sends the callback's binder, or null when no callback was given, so the
                    // service side then receives a null cb.
                    data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
                            : (null)));
                    // Flags 0 makes this a blocking two-way call, so the caller waits until the
                    // remote handleWebAction returns.
                    boolean status = mRemote.transact(Stub.TRANSACTION_handleWebAction, data,
                            reply, 0);
                    // A false status means the remote did not handle the code; the fallback then
                    // receives the original cb object rather than its binder.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().handleWebAction(rc, action, jsonParams, cb);
                        return;
                    }
                    // Rethrows any exception the remote handleWebAction wrote into the reply.
                    reply.readException();
                } finally {
                    // Both pooled parcels are returned here on every path, including the fallback
                    // return.
                    reply.recycle();
                    data.recycle();
                }
            }

            public static IWebAidlInterface sDefaultImpl;
        }

        /**
         * After a fallback is stored, any further call throws IllegalStateException, even with
         * null; before that, null stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IWebAidlInterface impl) {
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

        public static IWebAidlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
