package com.android.HomeLocation;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the launcher does, queries each number given on the
 * command line and prints what the screen shows. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("numbers", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PhoneNumberHomeLocation activity = Robolectric
                .buildActivity(PhoneNumberHomeLocation.class, launch).setup().get();
        for (String number : System.getProperty("numbers").trim().split("\\s+")) {
            ((EditText) activity.findViewById(R.id.edit_text)).setText(number);
            activity.findViewById(R.id.button_query).performClick();
            System.out.println(((TextView) activity.findViewById(R.id.text_get_number)).getText()
                    + " " + ((TextView) activity.findViewById(R.id.text_get_location)).getText());
        }
    }
}
