/*
 * Stand-in: a Robolectric shadow of the platform's CallManager. Under Robolectric no phone is
 * registered with it, so no phone object is in a call and getPhoneInCall() answers null.
 */
package com.android.HomeLocation;

import com.android.internal.telephony.CallManager;
import com.android.internal.telephony.Phone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CallManager.class)
public class ShadowCallManager {

    @Implementation
    protected Phone getPhoneInCall() {
        return null;
    }
}
