/*
 * Types a number into the query activity's edit field and presses the query button. It then reads
 * back the two result views: the number echoed and its location, with the unknown string resource
 * when no city matches.
 */
package com.android.HomeLocation;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberHomeLocationTest {
    private final PhoneNumberHomeLocation activity =
            Robolectric.setupActivity(PhoneNumberHomeLocation.class);

    private void query(String number) {
        ((EditText) activity.findViewById(R.id.edit_text)).setText(number);
        activity.findViewById(R.id.button_query).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pressShowsTheNumberAndUnknownAsItsString() {
        // 12345678 matches no city, so the location view shows R.string.unknown while the number
        // view still echoes the input.
        query("12345678");
        assertEquals("12345678", text(R.id.text_get_number));
        assertEquals(activity.getString(R.string.unknown), text(R.id.text_get_location));
    }

    @Test
    public void pressShowsAMobileNumbersCity() {
        query("13800138000");
        assertEquals("北京市", text(R.id.text_get_location));
    }

    @Test
    public void emptyFieldShowsTheToastAndKeepsTheLastResult() {
        query("12345678");
        // An empty field only raises the input toast; the result views keep the values left by the
        // query of 12345678.
        query("");
        assertEquals(activity.getString(R.string.input_query_number_toast),
                ShadowToast.getTextOfLatestToast());
        assertEquals("12345678", text(R.id.text_get_number));
        assertEquals(activity.getString(R.string.unknown), text(R.id.text_get_location));
    }
}
