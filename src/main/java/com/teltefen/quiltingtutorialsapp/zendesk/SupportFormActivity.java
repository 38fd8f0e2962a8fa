/*
 * Collects a name, email, message and topic choice, validates them, and files a Zendesk support
 * request. onCreate wires the views, restores the last name and email from SimpleStore, and
 * attaches watchers that clear the red highlight as soon as a field or the topic changes.
 * onSubmitClicked validates, then sendFeedback saves the identity, shows the sending overlay and
 * disables submit until the asynchronous callback reports. The State field records the outcome, so
 * a tap on the overlay either dismisses it after a failure or closes the screen after success.
 */
package com.teltefen.quiltingtutorialsapp.zendesk;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.application.SimpleStore;
import com.talvetra.msqc_core_android.views.SimpleDialogBuilder;
import com.talvetra.msqc_core_android.views.SpringAnimationScale;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.Arrays;

public class SupportFormActivity extends AppCompatActivity {
    private static final String EMAIL_KEY = "SupportFormActivity.EMAIL_KEY";
    private static final String NAME_KEY = "SupportFormActivity.NAME_KEY";

    @DrawableRes
    private static final int DEFAULT_BACKGROUND = R.drawable.support_form_edit_text_background;
    @DrawableRes
    private static final int SELECTED_BACKGROUND = R.drawable.support_form_edit_text_background_selected;

    /**
     * Restores the normal background on any edit, undoing the red highlight that validate applies
     * to an invalid field.
     */
    private static class DeselectedTextWatcher implements TextWatcher {
        private EditText et;

        public DeselectedTextWatcher(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            et.setBackgroundResource(DEFAULT_BACKGROUND);
        }
    }

