/*
 * Provides an abstract settings screen that inflates activity_settings, shows a version string
 * supplied by the subclass, and lets subclasses insert section titles and icon buttons into the
 * main vertical layout. Items go either into a block that grows near the top or just above the
 * layout's trailing three children. Ready-made follow, help and promote sections wire buttons to
 * public handlers that launch external intents and record analytics events. Some handlers probe
 * the PackageManager or catch ActivityNotFoundException to fall back or warn. The insertion
 * helpers use mainLayout, which is set in onCreate, so subclasses must call them after
 * super.onCreate.
 */
package com.talvetra.msqc_core_android.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.Spring;
import com.talvetra.msqc_core_android.R;
import com.talvetra.msqc_core_android.analytics.MSQCAnalytics;
import com.talvetra.msqc_core_android.views.IconButton;
import com.talvetra.msqc_core_android.views.SimpleDialogBuilder;
import com.talvetra.msqc_core_android.views.SpringAnimationSlide;

import java.util.List;

/**
 * Base settings screen built on {@link R.layout#activity_settings}.
 * Sections and buttons are inserted into its main layout, so subclasses
 * rely on that layout's structure.
 */
public abstract class SettingsActivity extends AppCompatActivity {

    /**
     * Looked up in initStore and used by its touch listener, which animates these two views
     * together.
     */
    private TextView settingsShopStore;
    private ImageView settingsShopStoreArrow;

    private LinearLayout mainLayout;

    /**
     * Index for the next start insertion. Children before index 2 stay above everything inserted,
     * and each start insertion moves the index up by one so items keep call order. On a fresh
     * screen, addFollowSection puts its title at 2 and its five buttons at 3 to 7, leaving 8 for
     * whatever is added next.
     */
    private int viewPositionStart = 2;

