/*
 * Steps the user through four welcome pages in a pager: notifications, store, thank-you and a
 * blank last page. The click handlers take a View, the signature that layout onClick handlers
 * need. Arriving on the last page, by swipe or by button, stores a completion flag in shared
 * preferences, sets RESULT_OK and finishes. The adapter's notification-choice flag and the current
 * page are saved with the instance state and restored when the activity is recreated. Back moves
 * one page earlier until the first page.
 */
package com.teltefen.quiltingtutorialsapp.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.notifications.OneSignalTagStore;
import com.talvetra.msqc_core_android.analytics.MSQCAnalytics;
import com.talvetra.msqc_core_android.views.CircleIndicator;

public class WelcomeActivity extends AppCompatActivity {

  /**
   * A simple pager widget that shows the current index.
   */
  private CircleIndicator pageIndicator;

  /**
   * The pager widget, which handles animation and allows swiping horizontally to access previous
   * and next wizard steps.
   */
  private ViewPager mPager;

  /**
   * The pager adapter, which provides the pages to the view pager widget.
   */
  private WelcomePagerAdapter mPagerAdapter;

  /**
   * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
   */
  String KEY_STATE_NOTIFICATION_FLAG = "notification_flag_state";
  String KEY_STATE_PAGE_CURRENT_ITEM = "pager_current_item_state";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);

    pageIndicator = (CircleIndicator) findViewById(R.id.welcomeCircleIndicator);

    // Instantiate a ViewPager and a PagerAdapter.
    mPager = (ViewPager) findViewById(R.id.pager);
    mPagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
    mPager.setAdapter(mPagerAdapter);
    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        pageIndicator.setSelected(position);

        // move on when swiped to the end, too
        if (position == 3) {
          WelcomeActivity.this.setResult(RESULT_OK);
          // The same string names both the preferences file and the boolean key, so any reader of
          // the flag must use it for both.
          final String key = getResources().getString(R.string.key_welcome_completed);
          final SharedPreferences preferences = getSharedPreferences(key, MODE_PRIVATE);
          preferences.edit().putBoolean(key, true).apply();
          finish();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  @Override
  public void onBackPressed() {
    // On the first page the default back handling finishes the activity without the RESULT_OK set
    // on completion.
    if (mPager.getCurrentItem() == 0) {
      // If the user is currently looking at the first step, allow the system to handle the
      // Back button. This calls finish() on this activity and pops the back stack.
      super.onBackPressed();
    }
    else {
      // Otherwise, select the previous step.
      mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }
  }

  public void nextScreen(View v) {
    mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
  }

  /**
   * Both notification choices apply to all tags, mark the choice as made in the adapter, then
   * advance one page.
   */
  public void disableAllNotifications(View v) {
    OneSignalTagStore.with(this).disableAll();
    mPagerAdapter.enableNotificationFlag();
    nextScreen(v);
  }

  public void enableAllNotifications(View v) {
    OneSignalTagStore.with(this).enableAll();
    mPagerAdapter.enableNotificationFlag();
    nextScreen(v);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Acts only on data containing the store custom-scheme string. It opens the shop web page in a
    // browser with utm_source and utm_medium campaign parameters, then logs a store launch to
    // analytics.
    if ((intent != null) && (intent.getDataString() != null)) {
      if (intent.getDataString().contains(getResources().getString(R.string.welcome_store_custom_schema))) {
        Uri uri = Uri.parse("https://www.shop.example/");
        uri = uri.buildUpon()
            .appendQueryParameter("utm_source", "tutorial_app_android")
            .appendQueryParameter("utm_medium", "tutorial_app_menu")
            .build();
        final Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
        // Analytics
        MSQCAnalytics.getInstance().trackLaunchOnlineStore();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(KEY_STATE_NOTIFICATION_FLAG, mPagerAdapter.getNotificationFlag());
    outState.putInt(KEY_STATE_PAGE_CURRENT_ITEM, mPager.getCurrentItem());
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs after onCreate, so the adapter and pager already exist. A missing page index falls
    // back to page 0.
    if (savedInstanceState != null) {
      if (mPagerAdapter != null) {
        mPagerAdapter.setNotificationOptionSelectedFlag(savedInstanceState.getBoolean(KEY_STATE_NOTIFICATION_FLAG));
        mPagerAdapter.notifyDataSetChanged(); // flag to update fragments
      }
      if (mPager != null) {
        mPager.setCurrentItem(savedInstanceState.getInt(KEY_STATE_PAGE_CURRENT_ITEM, 0));
      }
    }
  }

  /**
   * A simple pager adapter that provides the 4 welcome pages, in sequence.
   */
  private class WelcomePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the cases in getItem and the position 3 check in onPageSelected. Every position
     * after 2 gets the blank fragment.
     */
    private static final int NUM_PAGES = 4;

    private boolean notificationOptionSelectedFlag = false;

    public WelcomePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // The state adapter calls this only when it needs a new fragment, so each call builds a
      // fresh instance.
      switch (position) {
        case 0:
          return new WelcomeNotificationFragment();
        case 1:
          return new WelcomeStoreFragment();
        case 2:
          return new WelcomeThankyouFragment();
        default:
          return new WelcomeBlankFragment();
      }

    }

    @Override
    public int getCount() {
      return NUM_PAGES;
    }

    public void enableNotificationFlag() {
      notificationOptionSelectedFlag = true;
      notifyDataSetChanged(); // flag to update fragment
    }

    public boolean getNotificationFlag() {
      return notificationOptionSelectedFlag;
    }

    public void setNotificationOptionSelectedFlag(boolean flag) {
      notificationOptionSelectedFlag = flag;
    }
  }
}
