package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the platform's hidden telephony interface, compile-time form only: it declares the
 * three calls that call/firewall/PhoneUtils makes. At run time the framework's own ITelephony is
 * loaded instead; where it lacks these methods the calls raise NoSuchMethodError, which PhoneUtils
 * catches.
 */
public interface ITelephony extends IInterface {

    boolean endCall() throws RemoteException;

    void answerRingingCall() throws RemoteException;

    void cancelMissedCallsNotification() throws RemoteException;

    abstract class Stub extends Binder implements ITelephony {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        public static ITelephony asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof ITelephony) ? (ITelephony) iin : null;
        }
    }
}
