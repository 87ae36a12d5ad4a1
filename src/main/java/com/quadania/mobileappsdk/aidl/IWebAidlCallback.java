/*
 * Binder contract for a one-method result callback, onResult, that carries an int result code, an
 * action string and a JSON result string. Stub unpacks those three values on the receiving side
 * and calls the subclass's onResult. Proxy packs them and sends them across. asInterface returns
 * the local object in the same process and a Proxy otherwise. IWebAidlInterface reads this
 * callback's binder out of its own transaction, so a service can report back to its caller through
 * it.
 */
package com.quadania.mobileappsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWebAidlCallback extends IInterface {

    public abstract void onResult(int rc, String action,
            String jsonResult) throws RemoteException;

    public static class Default implements IWebAidlCallback {

        @Override
        public void onResult(int rc, String action, String jsonResult)
                throws RemoteException {
            // no-op
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IWebAidlCallback {
        
        /**
         * Token that Proxy writes and onTransact checks; it must match on both ends of the
         * connection.
         */
        private static final String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface returns it directly when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.quadania.mobileappsdk.aidl.IWebAidlCallback interface,
         * generating a proxy if needed.
         */
        public static IWebAidlCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Found only when obj is a Stub in this process; then calls skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWebAidlCallback))) {
                return ((IWebAidlCallback)iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The only user transaction code; Proxy.onResult and onTransact must use the same value.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;
        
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
                case TRANSACTION_onResult:
                {
                    // Reads an int and then two strings in the order Proxy.onResult writes them;
                    // changing one side without the other shifts the fields.
                    data.enforceInterface(descriptor);
                    int arg0;
                    arg0 = data.readInt();
                    java.lang.String arg1;
                    arg1 = data.readString();
                    java.lang.String arg2;
                    arg2 = data.readString();
                    this.onResult(arg0, arg1, arg2);
                    // No value is sent back, only the no-exception marker, so the caller learns
                    // just success or a remote exception.
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IWebAidlCallback {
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
            public void onResult(int rc, String action, String jsonResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(rc);
                    data.writeString(action);
                    data.writeString(jsonResult);
                    // Flags 0 makes this a blocking two-way call, so the caller waits until the
                    // remote onResult has finished.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onResult, data,
                            reply, 0);
                    // A false status means the remote did not handle the code; the registered
                    // fallback is then called with the same three values.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onResult(rc, action, jsonResult);
                        return;
                    }
                    // Rethrows any exception the remote onResult wrote into the reply.
                    reply.readException();
                } finally {
                    // Both pooled parcels are returned here on every path, including the fallback
                    // return.
                    reply.recycle();
                    data.recycle();
                }
            }

            public static IWebAidlCallback sDefaultImpl;
        }

        /**
         * After a fallback is stored, any further call throws IllegalStateException, even with
         * null; before that, null stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IWebAidlCallback impl) {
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

        public static IWebAidlCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

}
