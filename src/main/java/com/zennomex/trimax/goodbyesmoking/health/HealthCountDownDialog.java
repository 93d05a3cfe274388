/*
 * Shows one health milestone in a dialog: a ring with the share of the milestone's duration that
 * has passed since the stored stopDate, and a count-down of the time still left. The caller must
 * set text and duration before show, because onCreate reads both. Two handlers drive the dialog:
 * one re-posts a count-down step each second, and one steps the ring up from zero to the current
 * percentage a millisecond at a time. When time runs out the count-down fields are hidden and a
 * share button appears. Dismissing or stopping the dialog removes both pending runnables.
 */
package com.zennomex.trimax.goodbyesmoking.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.core.MainActivity;
import com.zennomex.trimax.goodbyesmoking.settings.Settings;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.Date;

public class HealthCountDownDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Delay in milliseconds between two steps of the ring animation.
     */
    private final int PROGRESS_ANIMATION_SPEED = 1;
    // count-down timer
    private final Handler countDownHandler = new Handler();
    // slow progress animation
    private final Handler animationHandler = new Handler();
    /**
     * Used for resources and, when sharing, cast to Activity; a context that is not an Activity
     * makes sharing end in a toast.
     */
    private final Context context;
    private DonutProgress progress;
    /**
     * Milestone length in milliseconds, counted from stopDate; must be set before show.
     */
    private long duration;
    private int id;
    private TextView year_field;
    private TextView year_label;
    private TextView month_field;
    private TextView month_label;
    private TextView day_field;
    private TextView day_label;
    private TextView hour_field;
    private TextView hour_label;
    private TextView minute_field;
    private TextView minute_label;
    private TextView second_field;
    private TextView second_label;
    private LinearLayout count_down_field_container;
    /**
     * Milestone description, shown in the dialog and appended to the shared text.
     */
    private String text;
    private ImageButton btn_share;
    /**
     * Ring value the animation has reached so far; starts at zero for each dialog.
     */
    private int curProgress = 0;
    /**
     * Percentage of the milestone that had elapsed when the dialog was created, from 0 to 100; the
     * animation's target.
     */
    private int ratio;
    private Resources resources;

    public HealthCountDownDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog listens to its own dismiss so that a dismiss also stops both handlers.
        setOnDismissListener(this);

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature has to be requested before content is set, which Android requires.
        setContentView(R.layout.health_count_down_dialog);

        // The width comes from findOptimalDialogWidth, and the height follows the content.
        getWindow().setLayout(
                findOptimalDialogWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT
        );

        // With a transparent window background, only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // find views
        progress = findViewById(R.id.progress);
        TextView desc = findViewById(R.id.desc);

        year_field = findViewById(R.id.year_field);
        year_label = findViewById(R.id.year_label);
        month_field = findViewById(R.id.month_field);
        month_label = findViewById(R.id.month_label);
        day_field = findViewById(R.id.day_field);
        day_label = findViewById(R.id.day_label);
        hour_field = findViewById(R.id.hour_field);
        hour_label = findViewById(R.id.hour_label);
        minute_field = findViewById(R.id.minute_field);
        minute_label = findViewById(R.id.minute_label);
        second_field = findViewById(R.id.second_field);
        second_label = findViewById(R.id.second_label);
        count_down_field_container = findViewById(R.id.count_down_field_container);

        btn_share = findViewById(R.id.btn_share);
        // The share button is set to VISIBLE when the count-down reaches zero; see
        // countDownRunnable.
        btn_share.setOnClickListener(this);

        // set description
        desc.setText(text);

        // get the values
        ratio = calculateRatio();

        // get the resources
        resources = context.getResources();

        // launch timer runnable
        countDownHandler.post(countDownRunnable);
        // launch animation runnable
        if (ratio > 0) {
            // With a ratio of 0 the animation is never started, so findBestIncrementValue never
            // runs with 0.
            animationHandler.post(animationRunnable);
        }
    }

    /**
     * Portrait uses the display width and any other orientation uses the display height, so a
     * landscape dialog is as wide as the screen is tall.
     */
    private int findOptimalDialogWidth() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT ? outMetrics.widthPixels : outMetrics.heightPixels;
    }

    /**
     * Used by animation runnable
     * Run through 2,3,4,5,6,7,8,9 to find the smallest one which divides the overall progress nicely.
     *
     * @return optimal value for incrementing progress in animation runnable
     */
    private int findBestIncrementValue() {
        // Example: ratio 25 fails 2, 3 and 4 and returns 5, so the ring moves 5, 10, 15, 20, 25
        // and lands exactly on the ratio. Ratio 11 has no divisor below 10, so it steps by 1.
        int i = 2;
        while (i < 10) {
            // check nicely division
            if (ratio % i == 0) {
                return i;
            }
            i++;
        }
        return 1;
    }

    /**
     * Calculates the overall duration progress for current count down object
     *
     * @return progress for count down object
     */
    private int calculateRatio() {
        // A missing stopDate defaults to now, which makes the elapsed time and the ratio 0.
        long stopDate = Settings.getLongValue("stopDate", (new Date()).getTime());
        // Elapsed share in percent, clamped to 0..100. For example, 300,000 ms elapsed of a
        // 1,200,000 ms milestone gives 25; a stopDate in the future gives 0, and any time past the
        // end gives 100. A zero duration divides as double, giving NaN (0) with no elapsed time
        // and infinity (100) once time has passed.
        return Math.min(Math.max(0, (int) ((double) (System.currentTimeMillis() - stopDate) / duration * 100.0)), 100);
    }

    /**
     * Each run adds the chosen increment and re-posts after PROGRESS_ANIMATION_SPEED ms until the
     * ring reaches ratio; because the increment divides ratio, it stops exactly on it.
     */
    final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // increment circle progress
            curProgress += findBestIncrementValue();
            progress.setProgress(curProgress);
            if (curProgress >= ratio) {
                // remove call back if limit is reached
                animationHandler.removeCallbacks(animationRunnable);
            } else {
                animationHandler.postDelayed(animationRunnable, PROGRESS_ANIMATION_SPEED);
            }
        }
    };

    /**
     * Each run recomputes the remaining time from the stored stopDate rather than counting down a
     * local value, so a late run still shows the current figures.
     */
    final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Same default as calculateRatio: with no stopDate the whole duration remains.
            final long stopDate = Settings.getLongValue("stopDate", System.currentTimeMillis());
            final long finishTime = stopDate + duration;
            final long remainedTime = finishTime - System.currentTimeMillis();
            final int calculatedProgress = calculateRatio();

            // update progress field
            progress.setProgress(calculatedProgress);

            // Nothing is re-posted in this branch, so this is the last run and the fields stay
            // hidden.
            if (remainedTime <= 0) {
                // hide time
                count_down_field_container.setVisibility(View.GONE);
                // stop timer
                countDownHandler.removeCallbacks(countDownRunnable);
                // show share button
                btn_share.setVisibility(View.VISIBLE);
            } else {
                // one second is 1000 milliseconds
                final int seconds = (int) (remainedTime / 1000);
                // one minute is 60 seconds
                final long minutes = seconds / 60;
                // one hour is 60 minutes
                final long hours = minutes / 60;
                // one day is 24 hours
                final long days = hours / 24;
                // 30 days is one month
                final long months = days / 30;
                // 360 days (12 such months) is one year, as in the milestones
                final long years = days / 360;

                // set the calculated values
                if (years <= 0) {
                    ((View) year_field.getParent()).setVisibility(View.GONE);
                } else {
                    // Each unit's row is hidden once its total reaches zero. Shown values are
                    // remainders within the next larger unit, and each label follows the value
                    // shown; for example, 90,061 s shows 1 day, 1 hour, 1 minute and 1 second.
                    year_field.setText(years < 0 ? "0" : String.valueOf(years));
                    year_label.setText(years == 1 ? resources.getString(R.string.year) : resources.getString(R.string.years));
                }
                if (months <= 0) {
                    ((View) month_field.getParent()).setVisibility(View.GONE);
                } else {
                    // Example: 400 days left gives years 1 and months 13, shown as 1 month, and
                    // days shown as 400 % 30 = 10, so 1 year, 1 month and 10 days.
                    month_field.setText(months < 0 ? "0" : String.valueOf(months % 12));
                    month_label.setText(months % 12 == 1 ? resources.getString(R.string.month) : resources.getString(R.string.months));
                }
                if (days <= 0) {
                    ((View) day_field.getParent()).setVisibility(View.GONE);
                } else {
                    day_field.setText(days < 0 ? "0" : String.valueOf(days % 30));
                    day_label.setText(days % 30 == 1 ? resources.getString(R.string.day) : resources.getString(R.string.days));
                }
                if (hours <= 0) {
                    ((View) hour_field.getParent()).setVisibility(View.GONE);
                } else {
                    hour_field.setText(hours < 0 ? "0" : String.valueOf(hours % 24));
                    hour_label.setText(hours % 24 == 1 ? resources.getString(R.string.hour) : resources.getString(R.string.hours));
                }
                if (minutes <= 0) {
                    ((View) minute_field.getParent()).setVisibility(View.GONE);
                } else {
                    minute_field.setText(minutes < 0 ? "0" : String.valueOf(minutes % 60));
                    minute_label.setText(minutes % 60 == 1 ? resources.getString(R.string.minute) : resources.getString(R.string.minutes));
                }
                // The seconds row has no hide branch, so it is set on every run while time
                // remains, even when the value is 0.
                second_field.setText(seconds < 0 ? "0" : String.valueOf(seconds % 60));
                second_label.setText(seconds % 60 == 1 ? resources.getString(R.string.second) : resources.getString(R.string.seconds));


                // The figures are recomputed from the clock on each run, so lateness in this delay
                // does not add up over time.
                countDownHandler.postDelayed(countDownRunnable, 1000);
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also reached through the fragment's dismiss in onDestroyView; removeCallbacks does
        // nothing when no callback is queued.
        terminate();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // This class has no onStart that restarts the loops, so once stopped they stay stopped.
        terminate();
    }

    /**
     * Shared by onDismiss and onStop; calling it again when nothing is queued has no further
     * effect.
     */
    private void terminate() {
        // stop animations
        animationHandler.removeCallbacks(animationRunnable);
        // stop count-down
        countDownHandler.removeCallbacks(countDownRunnable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            shareStatus();
        }
    }

    private void shareStatus() {
        Resources resources = context.getResources();
        // The shared text is a newline, the app name, a newline, and then the milestone
        // description.
        String shareText = "\n" + resources.getString(R.string.app_name) + "\n" + text;
        try {
            // The Activity cast is inside the try, so a context that is not an Activity ends in
            // the toast like any other failure.
            MainActivity.share((Activity) context, resources.getString(R.string.share_title_health), shareText);
        } catch (Exception e) {
            // Failures without a message show a plain one.
            Toast.makeText(context, e.getMessage() != null ? e.getMessage() : resources.getString(R.string.share_failed), Toast.LENGTH_LONG).show();
        }
    }
}
