/*
 * Stand-in for the phone platform's multi-SIM telephony manager, which android-all lacks. It holds
 * only the members HomeLocationService calls and hands each on to the app's own TelephonyManager.
 */
package android.telephony;

import android.app.ActivityThread;
import android.content.Context;

public class MSimTelephonyManager {
    private final TelephonyManager tm;

    private MSimTelephonyManager(TelephonyManager tm) {
        this.tm = tm;
    }

    public static MSimTelephonyManager getDefault() {
        return new MSimTelephonyManager((TelephonyManager) ActivityThread.currentApplication()
                .getSystemService(Context.TELEPHONY_SERVICE));
    }

    public int getDefaultSubscription() {
        return tm.getSubscriptionId();
    }

    public boolean hasIccCard(int slot) {
        return tm.getSimState(slot) != TelephonyManager.SIM_STATE_ABSENT;
    }

    public void listen(PhoneStateListener listener, int events) {
        tm.listen(listener, events);
    }
}
