/*
 * Runs under JUnit from its own main so Robolectric can set up the Android environment. The
 * command-line numbers reach the single test method through a system property, because JUnitCore
 * creates the instance itself. The query activity is built with a launcher intent, fed each
 * number, and its result views are printed. A boot broadcast then starts the service, which is
 * built from that intent in the zh locale, and the shadow phone rings and hangs up while the popup
 * and latest toast are printed.
 */
package com.android.HomeLocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app under Robolectric as the launcher does, queries each number given on the
 * command line and prints what the screen shows; then boots the phone and rings it from the first
 * number, printing what the call service shows. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("numbers", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with status 1 when any failure was printed above, and 0 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PhoneNumberHomeLocation activity = Robolectric
                .buildActivity(PhoneNumberHomeLocation.class, launch).setup().get();
        // Splits on runs of whitespace after trimming; with no arguments the array holds a single
        // empty string.
        String[] numbers = System.getProperty("numbers").trim().split("\\s+");
        for (String number : numbers) {
            ((EditText) activity.findViewById(R.id.edit_text)).setText(number);
            activity.findViewById(R.id.button_query).performClick();
            System.out.println(((TextView) activity.findViewById(R.id.text_get_number)).getText()
                    + " " + ((TextView) activity.findViewById(R.id.text_get_location)).getText());
        }

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The zh qualifier is set before the service is built, since outside the Chinese locale no
        // popup appears.
        RuntimeEnvironment.setQualifiers("zh");
        // The service is built with the intent recorded by the boot receiver's startService. It is
        // then created and given a start command with flags 0 and start id 1.
        HomeLocationService service = Robolectric.buildService(HomeLocationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        ShadowTelephonyManager phone =
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, numbers[0]);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ringing from " + numbers[0] + ":");
        System.out.println("popup: " + popupText(windows));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("answered and ended: " + (popupText(windows) == null ? "popup gone" : "popup still shown"));
    }

    /**
     * Returns the text of the first added view that holds a TextView at id android.R.attr.theme.
     * It returns null when none does, which the last print reads as the popup being gone.
     */
    private static CharSequence popupText(ShadowWindowManagerImpl windows) {
        for (View view : windows.getViews()) {
            if (view.findViewById(android.R.attr.theme) instanceof TextView popup) {
                return popup.getText();
            }
        }
        return null;
    }
}