    /**
     * setContentView must come first, since the lookups below and in initStore search the inflated
     * layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TextView versionText = (TextView) findViewById(R.id.settingsVersionTextView);
        mainLayout = (LinearLayout) findViewById(R.id.settingsLinearLayoutMain);

        versionText.setText(getVersionString());

        initStore();
    }

    protected void addSectionToStart(final String sectionTitle)
    {
        // Uses then advances the shared counter, so a button added right after lands directly
        // under this title.
        mainLayout.addView(createSectionTitle(sectionTitle, mainLayout), viewPositionStart++);
    }

    protected void addSectionToEnd(final String sectionTitle)
    {
        // Does not touch viewPositionStart and recomputes the index from the current child count
        // each time. With 12 children an end item goes to 9; the next end call sees 13 children
        // and uses 10, so end items also keep call order.
        mainLayout.addView(createSectionTitle(sectionTitle, mainLayout), getEndPosition());
    }

    protected IconButton addButtonToSectionAtStart(@StringRes int labelResource, @DrawableRes int iconRes, View.OnClickListener listener)
    {
        IconButton button = createButton(labelResource, iconRes, listener, mainLayout);
        mainLayout.addView(button, viewPositionStart++);
        return button;
    }

    protected IconButton addButtonToSectionAtEnd(@StringRes int labelResource, @DrawableRes int iconRes, View.OnClickListener listener)
    {
        IconButton button = createButton(labelResource, iconRes, listener, mainLayout);
        mainLayout.addView(button, getEndPosition());
        return button;
    }

    private IconButton createButton(@StringRes int labelResource, @DrawableRes int iconRes, View.OnClickListener listener, ViewGroup parent)
    {
        // Inflating with the parent but without attaching gives the button the parent's layout
        // params while leaving the insertion index to the caller.
        IconButton button = (IconButton) getLayoutInflater().inflate(R.layout.icon_button_settings, parent, false);
        button.setIconSrc(iconRes);
        button.setLabelText(labelResource);
        button.setOnClickListener(listener);
        return button;
    }

    private TextView createSectionTitle(final String sectionTitle, ViewGroup parent)
    {
        TextView sectionTitleView = (TextView) getLayoutInflater().inflate(R.layout.textview_settings_label, parent, false);
        sectionTitleView.setText(sectionTitle);
        return sectionTitleView;
    }

    // The last three children of the main layout stay below any added views
    private int getEndPosition()
    {
        return mainLayout.getChildCount() - 3;
    }

    /**
     * Runs from onCreate, after setContentView, because it needs the store views from the inflated
     * layout.
     */
    public void initStore()
    {
        settingsShopStore = (TextView) findViewById(R.id.settingsShopStore);
        settingsShopStoreArrow = (ImageView) findViewById(R.id.settingsShopStoreArrow);

        settingsShopStore.setOnTouchListener(new View.OnTouchListener()
        {
            // Held in the listener so the release event resets the same springs the press started.
            Spring storeViewAnimationText = null;
            Spring storeViewAnimationArrow = null;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        // On press, calls SpringAnimationSlide.animateBouncy with -100 for the
                        // label and 100 for the arrow, and keeps the returned springs.
                        storeViewAnimationText = SpringAnimationSlide.animateBouncy(settingsShopStore, -100, false, null);
                        storeViewAnimationArrow = SpringAnimationSlide.animateBouncy(settingsShopStoreArrow, 100, false, null);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        // Null checks cover a release or cancel that arrives without a prior press
                        // being seen.
                        if (storeViewAnimationArrow != null)
                            storeViewAnimationArrow.setEndValue(0);

                        if (storeViewAnimationText != null)
                            storeViewAnimationText.setEndValue(0);
                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still run.
                return false;
            }
        });
    }

    /**
     * Adds a title and five buttons, in that order, to the top block. Each listener only forwards
     * to a public handler, so subclasses change behaviour by overriding the handler, and calling
     * this twice adds a second copy.
     */
    protected void addFollowSection()
    {
        addSectionToStart(getString(R.string.settings_title_follow));
        addButtonToSectionAtStart(R.string.settings_title_follow_youtube, R.drawable.settings_icon_youtube,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollowYouTubeClicked(v);
                    }
                });

        addButtonToSectionAtStart(R.string.settings_title_follow_facebook, R.drawable.settings_icon_facebook,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollowFacebookClicked(v);
                    }
                });

        addButtonToSectionAtStart(R.string.settings_title_follow_instagram, R.drawable.settings_icon_instagram,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollowInstagramClicked(v);
                    }
                });

        addButtonToSectionAtStart(R.string.settings_title_follow_twitter, R.drawable.settings_icon_twitter,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollowTwitterClicked(v);
                    }
                });

        addButtonToSectionAtStart(R.string.settings_title_follow_pinterest, R.drawable.settings_icon_pinterest,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollowPinterestClicked(v);
                    }
                });
    }

    /**
     * Same pattern as addFollowSection: a title and two buttons inserted at the start position,
     * forwarding to onCallUsClicked and onSendFeedbackClicked.
     */
    protected void addHelpSection()
    {
        addSectionToStart(getString(R.string.settings_title_contact));

        addButtonToSectionAtStart(R.string.settings_title_contact_call, R.drawable.settings_icon_call,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onCallUsClicked(v);
                    }
                });

        addButtonToSectionAtStart(R.string.settings_title_contact_send, R.drawable.settings_icon_feedback,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onSendFeedbackClicked(v);
                    }
                });
    }

    /**
     * A title plus share and rate buttons, placed after whatever start items were added before it.
     */
    protected void addPromoteSection()
    {
        addSectionToStart(getString(R.string.settings_title_promote));

        addButtonToSectionAtStart(R.string.settings_title_promote_share, R.drawable.settings_icon_share,
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        onShareAppClicked(v);
                    }
                });

        addButtonToSectionAtStart(R.string.settings_title_promote_rate, R.drawable.settings_icon_rate,
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        onRateAppClicked(v);
                    }
                });
    }

    /**
     * getVersionString is read once in onCreate. The UTM, feedback-subject, share and store-URI
     * getters are read each time their handler runs, so their values may differ between taps.
     */
    protected abstract String getVersionString();
    protected abstract String getUtmSource();
    protected abstract String getUtmMedium();
    protected abstract String getFeedBackEmailSubject();
    protected abstract String getStoreURI();
    protected abstract String getApplicationPackageName();
    protected abstract String getAppName();
    protected abstract String getShareAppMessageSubject();
    protected abstract String getShareAppMessageBody();

    public void onLaunchStoreClicked(View v)
    {
        Uri location = Uri.parse(getString(R.string.uri_store));
        // Appends two query parameters to the store URI; with source s and medium m the query
        // gains utm_source=s&utm_medium=m, encoded by Uri.Builder.
        location = location.buildUpon().appendQueryParameter("utm_source", getUtmSource()).appendQueryParameter("utm_medium", getUtmMedium()).build();

        Intent intent = new Intent(Intent.ACTION_VIEW, location);
        startActivity(intent);
        // The event is recorded after startActivity returns.
        MSQCAnalytics.getInstance().trackLaunchOnlineStore();
    }

    // Social Media Methods
    public void onFollowYouTubeClicked(View v)
    {
        // Opens the configured URI with whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_uri_youtube)));
        startActivity(intent);
        MSQCAnalytics.getInstance().trackSocialMediaLaunch(MSQCAnalytics.SocialMediaChannel.YOU_TUBE);
    }

    public void onFollowFacebookClicked(View v)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_uri_facebook_app)));
        // MATCH_DEFAULT_ONLY counts only activities that accept an implicit view intent. An empty
        // list means no app handles the app URI, so the web URI is opened instead, and the
        // analytics event is sent either way.
        List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if(resolved.size() > 0)
            startActivity(intent);
        else
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_uri_facebook_web)));
            startActivity(intent);
        }

        MSQCAnalytics.getInstance().trackSocialMediaLaunch(MSQCAnalytics.SocialMediaChannel.FACEBOOK);
    }

    public void onFollowTwitterClicked(View v)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_uri_twitter)));
        startActivity(intent);
        MSQCAnalytics.getInstance().trackSocialMediaLaunch(MSQCAnalytics.SocialMediaChannel.TWITTER);
    }

    public void onFollowPinterestClicked(View v)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_uri_pinterest)));
        startActivity(intent);
        MSQCAnalytics.getInstance().trackSocialMediaLaunch(MSQCAnalytics.SocialMediaChannel.PINTEREST);
    }

    
    public void onFollowInstagramClicked(View v)
    {
        Uri location = Uri.parse(getString(R.string.settings_uri_instagram_app));
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, location);
        // Restricting the intent to one package makes the query below count only that package's
        // activities, so the web fallback is chosen whenever that package is absent.
        instagramIntent.setPackage(getString(R.string.settings_package_instagram));
        List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(instagramIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Reassigned before the branch but only used by the fallback intent.
        location = Uri.parse(getString(R.string.settings_uri_instagram_web));

        if(resolved.size() > 0)
            startActivity(instagramIntent);
        else
        {
            instagramIntent = new Intent(Intent.ACTION_VIEW, location);
            startActivity(instagramIntent);
        }

        MSQCAnalytics.getInstance().trackSocialMediaLaunch(MSQCAnalytics.SocialMediaChannel.INSTAGRAM);
    }


    // Calling and feedback
    public void onCallUsClicked(View v)
    {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. On
        // devices with no dialer the exception is caught and a dialog is shown.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.settings_phone_number)));

        try{
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            SimpleDialogBuilder.showDialog(this, getString(R.string.settings_dialog_phone_title), getString(R.string.settings_dialog_phone_message));
        }
    }

    public void onSendFeedbackClicked(View v)
    {
        // ACTION_SENDTO with this URI matches only apps that handle its scheme, so on devices
        // without one a message is shown instead. The URI is the plain concatenation of the two
        // resource strings.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.settings_mailto) + getResources().getString(R.string.feedback_email)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getFeedBackEmailSubject());
        try{
            startActivity(emailIntent);
        }
        catch(ActivityNotFoundException e)
        {
            Toast.makeText(this, R.string.settings_error_not_found_email, Toast.LENGTH_LONG).show();
        }
    }

    public void onShareAppClicked(View v)
    {
        // The MIME type comes from a resource and decides which apps the system offers for the
        // share.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getShareAppMessageBody());
        intent.putExtra(Intent.EXTRA_SUBJECT, getShareAppMessageSubject());
        intent.setType(getString(R.string.settings_share_email_type));
        startActivity(intent);
        MSQCAnalytics.getInstance().trackShareAppSelected();
    }

    public void onRateAppClicked(View v)
    {
        // getStoreURI is parsed as given, so the subclass must return a full URI. If nothing
        // handles it, a toast is shown, and the rate event below is tracked in both cases.
        Uri uri = Uri.parse(getStoreURI());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try
        {
            startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, R.string.settings_error_not_found_market, Toast.LENGTH_LONG).show();
        }

        MSQCAnalytics.getInstance().trackLaunchRateScreen();
    }
}
