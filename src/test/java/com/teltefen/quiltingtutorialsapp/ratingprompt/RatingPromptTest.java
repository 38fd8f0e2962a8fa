/*
 * Drives the two-step rating prompt. Each run builds a fresh prompt, checks that it is on, taps a
 * first choice, idles, and taps a follow-up button. assertPromptOff checks that the prompt is
 * finishing and that RatingPromptStore no longer asks to show it. Answers in one test share the
 * stored flag, so reset clears its preferences between answers that turned it off.
 */
package com.teltefen.quiltingtutorialsapp.ratingprompt;

import android.content.Intent;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.zendesk.SupportFormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.teltefen.quiltingtutorialsapp.tutorial.TutorialScreenTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each answer closes the prompt; all but "later" turn it off for good. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Test
    public void greatLeadsToRateInStoreLaterOrNever() {
        RatingPromptActivity rate = answer(R.id.ratingButtonGreat, R.id.ratingButtonLaunchStore);
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens the store listing for the app's own package through the market scheme.
        assertEquals("market://details?id=com.teltefen.quiltingtutorialsapp", store.getDataString());
        assertPromptOff(rate);

        reset();
        RatingPromptActivity later = answer(R.id.ratingButtonGreat, R.id.ratingButtonLater);
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(later.isFinishing());
        // "Later" starts nothing and leaves the prompt on.
        assertTrue(RatingPromptStore.with(later).getShouldShowPrompt());

        // No reset is needed here, because "later" left the prompt on, as answer() checks.
        assertPromptOff(answer(R.id.ratingButtonGreat, R.id.ratingButtonNever));
    }

    @Test
    public void needsWorkLeadsToEmailFeedbackOrNoThanks() {
        RatingPromptActivity email = answer(R.id.ratingButtonNeedsWork, R.id.ratingButtonEmailFeedback);
        // Email feedback opens the support form.
        assertEquals(SupportFormActivity.class.getName(), shadowOf(email).getNextStartedActivity().getComponent().getClassName());
        assertPromptOff(email);

        reset();
        RatingPromptActivity noThanks = answer(R.id.ratingButtonNeedsWork, R.id.ratingButtonNoThanks);
        assertNull(shadowOf(noThanks).getNextStartedActivity());
        assertPromptOff(noThanks);
    }

    private static RatingPromptActivity answer(int choice, int then) {
        RatingPromptActivity prompt = Robolectric.buildActivity(RatingPromptActivity.class).setup().get();
        assertTrue(RatingPromptStore.with(prompt).getShouldShowPrompt());
        prompt.findViewById(choice).performClick();
        idleFor(1000);
        prompt.findViewById(then).performClick();
        return prompt;
    }

    private static void assertPromptOff(RatingPromptActivity prompt) {
        assertTrue(prompt.isFinishing());
        assertFalse(RatingPromptStore.with(prompt).getShouldShowPrompt());
    }

    /** Turns the prompt back on (nothing in the app does) for the next answer. */
    private static void reset() {
        // Clearing every key brings the stored flag back to its default, on.
        RuntimeEnvironment.getApplication().getSharedPreferences("RATING_PROMPT_STORE", 0).edit().clear().commit();
    }
}
