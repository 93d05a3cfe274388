/*
 * Draws one milestone row: its description and a ring filled with the share of the milestone's
 * duration that has passed since the stored stopDate. A worker runnable recomputes the ring and
 * posts itself again a second later on the row's handler. setItem binds the milestone and starts
 * the worker. Becoming visible or being reattached starts it again, and becoming hidden or
 * detached removes it.
 */
package com.zennomex.trimax.goodbyesmoking.health;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.settings.Settings;
import com.github.lzyzsd.circleprogress.DonutProgress;

/**
 * List row whose ring refreshes every second while it is attached and visible.
 */
public class HealthListItem extends LinearLayout {
    private final Handler handler = new Handler();
    private HealthData healthData;
    private DonutProgress progress;
    /**
     * Runs update and then schedules itself again, so it keeps going until stopTicking removes it.
     */
    private final Runnable worker = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(worker, 1000);
        }
    };

    /**
     * Called when the row is inflated from its layout resource.
     */
    public HealthListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void startTicking() {
        // Removing the worker first keeps at most one queued, so repeated starts do not make the
        // ticks faster.
        handler.removeCallbacks(worker);
        handler.post(worker);
    }

    private void stopTicking() {
        handler.removeCallbacks(worker);
    }

    public void setItem(HealthData healthData) {
        this.healthData = healthData;

        setDescription();

        // Looked up before the first tick because update writes to it.
        progress = findViewById(R.id.progress);

        startTicking();
    }

    private void setDescription() {
        TextView description = findViewById(R.id.description);
        description.setText(healthData.text);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            startTicking();
        } else {
            stopTicking();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A row attached again after a detach ticks again; one without a milestone waits for
        // setItem.
        if (healthData != null) {
            startTicking();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached row, such as one of a list whose view is gone, stops ticking.
        stopTicking();
    }

    private void update() {
        long stopDate = Settings.getLongValue("stopDate", System.currentTimeMillis());
        // Same formula as the dialog's calculateRatio: elapsed time over duration in percent,
        // clamped to 0..100. For example, 12 hours into a one-day milestone shows 50.
        int ratio = Math.min(Math.max(0, (int) ((double) (System.currentTimeMillis() - stopDate) / healthData.time * 100.0)), 100);
        progress.setProgress(ratio);
    }
}
