/*
 * Shows the welcome layout. A tap on its start button opens SettingsActivity, marked as coming
 * from the welcome screen, and closes this screen.
 */
package com.zennomex.trimax.goodbyesmoking.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.core.Constants;
import com.zennomex.trimax.goodbyesmoking.settings.SettingsActivity;

/**
 * First screen of a new user. Its button opens the settings, which go on to MainActivity once
 * saved.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeActivity.this, SettingsActivity.class);
                // The value 1 marks the settings screen as reached from here. Back from there then
                // starts WelcomeActivity again.
                intent.putExtra(Constants.INTENT_EXTRA_NAV_FROM_WELCOME, 1);
                startActivity(intent);
                finish();
                // overridePendingTransition takes effect for the switch just started, so it must
                // follow startActivity and finish.
                overridePendingTransition(R.anim.slide_right_to_left_1, R.anim.slide_right_to_left_2);
            }
        });
    }
}
