/*
 * Turns app happenings into named events with fixed property keys and sends them through the
 * Analytics singleton. The lazily created MSQCAnalytics instance holds no state of its own; each
 * call looks up Analytics at send time, so Analytics.init must already have run or a
 * RuntimeException follows. Methods with properties build a new JSONObject per call; if a put
 * fails, the stack trace is printed and the event is still sent with whatever was added.
 */
package com.talvetra.msqc_core_android.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class MSQCAnalytics
{

    public static MSQCAnalytics getInstance()
    {
        if(instance == null)
            instance = new MSQCAnalytics();
        return instance;
    }

    private static MSQCAnalytics instance;

    private void track(String name, JSONObject prop)
    {
        Analytics.getInstance().track(name, prop);
    }

    private void track(String name)
    {
        Analytics.getInstance().track(name);
    }

    /**
     * Each constant's toString gives the display name sent as the Channel property, e.g. YOU_TUBE
     * is sent as YouTube rather than the constant name.
     */
    public enum SocialMediaChannel
    {
        YOU_TUBE
                {
                    @Override
                    public String toString()
                    {
                        return "YouTube";
                    }
                },
        FACEBOOK
                {
                    @Override
                    public String toString()
                    {
                        return "Facebook";
                    }
                },
        TWITTER
                {
                    @Override
                    public String toString()
                    {
                        return "Twitter";
                    }
                },
        PINTEREST
                {
                    @Override
                    public String toString()
                    {
                        return "Pinterest";
                    }
                },
        INSTAGRAM
                {
                    @Override
                    public String toString()
                    {
                        return "Instagram";
                    }
                }
    }

    /**
     * Events without properties go through the one-argument track, which reaches
     * Trackable.track(identifier) with no property object.
     */
    public void trackLaunchRateScreen()
    {
        track("Launch Rate Screen");
    }

    public void trackConnectionLost() {
        track("Connection Lost");
    }

    public void trackConnectionRestored() {
        track("Connection Restored");
    }

    public void trackLaunchOnlineStore()
    {
        track("Launch Store");
    }

    public void trackLaunchIntro()
    {
        track("Launch Intro");
    }


    /**
     * Response is stored as given; a null response leaves the key out, since Android's
     * JSONObject.put with a null value removes the name.
     */
    public void trackFeedbackPromptResponse(String response)
    {
        JSONObject prop = new JSONObject();

        try
        {
            prop.put("Response", response);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Feedback Response", prop);
    }

    public void trackRatingPromptResponse(String response)
    {
        JSONObject prop = new JSONObject();

        try
        {
            prop.put("Response", response);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Rating Prompt Response", prop);
    }

    public void trackEmailPromptResponse(String response)
    {
        JSONObject prop = new JSONObject();

        try
        {
            prop.put("Response", response);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Email Prompt Response", prop);
    }

    /**
     * A foreground value of true records Foreground under Notification Launched From, and false
     * records Background.
     */
    public void trackReceiveNotification(String title, String type, boolean foreground){
        JSONObject prop = new JSONObject();

        try
        {
            prop.put("Notification Type", type);
            prop.put("Notification Title", title);
            prop.put("Notification Launched From", foreground ? "Foreground" : "Background");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Receive Notification", prop);
    }

    /**
     * Uses the same keys as the receive event plus the body; here a foreground value of true is
     * recorded as Tutorial Screen instead of Foreground.
     */
    public void trackLaunchNotification(String title, String body, String type, boolean foreground)
    {
        JSONObject prop = new JSONObject();

        try
        {
            prop.put("Notification Type", type);
            prop.put("Notification Title", title);
            prop.put("Notification Body", body);
            prop.put("Notification Launched From", foreground ? "Tutorial Screen" : "Background");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Launch Notification", prop);
    }

    public void trackShareAppSelected()
    {
        track("Select Share App");
    }

    /**
     * toString is called inside the try, but a null channel throws NullPointerException, which the
     * JSONException catch does not stop, so nothing is tracked.
     */
    public void trackSocialMediaLaunch(SocialMediaChannel channel)
    {
        JSONObject prop = new JSONObject();

        try
        {
            prop.put("Channel", channel.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Launch Social Media Channel", prop);
    }


    /**
     * bucket is sent unchanged under Size Bucket; this class neither computes nor checks it.
     */
    public void trackScreenSize(String bucket)
    {
        JSONObject prop = new JSONObject();

        try
        {
            prop.put("Size Bucket", bucket);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Screen Size Bucket", prop);
    }

    /**
     * Hours are stored as a JSON number, e.g. 26 is sent as 26 rather than the string "26".
     */
    public void trackDailyLaunch(long hoursSinceLaunch)
    {
        JSONObject prop = new JSONObject();

        try
        {
            prop.put("Hours Since Last Launch", hoursSinceLaunch);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Daily Launch", prop);
    }

}
