package com.teltefen.quiltingtutorialsapp.tutorials;

import android.support.v7.widget.RecyclerView;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.teltefen.quiltingtutorialsapp.TestSupport.completeWelcome;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeListsTheNewestTutorials() {
        completeWelcome(RuntimeEnvironment.getApplication());
        ActivityController<TutorialsListActivity> controller = Robolectric.buildActivity(TutorialsListActivity.class).setup();
        TutorialsListActivity activity = controller.get();
        idleUntil("the newest tutorials", () -> !StubServer.requests("/api/tutorials").isEmpty()
                && ((RecyclerView) activity.findViewById(R.id.tutorialsHomePageFrame).findViewById(R.id.tutorialsListRecyclerViewList)) .getAdapter().getItemCount() > 0);
        RecyclerView list = activity.findViewById(R.id.tutorialsHomePageFrame).findViewById(R.id.tutorialsListRecyclerViewList);
        System.out.println("items " + list.getAdapter().getItemCount());
        System.out.println(StubServer.requests());
    }
}
