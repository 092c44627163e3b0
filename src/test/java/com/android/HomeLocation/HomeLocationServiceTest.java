/*
 * Drives the call-popup service through Robolectric's telephony and window-manager shadows. Each
 * test sets a call state on the shadow phone, then idles the main looper so the service can react.
 * It then inspects the views added to the service's window manager and the toasts shown. The
 * class-wide zh qualifier applies to every test unless one overrides it.
 */
package com.android.HomeLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HomeLocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager phone =
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    private final HomeLocationService service = Robolectric.setupService(HomeLocationService.class);

    /**
     * Lists the views currently added to the window manager the service obtains; an empty list
     * means no popup is shown.
     */
    private List<View> popups() {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /**
     * Sets the ringing state with the caller's number and runs pending main-looper work so the
     * service can react. It then returns the resulting popup views.
     */
    private List<View> ring(String number) {
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(Looper.getMainLooper()).idle();
        return popups();
    }

    private void setCallState(int state) {
        phone.setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void endCall() {
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        service.onDestroy();
    }

    @Test
    public void bootStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeLocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void ringingShowsTheCityUntilAnsweredAndTheEndRemovesThePopup() {
        List<View> views = ring("13800138000");
        assertEquals(1, views.size());
        // The popup's text view is looked up by the id android.R.attr.theme; the same city also
        // goes out as a toast.
        assertEquals("北京市", ((TextView) views.get(0).findViewById(android.R.attr.theme)).getText());
        assertEquals("北京市", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        // While still ringing, letting 3400 ms pass brings exactly one more toast; after going
        // off-hook, the same wait brings none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(popups().isEmpty());
    }

    @Test
    @Config(qualifiers = "en")
    public void noPopupOutsideTheChineseLocale() {
        assertTrue(ring("13800138000").isEmpty());
    }

    @Test
    public void noPopupInAirplaneModeWhenTheSettingIsOffWithoutSimsOrForAnUnknownCity() {
        // Each condition below is turned on alone, and the one before is undone first, so every
        // empty result comes from that single condition.
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(ring("13800138000").isEmpty());
        Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        Settings.System.putInt(app.getContentResolver(), "display_home_location", 0);
        assertTrue(ring("13800138000").isEmpty());
        Settings.System.putInt(app.getContentResolver(), "display_home_location", 1);
        // With both slots absent there is no popup. Restoring slot 0 alone is enough, so the last
        // ring shows nothing only because 12345678 maps to no city.
        phone.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        phone.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        assertTrue(ring("13800138000").isEmpty());
        phone.setSimState(0, TelephonyManager.SIM_STATE_READY);
        assertTrue(ring("12345678").isEmpty());
    }
}
