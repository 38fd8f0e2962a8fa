package com.teltefen.quiltingtutorialsapp.application;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.talvetra.msqc_core_android.api.Client;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.api.QuiltingTutorialsClient;
import com.teltefen.quiltingtutorialsapp.stubserver.StubServer;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialActivity;
import com.teltefen.quiltingtutorialsapp.tutorial.TutorialPresenter;
import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;
import com.teltefen.quiltingtutorialsapp.youtube.Supply;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.teltefen.quiltingtutorialsapp.youtube.UriUtmFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import static com.teltefen.quiltingtutorialsapp.TestSupport.completeWelcome;
import static com.teltefen.quiltingtutorialsapp.TestSupport.flushMixpanel;
import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplitTestingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splitTestValuesSwitchSupplyLinksProductsAndUtmContent() throws Exception {
        completeWelcome(context);
        Robolectric.buildActivity(TutorialsListActivity.class).setup();   // the home screen loads the defaults
        Tutorial tutorial = fetchTutorial(101);

        Activity screen = Robolectric.buildActivity(TutorialActivity.class, TutorialActivity.getStartActivityIntent(context, tutorial)).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.tutorialProductFrame).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tutorialFabricFrame).getVisibility());
        View supply = firstSupply(screen);
        assertEquals(View.VISIBLE, supply.findViewById(R.id.listItemSupplyImageViewArrow).getVisibility());
        supply.performClick();
        assertEquals("https://shop.example.com/batting?utm_source=tutorial_app_android&utm_medium=tutorial_app_supply_list"
                + "&utm_campaign=qt_qthst0001", shadowOf(screen).getNextStartedActivity().getData().toString());

        switchTo("true", "false", "true", "b");
        screen = Robolectric.buildActivity(TutorialActivity.class, TutorialActivity.getStartActivityIntent(context, tutorial)).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorialProductFrame).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorialFabricFrame).getVisibility());
        supply = firstSupply(screen);
        assertEquals(View.GONE, supply.findViewById(R.id.listItemSupplyImageViewArrow).getVisibility());
        assertFalse(supply.isClickable());
        screen.findViewById(R.id.tutorialLayoutFrameBuySuppliesBar).performClick();
        assertEquals("b", shadowOf(screen).getNextStartedActivity().getData().getQueryParameter("utm_content"));
    }

    @Test
    public void sidebarUtmAndParticipationRules() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        Tutorial suppliesOnly = new Tutorial.Builder(7)
                .setSupplies(Collections.singletonList(new Supply("Batting", "yard", 2, "https://shop.example.com/b", 3, "Batting")))
                .createTutorial();
        assertFalse(new TutorialPresenter(suppliesOnly).shouldShowSidebar());
        Uri uri = UriUtmFactory.makeUri("https://shop.example.com/p?a=1", "video", null);
        assertEquals("https://shop.example.com/p?a=1&utm_source=tutorial_app_android&utm_medium=video", uri.toString());

        // Supplies alone bring the sidebar only to participants; an empty utm_content is left out.
        switchTo("true", "true", "false", "");
        assertTrue(new TutorialPresenter(suppliesOnly).shouldShowSidebar());
        assertNull(UriUtmFactory.makeUri("https://shop.example.com/p", "video", "c").getQueryParameter("utm_content"));
        SplitTestingController.trackParticipation();
        flushMixpanel(context);
        idleUntil("the participation", () -> !StubServer.events("Split Test Participation").isEmpty());
        JsonObject properties = StubServer.events("Split Test Participation").get(0).properties;
        assertTrue(properties.get("Supplies Linked").getAsBoolean());
        assertFalse(properties.get("Products Shown").getAsBoolean());
        assertFalse(properties.has("UTM Content"));
    }

    /** Sets the remote values in the Remote Config replacement, as an activated fetch would. */
    @SuppressWarnings("unchecked")
    private static void switchTo(String participating, String suppliesLinked, String productsShown, String utmContent) throws Exception {
        Field field = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        field.setAccessible(true);
        Map<String, String> values = (Map<String, String>) field.get(FirebaseRemoteConfig.getInstance());
        values.put("split_test_participating", participating);
        values.put("split_test_supplies_linked", suppliesLinked);
        values.put("split_test_products_shown", productsShown);
        values.put("split_test_utm_content", utmContent);
    }

    private static Tutorial fetchTutorial(int id) {
        Tutorial[] result = new Tutorial[1];
        new QuiltingTutorialsClient().init().getTutorial(id, new Client.Callback<Tutorial>() {
            @Override
            public void onSuccess(Tutorial tutorial) {
                result[0] = tutorial;
            }

            @Override
            public void onFailure() {
            }
        });
        idleUntil("tutorial " + id, () -> result[0] != null);
        return result[0];
    }

    private static View firstSupply(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.tutorialSuppliesMain).findViewById(R.id.tutorialSuppliesLinearLayout)).getChildAt(0);
    }
}
