/*
 * Opens SupportActivity from the intent that SupportEmail.send starts and checks its send button.
 * A message that is too short only raises a toast. A long enough one starts an ACTION_SENDTO
 * mailto intent. With no app to handle that intent, a toast says so.
 */
package com.belberio.android.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belberio.apps.eq.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    /**
     * 47 characters long.
     */
    private static final String LONG_ENOUGH = "The bass boost stops when the screen turns off.";

    private final Application app = RuntimeEnvironment.getApplication();

    private SupportActivity open() {
        // The built email is expected to start SupportActivity. Its intent is taken from the
        // shadow application and used to build and set up the activity.
        SupportEmail.forEmail("support@eq.test").withDefaultCategories(app).send(app);
        Intent start = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SupportActivity.class, start).setup().get();
    }

    @Test
    public void sendsTheMessageOnlyWhenItIsLongEnough() {
        SupportActivity activity = open();
        EditText message = activity.findViewById(R.id.activity_support_edit_text);

        // The first 44 characters are rejected, so the minimum length lies between 45 and 47.
        message.setText(LONG_ENOUGH.substring(0, 44));
        activity.findViewById(R.id.activity_support_btn_send).performClick();
        assertEquals(app.getString(R.string.activity_support_error_message_too_short),
                ShadowToast.getTextOfLatestToast());
        // A rejected message starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        message.setText(LONG_ENOUGH);
        activity.findViewById(R.id.activity_support_btn_send).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri uri = mail.getData();
        // The @ in the address is percent-encoded as %40 in the URI text.
        assertTrue(uri.toString().startsWith("mailto:support%40eq.test?subject=Question&body="));
        // The body is checked only after decoding the URI.
        String body = Uri.decode(uri.toString());
        assertTrue(body.contains(LONG_ENOUGH));
        assertTrue(body.contains("Package: " + app.getPackageName()));
    }

    @Test
    public void withNoEmailAppTheUserIsToldSo() {
        // With this set, starting an activity that nothing resolves throws, which is how a device
        // without an email app is simulated.
        shadowOf(app).checkActivities(true);
        SupportActivity activity = open();
        ((EditText) activity.findViewById(R.id.activity_support_edit_text)).setText(LONG_ENOUGH);
        activity.findViewById(R.id.activity_support_btn_send).performClick();
        assertEquals(app.getString(R.string.support_error_no_email_app), ShadowToast.getTextOfLatestToast());
    }
}
