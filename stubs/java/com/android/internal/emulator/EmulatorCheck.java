// Stand-in for the AIDL interface com.android.internal.emulator.EmulatorCheck (not in android-all).
package com.android.internal.emulator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface a bound client uses to read a property and to ask for the emulator check.
 */
public interface EmulatorCheck extends IInterface {
    String getProperty(String name) throws RemoteException;

    void checkEmulator() throws RemoteException;

    /** The service side: turns incoming transactions into calls of the two methods. */
    abstract class EmulatorCheckStub extends Binder implements EmulatorCheck {
        static final String DESCRIPTOR = "com.android.internal.emulator.EmulatorCheck";
        static final int TRANSACTION_GET_PROPERTY = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_CHECK_EMULATOR = IBinder.FIRST_CALL_TRANSACTION + 1;

        public EmulatorCheckStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_GET_PROPERTY:
                    data.enforceInterface(DESCRIPTOR);
                    String result = getProperty(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_CHECK_EMULATOR:
                    data.enforceInterface(DESCRIPTOR);
                    checkEmulator();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
