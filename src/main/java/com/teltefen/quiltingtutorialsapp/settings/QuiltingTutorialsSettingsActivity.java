/*
 * Customizes the shared SettingsActivity for this app. onCreate adds the app's own sections and
 * buttons through the base class helpers. The overridden getters supply the app name, version
 * string, feedback and share text, store URI and UTM tags. The click handlers open other screens:
 * notification settings, the welcome walkthrough, a market page built from string resources,
 * Zendesk help, and the support form for feedback.
 */
package com.teltefen.quiltingtutorialsapp.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.welcome.WelcomeActivity;
import com.teltefen.quiltingtutorialsapp.zendesk.SupportFormActivity;
import com.teltefen.quiltingtutorialsapp.zendesk.ZendeskLauncherActivity;
import com.talvetra.msqc_core_android.settings.SettingsActivity;

import java.util.Locale;

public class QuiltingTutorialsSettingsActivity extends SettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each call below adds sections through the base class's start or end helpers, so
        // reordering the calls changes where the sections appear.
        super.onCreate(savedInstanceState);

        initSectionMe();

        // Goes to the override below, which keeps the inherited help content and adds an FAQ
        // button.
        addHelpSection();

        initSectionDownload();

        addFollowSection();

        addPromoteSection();

        initSectionWelcome();

    }

    private void initSectionMe() {
        addSectionToStart(getString(R.string.settings_title_me));

        // The anonymous listener only forwards to the public handler, so the same action can be
        // reached by other callers.
        addButtonToSectionAtStart(R.string.settings_title_me_notifications, R.drawable.settings_icon_notifications, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNotificationsClicked(view);
            }
        });
    }

    private void initSectionDownload() {
        addSectionToStart(getString(R.string.settings_title_download));

        addButtonToSectionAtStart(R.string.settings_title_download_block, R.drawable.settings_icon_block, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadBlockClicked(view);
            }
        });
    }

    private void initSectionWelcome() {
        // Adds a section at the end, titled with the help string, that holds the welcome
        // walkthrough button.
        addSectionToEnd(getString(R.string.settings_title_help));

        addButtonToSectionAtEnd(R.string.settings_title_help_welcome_walkthrough, R.drawable.settings_icon_subtitles, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWelcomeWalkthroughClicked(view);
            }
        });
    }

    @Override
    protected void addHelpSection() {
        super.addHelpSection();

        // Added after super.addHelpSection so the inherited buttons exist first; the FAQ button
        // opens ZendeskLauncherActivity.
        addButtonToSectionAtStart(R.string.settings_title_help_faq, R.drawable.settings_icon_help, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchZenDesk();
            }
        });

    }


    @Override
    protected String getAppName() {
        return getResources().getString(R.string.app_name_full);
    }

    @Override
    protected String getVersionString() {

        // Stays empty if the package lookup throws.
        String result = "";
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // The flavor and build type are fixed text here and are not read from the build.
            String flavorName = "Play";
            String typeName = "Release";


            // Locale.US keeps the digits of %d in ASCII. For example, app name Quilting,
            // versionName 2.1 and versionCode 42 give "Quilting Play:Release 2.1v (42)".
            result =
                    String.format(Locale.US,
                            "%s %s:%s %sv (%d)",
                            getAppName(),
                            flavorName,
                            typeName,
                            pInfo.versionName,
                            pInfo.versionCode);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected String getFeedBackEmailSubject() {
        return getResources().getString(R.string.feedback_email_subject);
    }

    @Override
    protected String getShareAppMessageSubject() {
        return getString(R.string.settings_share_email_subject);
    }

    @Override
    protected String getShareAppMessageBody() {
        return getString(R.string.settings_share_email_body);
    }

    @Override
    public void onSendFeedbackClicked(View v) {
        // Feedback goes to the in-app support form instead of the base class behavior.
        startActivity(new Intent(this, SupportFormActivity.class));
    }

    @Override
    protected String getStoreURI() {
        return "market://details?id=" + this.getApplicationPackageName();
    }

    @Override
    protected String getApplicationPackageName() {
        return getPackageName();
    }

    @Override
    protected String getUtmSource() {
        return "tutorial_app_android";
    }


    @Override
    protected String getUtmMedium() {
        return "tutorial_app_menu";
    }


    public void onNotificationsClicked(View view) {
        Intent i = new Intent(this, NotificationSettingsActivity.class);
        startActivity(i);

    }


    public void onWelcomeWalkthroughClicked(View view) {
        Intent i = new Intent(this, WelcomeActivity.class);
        startActivity(i);
        // Settings is closed so that back from the walkthrough does not return here. The fade is
        // applied after startActivity and finish so that it covers this transition.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onFavoriteTutorialsClicked(View view) {
        Intent i = new Intent(this, FavoritesTutorialActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onDownloadBlockClicked(View view) {

        // The URI is the market prefix string followed by the block package string. A missing
        // market app raises ActivityNotFoundException, which is caught below.
        Uri uri = Uri.parse(getString(R.string.settings_uri_market) + getString(R.string.settings_package_block));
        Intent i = new Intent(Intent.ACTION_VIEW, uri);


        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.settings_error_not_found_market, Toast.LENGTH_LONG).show();
        }
    }

    public void onSubtitleHelpClicked(View v) {
        Intent i = new Intent(this, SubtitlesTutorialActivity.class);
        startActivity(i);
    }

    public void launchZenDesk() {
        startActivity(new Intent(this, ZendeskLauncherActivity.class));
    }

}
