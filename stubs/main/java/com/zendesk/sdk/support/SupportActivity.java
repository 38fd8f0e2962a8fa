// Stand-in for the Zendesk SDK's help-centre SupportActivity: a plain screen that says what it is.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fixed message stands in; the SDK's SupportActivity lists Help Center articles instead.
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        text.setTextSize(20);
        text.setText("Help Centre\n\nFrequently asked questions are not available in this build.");
        setContentView(text);
    }

    public static class Builder {
        public void show(Context context) {
            Intent intent = new Intent(context, SupportActivity.class);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
