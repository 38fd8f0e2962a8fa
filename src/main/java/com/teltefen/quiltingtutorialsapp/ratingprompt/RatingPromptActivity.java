/*
 * Runs a two-page rating prompt in a ViewPager. Page 0 is a ChoiceFragment. The "great" and "needs
 * work" handlers swap page 1 to a GreatFragment or a WorkFragment and move the pager there. The
 * other handlers each record the response with MSQCAnalytics and finish the activity. Every one of
 * them except "later" also turns off future prompts through RatingPromptStore.
 */
package com.teltefen.quiltingtutorialsapp.ratingprompt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.zendesk.SupportFormActivity;
import com.talvetra.msqc_core_android.analytics.MSQCAnalytics;

public class RatingPromptActivity extends AppCompatActivity {

    private ViewPager mPager;
    private RatingPromptPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rating_prompt);

        mPager = (ViewPager) findViewById(R.id.ratingPromptViewPager);
        mPagerAdapter = new RatingPromptPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
    }

    /**
     * Page 1 is switched in the adapter before the pager moves, so the move lands on the newly
     * chosen fragment rather than the old one.
     */
    public void onGreatClicked(View v) {
        mPagerAdapter.setGreat();
        mPager.setCurrentItem(1);
        MSQCAnalytics.getInstance().trackFeedbackPromptResponse("It's Great");

    }

    public void onNeedsWorkClicked(View v) {
        mPagerAdapter.setNeedsWork();
        mPager.setCurrentItem(1);

        MSQCAnalytics.getInstance().trackFeedbackPromptResponse("Needs Work");

    }

    public void onRateInStoreClicked(View v) {
        MSQCAnalytics.getInstance().trackFeedbackPromptResponse("Rate");
        RatingPromptStore.with(this).disablePrompt();
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }

        this.finish();
    }

    public void onRateLaterClicked(View v) {
        MSQCAnalytics.getInstance().trackFeedbackPromptResponse("Later");
        finish();
    }

    public void onRateNeverClicked(View v) {
        MSQCAnalytics.getInstance().trackFeedbackPromptResponse("Never");
        this.finish();
        // Disabling after finish() still runs, because finish only schedules the close and does
        // not stop this method.
        RatingPromptStore.with(this).disablePrompt();
    }

    public void onEmailFeedbackClicked(View v) {
        RatingPromptStore.with(this).disablePrompt();

        startActivity(new Intent(this, SupportFormActivity.class));

        MSQCAnalytics.getInstance().trackFeedbackPromptResponse("Email QuiltingTutorialsClient Launched");
        finish();
    }

    public void onNoThanksClicked(View v) {
        RatingPromptStore.with(this).disablePrompt();

        MSQCAnalytics.getInstance().trackFeedbackPromptResponse("Email Request Denied");
        finish();
    }

    /**
     * Page 1's fragment depends on showGreat. Because getItemPosition returns POSITION_NONE,
     * notifyDataSetChanged makes the pager drop its existing pages and rebuild them through
     * getItem, so a changed choice shows up on page 1.
     */
    private class RatingPromptPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Defaults to true, so page 1 is a GreatFragment until setNeedsWork is called.
         */
        private boolean showGreat = true;

        public RatingPromptPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;

            switch (position) {
                case 0:
                    fragment = new ChoiceFragment();
                    break;
                case 1:
                    fragment = showGreat ? new GreatFragment() : new WorkFragment();
                    break;
                // getCount limits the pager to positions 0 and 1; any other position falls back to
                // the choice page.
                default:
                    fragment = new ChoiceFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void setGreat() {
            showGreat = true;
            notifyDataSetChanged();
        }

        public void setNeedsWork() {
            showGreat = false;
            notifyDataSetChanged();
        }
    }
}