    private EditText nameEditText;
    private EditText emailEditText;
    private EditText messageEditText;
    private View submitButton;
    private View cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_form);


        nameEditText = findViewById(R.id.supportFormEditTextName);
        emailEditText = findViewById(R.id.supportFormEditTextAddress);
        messageEditText = findViewById(R.id.supportFormEditTextMessage);

        submitButton = findViewById(R.id.buttonSupportSubmit);
        cancelButton = findViewById(R.id.buttonSupportCancel);

        submitButton.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());
        cancelButton.setOnTouchListener(new SpringAnimationScale.SimpleScaleSnappyAnimationTouchListener());

        nameEditText.addTextChangedListener(new DeselectedTextWatcher(nameEditText));
        emailEditText.addTextChangedListener(new DeselectedTextWatcher(emailEditText));
        messageEditText.addTextChangedListener(new DeselectedTextWatcher(messageEditText));
        // The listener reads radioAboutTagFrame, which is assigned just below; this works because
        // the callback only fires on later checked changes.
        radioGroupAbout = findViewById(R.id.supportRadioAbout);
        radioGroupAbout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                radioAboutTagFrame.setBackgroundResource(DEFAULT_BACKGROUND);
            }
        });
        radioAboutTagFrame = findViewById(R.id.supportFormMessageTagFrame);
        // Runs after the edit texts are found; setText here also fires the deselect watchers,
        // which just set the default background.
        restoreIdentity();
    }

    private static final String APP_TAG = "quilting_tutorials_app";

    private RadioGroup radioGroupAbout;
    private View radioAboutTagFrame;

    /**
     * The texts are read before validation, and the name is passed on without any check, so an
     * empty name can be sent.
     */
    public void onSubmitClicked(View view) {
        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String message = messageEditText.getText().toString();

        boolean isValid = validate();

        if (isValid) {
            sendFeedback(name, email, message, getTag());
        } else {
            showDialog("Incomplete", "Some required fields were not completed. Fields in red must be completed");

        }
    }

    private void restoreIdentity() {
        // Only keys already stored are copied into the fields, so a first visit leaves them as the
        // layout set them.
        if (SimpleStore.with(this).contains(EMAIL_KEY)) {
            emailEditText.setText(SimpleStore.with(this).get(EMAIL_KEY));
        }
        if (SimpleStore.with(this).contains(NAME_KEY)) {
            nameEditText.setText(SimpleStore.with(this).get(NAME_KEY));
        }
    }

    /**
     * Writes a field when the stored value is null or differs, and pushes a new anonymous Zendesk
     * identity only when at least one field changed. Example: with the same email and a new name,
     * only NAME_KEY is written, yet the identity is rebuilt with both the new name and the
     * unchanged email.
     */
    private void saveIdentity() {
        String oldEmail = SimpleStore.with(this).get(EMAIL_KEY);
        String newEmail = emailEditText.getText().toString();
        String oldName = SimpleStore.with(this).get(NAME_KEY);
        String newName = nameEditText.getText().toString();
        boolean doUpdate = false;

        if (!(oldEmail != null && oldEmail.equals(newEmail))) {
            SimpleStore.with(this).put(EMAIL_KEY, newEmail);
            doUpdate = true;
        }
        if (!(oldName != null && oldName.equals(newName))) {
            SimpleStore.with(this).put(NAME_KEY, newName);
            doUpdate = true;
        }

        if (doUpdate) {
            ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                    .withNameIdentifier(newName)
                    .withEmailIdentifier(newEmail)
                    .build());
        }
    }

    /**
     * Any tag other than the app radio id goes to the customer care branch with its own subject
     * and tags, including -1 when the method is called without a selection.
     */
    public void sendFeedback(String name, String email, String body, int tag) {
        onStartSending();

        final RequestProvider provider = ZendeskConfig.INSTANCE.provider().requestProvider();

        final CreateRequest request = new CreateRequest();
        request.setDescription(body);
        if (tag == R.id.radio_app) {
            request.setTags(Arrays.asList(APP_TAG, "app_android"));
            request.setSubject("Quilting Tutorials App Feedback");
        } else {
            request.setTags(Arrays.asList("app_android", "customer_care"));
            request.setSubject("Customer Support Inquiry");
        }

        // The callback runs later. Both outcomes re-enable submit; on failure the overlay is
        // hidden and a dialog is shown, and on success the sent view stays until the user taps it.
        provider.createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest result) {
                showSuccess();
                onEndSending();
                state = State.SENT;

            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                state = State.FAILED;
                showFailure();
                onEndSending();
            }
        });

    }

    /**
     * Saving the identity here means a changed name or email is stored and applied to Zendesk
     * before the request is created, even if sending later fails.
     */
    private void onStartSending() {
        state = State.SENDING;
        showSending();
        saveIdentity();
        submitButton.setEnabled(false);
    }

    private void onEndSending() {
        submitButton.setEnabled(true);
    }

    private void showSending() {
        findViewById(R.id.supportLoadingLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.supportLayoutSending).setVisibility(View.VISIBLE);
        findViewById(R.id.supportLayoutSent).setVisibility(View.GONE);
    }

    private void showSuccess() {
        findViewById(R.id.supportLoadingLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.supportLayoutSending).setVisibility(View.GONE);
        findViewById(R.id.supportLayoutSent).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole overlay, so the form is usable again after a failure while the dialog
     * explains; state stays FAILED.
     */
    private void showFailure() {
        findViewById(R.id.supportLoadingLayout).setVisibility(View.GONE);
        showDialog("Failed to Send", "This message failed to be sent. Please try again.");
    }

    private void hideSending() {
        findViewById(R.id.supportLoadingLayout).setVisibility(View.GONE);
    }

    private void showDialog(String title, String text) {
        SimpleDialogBuilder.showDialog(this, title, text);
    }

    /**
     * Checks every rule rather than stopping at the first, so all invalid inputs turn red at once;
     * an email failing Patterns.EMAIL_ADDRESS, an empty message, or no topic (id -1) each make the
     * form invalid.
     */
    private boolean validate() {
        String email = emailEditText.getText().toString();
        String message = messageEditText.getText().toString();
        boolean valid = true;
        if (!isValidEmail(email)) {
            emailEditText.setBackgroundResource(SELECTED_BACKGROUND);
            valid = false;
        }
        if (message.isEmpty()) {
            messageEditText.setBackgroundResource(SELECTED_BACKGROUND);
            valid = false;
        }
        if (radioGroupAbout.getCheckedRadioButtonId() == -1) {
            radioAboutTagFrame.setBackgroundResource(SELECTED_BACKGROUND);
            valid = false;
        }

        return valid;
    }

    private boolean shouldShowTag() {
        return radioGroupAbout.getCheckedRadioButtonId() == R.id.radio_app;
    }

    private int getTag() {
        return radioGroupAbout.getCheckedRadioButtonId();
    }

    public void onCancelClicked(View view) {
        onBackPressed();
    }

    /**
     * A null target returns false before the pattern is used.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Tap handler for the overlay: after a failure it hides the overlay and returns to FORM, after
     * success it closes the activity, and while SENDING or in FORM it does nothing.
     */
    public void onSendingClicked(View view) {
        if (state == State.FAILED) {
            hideSending();
            state = State.FORM;
        } else if (state == State.SENT) {
            finish();
        }
    }

    /**
     * FORM is the start state; SENDING is set before the request, and the callback then sets SENT
     * or FAILED.
     */
    private enum State {
        FORM,
        SENDING,
        SENT,
        FAILED
    }

    private State state = State.FORM;
}
