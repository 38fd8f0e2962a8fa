package com.teltefen.quiltingtutorialsapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltefen.quiltingtutorialsapp.tutorials.TutorialsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.teltefen.quiltingtutorialsapp.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does, for a person to try (README: mvn -B -q test -Dtest=AppStart):
 * the Application, then the launcher activity, against the stub server. Prints the texts the
 * first screen shows and writes a picture of it to target/app-start.png. Not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TutorialsListActivity home = Robolectric.buildActivity(TutorialsListActivity.class).setup().get();
        idleUntil("the home list", () -> {
            RecyclerView list = home.findViewById(R.id.tutorialsHomePageFrame).findViewById(R.id.tutorialsListRecyclerViewList);
            return list != null && list.getAdapter().getItemCount() > 0
                    && list.getAdapter().getItemViewType(0) == 1;
        });
        // The pictures come from the stub server on other threads.
        long settle = System.currentTimeMillis() + 1500;
        idleUntil("the pictures", () -> System.currentTimeMillis() > settle);

        Intent opened = shadowOf(home).getNextStartedActivity();
        if (opened != null) {
            System.out.println("Opened over it: " + opened.getComponent().getShortClassName());
        }
        System.out.println("Texts on " + home.getClass().getSimpleName() + ":");
        printTexts(home.getWindow().getDecorView());

        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/app-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // Only what lies on the screen: hidden panels and pages beside the current one are left out.
        if (view.getGlobalVisibleRect(new Rect())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            } else if (view instanceof ImageView && view.getContentDescription() != null) {
                System.out.println("  [picture] " + view.getContentDescription());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
