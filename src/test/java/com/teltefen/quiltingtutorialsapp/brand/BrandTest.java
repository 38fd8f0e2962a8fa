/*
 * Covers when home opens the brand update screen and when leaving a tutorial opens the brand
 * survey. BrandStore holds the launch count, the welcome-shown flag and whether the brand screens
 * are enabled. The tests push it into the needed state before driving the screens. startHome
 * clears the recorded starts before building home, nextStarted pops the next start recorded on the
 * application, and openAndLeaveATutorial goes from home to the first card's tutorial and back. A
 * survey start can follow that back press.
 */
package com.teltefen.quiltingtutorialsapp.brand;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialActivity;
import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.teltefen.quiltingtutorialsapp.TestSupport.completeWelcome;
import static com.teltefen.quiltingtutorialsapp.TestSupport.flushMixpanel;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrandTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The class name of the next screen started, or null when none was. */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null when nothing else was started, which is how the tests show that no brand screen
        // appeared.
        return next == null ? null : next.getComponent().getClassName();
    }

    private TutorialsListActivity startHome() {
        // Drops starts from earlier steps, so only this home's starts are seen.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(TutorialsListActivity.class).setup().get();
    }

    /** Opens the first tutorial card of home, then leaves the tutorial with back. */
    private void openAndLeaveATutorial() {
        TutorialsListActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.tutorialsHomePageFrame).findViewById(R.id.tutorialsListRecyclerViewList);
        // The first row must be a tutorial card, item view type 1, before it can be clicked.
        idleUntil("a tutorial card", () -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).getItemViewType() == 1);
        // Clears home's own starts so that the next start read is the card's tutorial.
        shadowOf(app).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent tutorial = shadowOf(app).getNextStartedActivity();
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void startLaunches(Context context, int count) {
        // Increments until the count reaches the target; a count already at or above it is left
        // alone.
        while (BrandStore.with(context).getLaunchCount() < count) {
            BrandStore.with(context).incrementLaunchCount();
        }
    }

    @Test
    public void existingUserSeesTheBrandUpdateOnce() {
        completeWelcome(app);
        startHome();
        // An existing user, with the welcome done but the brand news not yet seen, gets
        // BrandUpdateActivity from home.
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(BrandUpdateActivity.class.getName(), update.getComponent().getClassName());
        BrandUpdateActivity screen = Robolectric.buildActivity(BrandUpdateActivity.class, update).setup().get();
        screen.findViewById(R.id.brandButtonContinue).performClick();
        assertTrue(screen.isFinishing());

        // A second home start opens nothing, so the update shows once.
        startHome();
        assertNull(nextStarted());
    }

    @Test
    public void leavingATutorialAfterTheMaximumStartsOpensTheSurveyOnce() {
        // A fresh install already counts one launch.
        assertEquals(1, BrandStore.with(app).getLaunchCount());
        completeWelcome(app);
        // Marks the brand news as seen, so home opens no update screen and the only possible start
        // is the survey.
        BrandStore.with(app).setWelcomeShown();
        startLaunches(app, BrandStore.MAX_LAUNCH_COUNT - 1);
        openAndLeaveATutorial();
        // One launch short of MAX_LAUNCH_COUNT, leaving a tutorial opens nothing.
        assertNull(nextStarted());

        startLaunches(app, BrandStore.MAX_LAUNCH_COUNT);
        openAndLeaveATutorial();
        // At MAX_LAUNCH_COUNT the same path opens the survey.
        Intent survey = shadowOf(app).getNextStartedActivity();
        assertEquals(BrandSurveyActivity.class.getName(), survey.getComponent().getClassName());
        BrandSurveyActivity screen = Robolectric.buildActivity(BrandSurveyActivity.class, survey).setup().get();
        screen.findViewById(R.id.brandButtonLike).performClick();
        assertTrue(screen.isFinishing());
        flushMixpanel(app);
        idleUntil("the survey answer", () -> !StubServer.events("Brand Survey Response").isEmpty());
        // The Like button is tracked as the response "Like".
        assertEquals("Like", StubServer.events("Brand Survey Response").get(0).properties.get("Response").getAsString());

        openAndLeaveATutorial();
        // After an answer, leaving a tutorial no longer opens the survey.
        assertNull(nextStarted());
    }

    @Test
    public void newUserSeesNeitherBrandScreen() {
        startHome();
        // A new user is sent to the walkthrough and to nothing else, and the brand screens stay
        // disabled.
        assertEquals("com.teltefen.quiltingtutorialsapp.welcome.WelcomeActivity", nextStarted());
        assertNull(nextStarted());
        assertFalse(BrandStore.with(app).isBrandEnabled());

        completeWelcome(app);
        // Even at the maximum launch count, a user who started new gets no survey.
        startLaunches(app, BrandStore.MAX_LAUNCH_COUNT);
        openAndLeaveATutorial();
        assertNull(nextStarted());
    }
}
