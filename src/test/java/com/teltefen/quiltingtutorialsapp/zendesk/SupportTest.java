/*
 * Exercises the support form and the help-centre launcher under Robolectric against a stub server.
 * submit fills the three text fields, clicks a topic radio button if one is given and presses
 * submit. Validation is read back from dialog titles and from the drawable resource each field's
 * background was created from. Server answers arrive on the main looper, so tests idle it or wait
 * with idleUntil before checking the sent view, the failure dialog or the recorded requests.
 */
package com.teltefen.quiltingtutorialsapp.zendesk;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.zendesk.sdk.support.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static SupportFormActivity openForm() {
        // Each call builds a new activity, so a second form reads whatever an earlier send stored.
        return Robolectric.buildActivity(SupportFormActivity.class).setup().get();
    }

    private static EditText field(SupportFormActivity form, int id) {
        return form.findViewById(id);
    }

    /** Fills the form (topic 0 checks none) and taps submit; the answer is left on the main looper. */
    private static void submit(SupportFormActivity form, String name, String email, int topic, String message) {
        field(form, R.id.supportFormEditTextName).setText(name);
        field(form, R.id.supportFormEditTextAddress).setText(email);
        field(form, R.id.supportFormEditTextMessage).setText(message);
        // Generated resource ids are never 0, which is why 0 can mean no topic.
        if (topic != 0) {
            form.findViewById(topic).performClick();
        }
        form.findViewById(R.id.buttonSupportSubmit).performClick();
    }

    private static boolean red(View field) {
        // A field counts as marked when its background was created from the selected background
        // resource; any other background gives false.
        return shadowOf(field.getBackground()).getCreatedFromResId() == R.drawable.support_form_edit_text_background_selected;
    }

    private static boolean shown(SupportFormActivity form, int id) {
        return form.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, hence the isShowing check. The title
        // comes from the app's alertTitle view and is expected to be a TextView.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString() : null;
    }

    @Test
    public void incompleteFormMarksEachMissingFieldUntilItIsMended() {
        SupportFormActivity form = openForm();
        // Trace: an empty name, an address with nothing after @, no topic and an empty message.
        // The address, message and topic frame must be marked but the name must not, so an empty
        // name is not treated as missing.
        submit(form, "", "ann@", 0, "");
        assertEquals("Incomplete", dialogTitle());
        assertTrue(red(field(form, R.id.supportFormEditTextAddress)));
        assertTrue(red(field(form, R.id.supportFormEditTextMessage)));
        assertTrue(red(form.findViewById(R.id.supportFormMessageTagFrame)));
        assertFalse(red(field(form, R.id.supportFormEditTextName)));
        assertFalse(shown(form, R.id.supportLoadingLayout));

        // Fixing the address and picking a topic clear their marks straight away, with no second
        // submit.
        field(form, R.id.supportFormEditTextAddress).setText("ann@quilt.example");
        form.findViewById(R.id.radio_app).performClick();
        assertFalse(red(field(form, R.id.supportFormEditTextAddress)));
        assertFalse(red(form.findViewById(R.id.supportFormMessageTagFrame)));
        // Resets the recorded dialogs so the next title check can only see a dialog from this
        // second submit.
        ShadowDialog.reset();
        form.findViewById(R.id.buttonSupportSubmit).performClick();
        assertEquals("Incomplete", dialogTitle());
        assertTrue(red(field(form, R.id.supportFormEditTextMessage)));
        assertFalse(red(field(form, R.id.supportFormEditTextAddress)));
        // Running anything the submits posted must still leave the stub server without a support
        // request.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StubServer.requests("/zendesk").isEmpty());
    }

    @Test
    public void validFormFilesTheRequestThenPrefillsTheSender() {
        SupportFormActivity form = openForm();
        submit(form, "Ann", "ann@quilt.example", R.id.radio_app, "Love the app");
        // While sending, the loading and sending layouts show, the sent layout is hidden and
        // submit is disabled. A click on the loading layout at this point must not close the form.
        assertTrue(shown(form, R.id.supportLoadingLayout) && shown(form, R.id.supportLayoutSending));
        assertFalse(shown(form, R.id.supportLayoutSent) || form.findViewById(R.id.buttonSupportSubmit).isEnabled());
        form.findViewById(R.id.supportLoadingLayout).performClick();
        assertFalse(form.isFinishing());

        // When the answer arrives, the sent layout replaces the sending one.
        idleUntil("the sent view", () -> shown(form, R.id.supportLayoutSent));
        assertFalse(shown(form, R.id.supportLayoutSending));
        // The app topic gives this subject and these tags in this order, and the comment body and
        // requester email come from the form.
        JsonObject request = StubServer.zendeskRequests().get(0).getAsJsonObject("request");
        assertEquals("Quilting Tutorials App Feedback", request.get("subject").getAsString());
        assertEquals("[\"quilting_tutorials_app\",\"app_android\"]", request.get("tags").toString());
        assertEquals("Love the app", request.getAsJsonObject("comment").get("body").getAsString());
        assertEquals("ann@quilt.example", request.getAsJsonObject("requester").get("email").getAsString());
        // Once the request has been sent, the same loading-layout click closes the form.
        form.findViewById(R.id.supportLoadingLayout).performClick();
        assertTrue(form.isFinishing());

        // A fresh form is expected to be prefilled with the name and address from the last
        // successful send.
        SupportFormActivity next = openForm();
        assertEquals("Ann", field(next, R.id.supportFormEditTextName).getText().toString());
        assertEquals("ann@quilt.example", field(next, R.id.supportFormEditTextAddress).getText().toString());
    }

    @Test
    public void serverErrorShowsTheFailureAndKeepsTheForm() {
        // The stub server is told to fail the next /zendesk request with status 500.
        StubServer.failNext("/zendesk", 500, 1);
        SupportFormActivity form = openForm();
        submit(form, "Bo", "bo@quilt.example", R.id.radio_customer_care, "Where is my order?");
        idleUntil("the failure dialog", () -> "Failed to Send".equals(dialogTitle()));
        // The raw body is parsed here because zendeskRequests, used for accepted requests, is
        // expected to be empty after the failure, as the last assertion checks.
        JsonObject request = new Gson().fromJson(StubServer.requests("/zendesk").get(0).body, JsonObject.class).getAsJsonObject("request");
        // The customer-care topic gives a different subject, and its tags put app_android first.
        assertEquals("Customer Support Inquiry", request.get("subject").getAsString());
        assertEquals("[\"app_android\",\"customer_care\"]", request.get("tags").toString());
        // After the failure, the loading layer hides, submit is enabled again and the message is
        // kept for a retry.
        assertFalse(shown(form, R.id.supportLoadingLayout));
        assertTrue(form.findViewById(R.id.buttonSupportSubmit).isEnabled());
        assertEquals("Where is my order?", field(form, R.id.supportFormEditTextMessage).getText().toString());
        assertTrue(StubServer.zendeskRequests().isEmpty());
    }

    @Test
    public void emailRule() {
        // Only the first address passes. Null, an empty string, no @, nothing after @, and a space
        // before @ are all refused.
        assertTrue(SupportFormActivity.isValidEmail("ann@quilt.example"));
        assertFalse(SupportFormActivity.isValidEmail(null));
        assertFalse(SupportFormActivity.isValidEmail(""));
        assertFalse(SupportFormActivity.isValidEmail("ann"));
        assertFalse(SupportFormActivity.isValidEmail("ann@"));
        assertFalse(SupportFormActivity.isValidEmail("ann smith@quilt.example"));
    }

    @Test
    public void faqOpensTheHelpCentre() {
        // The launcher is expected to finish during setup after starting the help-centre
        // SupportActivity.
        ZendeskLauncherActivity launcher = Robolectric.buildActivity(ZendeskLauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertEquals(SupportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second poll gives null, so exactly one activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
