/*
 * Screen for editing the quit date and time, cigarettes per day, cigarettes per pack, pack cost
 * and the notification toggle. fill loads these values from the saved-instance bundle after a
 * recreation, or from Settings on a fresh start. It then wires each button to a picker dialog
 * whose Finish button commits the value to a field and its button label. onSaveInstanceState
 * stores the committed values, plus the open picker's type and in-progress value, so fill can
 * reopen that picker. save checks the cost, then cancels, persists and reschedules on a worker
 * thread, and terminate closes the screen on the UI thread.
 */
package com.zennomex.trimax.goodbyesmoking.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.core.Constants;
import com.zennomex.trimax.goodbyesmoking.core.MainActivity;
import com.zennomex.trimax.goodbyesmoking.welcome.WelcomeActivity;
import com.google.android.gms.ads.nativead.NativeAd;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class SettingsActivity extends Activity implements DialogInterface.OnShowListener {
    /**
     * Marks which picker alertDialog is showing, and is stored in the bundle under DIALOG_TYPE so
     * the same picker can be reopened.
     */
    private enum DialogType {
        QUIT_DATE,
        QUIT_TIME,
        CIGS_A_DAY,
        CIGS_IN_A_PACK
    }

    /**
     * Shown during the background save. terminate dismisses it, and so does onPause if the
     * activity is paused first.
     */
    private ProgressDialog dialog;
    private CheckBox chkbox_notif;
    private Button btn_quit_date;
    private Button btn_quit_time;
    private Button btn_count;
    private Button btn_count_in_pack;
    private EditText txt_cost;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private NumberPicker cigsADayPicker;
    private NumberPicker cigsInaPackPicker;
    /**
     * One Calendar holds both parts: the date picker sets year, month and day, and the time picker
     * sets hour and minute. It stays null only when a restored bundle had no QUIT_DATE.
     */
    private Calendar quitDate;
    private NativeAd nativeAd;
    private DialogType dialogType;
    /**
     * Both branches of fill overwrite this starting value of 1.
     */
    private int cigarettesPerDay = 1;
    private int cigarettesInAPack;
    private double cost;
    /**
     * The most recent picker dialog. Each show method replaces it and the matching picker field,
     * so onSaveInstanceState always reads the picker that is on screen.
     */
    private AlertDialog alertDialog;
    /**
     * Keys for the instance-state bundle.
     */
    private final String WAS_SHOWING_DIALOG = "wasShowingDialog";
    private final String DIALOG_TYPE = "dialogType";
    private final String SAVED_MILLIS = "savedMillis";
    private final String CIG_AMOUNT = "cigAmount";
    private final String ENABLE_NOTIF = "enableNotif";
    private final String QUIT_DATE = "quitDate";
    private final String CIGS_PER_DAY = "cigsPerDay";
    private final String CIGS_IN_A_PACK = "cigsInAPack";
    private final String COST = "cost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        fill(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);

    }

    private void fill(Bundle savedInstanceState) {
        chkbox_notif = findViewById(R.id.checkbox_notif);
        btn_quit_date = findViewById(R.id.btn_quit_date);
        btn_quit_time = findViewById(R.id.btn_quit_time);
        btn_count = findViewById(R.id.btn_count);
        btn_count_in_pack = findViewById(R.id.btn_count_in_pack);
        txt_cost = findViewById(R.id.txt_cost);
        Button btn_save = findViewById(R.id.btn_save);

        if (savedInstanceState != null) {

            if (savedInstanceState.getBoolean(WAS_SHOWING_DIALOG, false)) {
                // The picker reopens with the value the user was choosing, not the committed
                // field, which is restored below.
                DialogType dialogType = (DialogType) savedInstanceState.getSerializable(DIALOG_TYPE);
                Calendar c = Calendar.getInstance();

                switch (dialogType) {
                    case QUIT_DATE:
                        // SAVED_MILLIS falls back to now if missing.
                        c.setTimeInMillis(savedInstanceState.getLong(SAVED_MILLIS, System.currentTimeMillis()));
                        showDatePicker(c);
                        break;
                    case QUIT_TIME:
                        c.setTimeInMillis(savedInstanceState.getLong(SAVED_MILLIS, System.currentTimeMillis()));
                        showTimePicker(c);
                        break;
                    case CIGS_A_DAY:
                        int count = savedInstanceState.getInt(CIG_AMOUNT, 0);
                        showCigCountPicker(count);
                        break;
                    case CIGS_IN_A_PACK:
                        int countp = savedInstanceState.getInt(CIG_AMOUNT, 0);
                        showCigsInPackPicker(countp);
                        break;
                }
            }

            // -1 marks a missing quit date, in which case quitDate stays null and both quit
            // buttons keep their layout text.
            if (savedInstanceState.getLong(QUIT_DATE, -1) != -1) {
                quitDate = Calendar.getInstance();
                quitDate.setTimeInMillis(savedInstanceState.getLong(QUIT_DATE));
            }

            // Bundle.getInt and getDouble without a default return 0 when the key is absent.
            cigarettesInAPack = savedInstanceState.getInt(CIGS_IN_A_PACK);
            cigarettesPerDay = savedInstanceState.getInt(CIGS_PER_DAY);
            cost = savedInstanceState.getDouble(COST);
            chkbox_notif.setChecked(savedInstanceState.getBoolean(ENABLE_NOTIF, false));

        } else {
            // On a fresh start with no saved settings, the quit moment is now, both counts default
            // to Constants.CIGARETTES_IN_A_PACK, the cost is 0 and notifications are on.
            quitDate = Calendar.getInstance();
            quitDate.setTimeInMillis(Settings.getLongValue(Settings.CONFIG_STOP_DATE, System.currentTimeMillis()));
            cigarettesPerDay = Settings.getIntValue(Settings.CONFIG_CIGS_A_DAY, Constants.CIGARETTES_IN_A_PACK);
            cigarettesInAPack = Settings.getIntValue(Settings.CONFIG_CIGARETTES_IN_A_PACK, Constants.CIGARETTES_IN_A_PACK);
            cost = Settings.getFloatValue(Settings.CONFIG_COST_OF_A_PACK, 0);
            chkbox_notif.setChecked(Settings.getBooleanValue(Settings.CONFIG_NOTIFICATION_ENABLED, true));
        }

        // The date and time buttons open their picker at quitDate, or at the current moment if
        // quitDate is null.
        btn_quit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = quitDate != null ? quitDate : Calendar.getInstance();
                showDatePicker(calendar);
            }
        });

        btn_quit_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = quitDate != null ? quitDate : Calendar.getInstance();
                showTimePicker(calendar);
            }
        });

        btn_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCigCountPicker(cigarettesPerDay);
            }
        });

        btn_count_in_pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCigsInPackPicker(cigarettesInAPack);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A quit moment later than now is refused with a toast. A moment equal to or
                // before now goes on to save.
                if (quitDate.getTimeInMillis() > System.currentTimeMillis()) {
                    Toast.makeText(SettingsActivity.this, getResources().getText(R.string.invalid_date), Toast.LENGTH_LONG).show();
                } else
                    save();
            }
        });
        // Labels show whatever the two branches above loaded.
        setButtonQuitDate(quitDate);
        setButtonQuitTime(quitDate);
        btn_count.setText(String.valueOf(cigarettesPerDay));
        btn_count_in_pack.setText(String.valueOf(cigarettesInAPack));
        // A double prints as, for example, "4.5", or "0.0" when the cost is 0. save later strips
        // "$" and accepts a decimal comma.
        txt_cost.setText(String.valueOf(cost));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only an open picker needs extra state. It is dismissed here so its window is not left
        // attached to the old activity, and fill rebuilds it from these values.
        if (alertDialog != null && alertDialog.isShowing()) {
            outState.putBoolean(WAS_SHOWING_DIALOG, true);
            outState.putSerializable(DIALOG_TYPE, dialogType);
            Calendar c = Calendar.getInstance();

            switch (dialogType) {
                case QUIT_DATE:
                    // c starts at the current moment and only the date fields are replaced, so
                    // SAVED_MILLIS also carries today's time. On restore, showDatePicker reads
                    // only year, month and day.
                    c.set(Calendar.YEAR, datePicker.getYear());
                    c.set(Calendar.MONTH, datePicker.getMonth());
                    c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    outState.putLong(SAVED_MILLIS, c.getTimeInMillis());
                    break;
                case QUIT_TIME:
                    // Here only hour and minute are replaced, and on restore showTimePicker reads
                    // only those two.
                    c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    outState.putLong(SAVED_MILLIS, c.getTimeInMillis());
                    break;
                case CIGS_A_DAY:
                    outState.putInt(CIG_AMOUNT, cigsADayPicker.getValue());
                    break;
                case CIGS_IN_A_PACK:
                    outState.putInt(CIG_AMOUNT, cigsInaPackPicker.getValue());
                    break;
            }
            alertDialog.dismiss();
        }

        // The committed values are saved whether or not a dialog is open.
        outState.putInt(CIGS_PER_DAY, cigarettesPerDay);
        outState.putInt(CIGS_IN_A_PACK, cigarettesInAPack);
        outState.putDouble(COST, cost);
        outState.putBoolean(ENABLE_NOTIF, chkbox_notif.isChecked());

        if (quitDate != null)
            outState.putLong(QUIT_DATE, quitDate.getTimeInMillis());
    }

    private void setButtonQuitDate(Calendar c) {
        if (c != null) {
            // Formats the date in the default locale's long form, which spells out the month.
            String date = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(new Date(c.getTimeInMillis()));
            btn_quit_date.setText(date);
        }
    }

    private void setButtonQuitTime(Calendar c) {
        if (c != null) {
            // 24-hour format, so 7:05 pm shows as "19:05", in line with the 24-hour picker.
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(c.getTimeInMillis()));
            btn_quit_time.setText(time);
        }
    }

    /**
     * Shows the number picker
     *
     * @param selectedValue number to be selected on the picker
     */
    private void showCigsInPackPicker(int selectedValue) {
        // Builds a new 1 to 100 picker each time, centered horizontally with 20 px of top padding.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        cigsInaPackPicker = new NumberPicker(this);
        cigsInaPackPicker.setMaxValue(100);
        cigsInaPackPicker.setMinValue(1);
        cigsInaPackPicker.setValue(selectedValue);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(50,50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setPadding(0, 20, 0, 0);
        relativeLayout.setLayoutParams(params1);
        relativeLayout.addView(cigsInaPackPicker, params);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(relativeLayout);
        // Only Finish commits. Cancelling with back or a tap outside leaves cigarettesInAPack and
        // its label unchanged.
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.finish), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cigarettesInAPack = cigsInaPackPicker.getValue();
                btn_count_in_pack.setText(String.valueOf(cigarettesInAPack));
            }
        });
        alertDialog = alertDialogBuilder.create();
        // onShow restyles the Finish button once the dialog is on screen.
        alertDialog.setOnShowListener(this);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // Set after show(). onSaveInstanceState reads it only while alertDialog is showing, so the
        // later assignment does not matter there.
        dialogType = DialogType.CIGS_IN_A_PACK;
    }

    /**
     * Shows the number picker
     *
     * @param selectedValue number to be selected on the picker
     */
    private void showCigCountPicker(int selectedValue) {
        // Same layout and 1 to 100 range as the per-pack picker, but it commits to
        // cigarettesPerDay.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        cigsADayPicker = new NumberPicker(this);
        cigsADayPicker.setMaxValue(100);
        cigsADayPicker.setMinValue(1);
        cigsADayPicker.setValue(selectedValue);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(50,50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setPadding(0, 20, 0, 0);
        relativeLayout.setLayoutParams(params1);
        relativeLayout.addView(cigsADayPicker, params);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(relativeLayout);
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.finish), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cigarettesPerDay = cigsADayPicker.getValue();
                btn_count.setText(String.valueOf(cigarettesPerDay));
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(this);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        dialogType = DialogType.CIGS_A_DAY;
    }

    /**
     * Shows the time picker
     *
     * @param calendar date that contains the time
     */
    private void showTimePicker(Calendar calendar) {
        // Only hour and minute are read. The calendar may be quitDate itself, but it is not
        // changed until Finish.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = calendar.get(Calendar.MINUTE);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        timePicker = new TimePicker(this);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentMinute(currentMinutes);
        timePicker.setCurrentHour(currentHour);
        relativeLayout.setPadding(0, 20, 0, 0);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(50,50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(params1);
        relativeLayout.addView(timePicker, params);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(relativeLayout);
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.finish), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // If quitDate is null, a new Calendar set to now takes the chosen time, so its
                // date part is today.
                if (quitDate == null) {
                    quitDate = Calendar.getInstance();
                }
                quitDate.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                quitDate.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                setButtonQuitTime(quitDate);
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(this);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        dialogType = DialogType.QUIT_TIME;
    }

    /**
     * Shows the date picker
     *
     * @param calendar date to be selected on the picker
     */
    private void showDatePicker(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        datePicker = new DatePicker(this);
        // Hides the calendar view so only the day, month and year fields show.
        datePicker.setCalendarViewShown(false);
        relativeLayout.setPadding(0, 20, 0, 0);
        datePicker.updateDate(year, month, day);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(50,50);
        relativeLayout.setLayoutParams(params1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(datePicker, params);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(relativeLayout);
        alertDialogBuilder.setNeutralButton(getResources().getString(R.string.finish), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (quitDate == null) {
                    quitDate = Calendar.getInstance();
                }
                // Calendar.set only records each field, and the date is recomputed on the next
                // read, so the three sets take effect together whatever their order. The time of
                // day is kept.
                quitDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                quitDate.set(Calendar.MONTH, datePicker.getMonth());
                quitDate.set(Calendar.YEAR, datePicker.getYear());

                setButtonQuitDate(quitDate);
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(this);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        dialogType = DialogType.QUIT_DATE;
    }

    private void save() {
        // Strips "$" and turns a decimal comma into a dot. For example, "$4,50" becomes "4.50",
        // which parses to 4.5. A cost that does not parse, such as an empty field, is refused
        // with a toast, and nothing is saved.
        final double dblCost;
        try {
            dblCost = Double.parseDouble(txt_cost.getText().toString().
                    replace("$", "").replace(",", "."));
        } catch (NumberFormatException e) {
            Toast.makeText(this, getResources().getText(R.string.invalid_cost), Toast.LENGTH_LONG).show();
            return;
        }
        // Read on the UI thread before the worker starts. It decides whether alarms are scheduled.
        final boolean notifEnabled = chkbox_notif.isChecked();
        // The non-cancelable progress dialog blocks input until terminate or onPause dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();

        // Alarms are cancelled before the new values are written. When notifications are off,
        // schedule is then skipped, so nothing is set up again after the cancel.
        final Runnable saveTask = new Runnable() {
            @Override
            public void run() {

                AlarmScheduler.cancel();
                // The double cost is narrowed to float, the type Settings stores. For example, 4.5
                // stays exactly 4.5.
                Settings.saveAll((float) dblCost, cigarettesPerDay, cigarettesInAPack, quitDate.getTimeInMillis(), chkbox_notif.isChecked());
                AlarmScheduler.prepareNotifications();

                if (notifEnabled)
                    AlarmScheduler.schedule();

                terminate();
            }
        };
        // The save runs on a plain thread, and terminate brings the UI steps back to the main
        // thread.
        new Thread(saveTask).start();
    }

    /**
     * The dialog, toast and navigation must run on the UI thread because terminate is called from
     * the worker.
     */
    private void terminate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_settings_saved_successfully), Toast.LENGTH_SHORT).show();

                setResult(Activity.RESULT_OK);
                finish();

                // When the intent carried navFromWelcome = 1, saving goes on to MainActivity.
                // Otherwise the caller receives RESULT_OK.
                int goToWelcome = getIntent().getIntExtra("navFromWelcome",0);
                if (goToWelcome == 1) {
                    Intent intent = new Intent(SettingsActivity.this,MainActivity.class);
                    startActivity(intent);
                }

                overridePendingTransition(R.anim.slide_right_to_left_1, R.anim.slide_right_to_left_2);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Avoids leaving the progress dialog's window attached when the activity is paused.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving, so edits are dropped. When the screen was opened from the
        // welcome flow, it returns to WelcomeActivity.
        finish();
        int goToWelcome = getIntent().getIntExtra("navFromWelcome",0);
        if (goToWelcome == 1) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }

        overridePendingTransition(R.anim.slide_left_to_right_2, R.anim.slide_left_to_right_1);
    }

    @Override
    public void onShow(DialogInterface dialog) {

        // Styles the neutral Finish button from the theme attribute. If the theme does not define
        // one, getDrawable returns null and the button keeps its default look.
        AlertDialog alertDialog = (AlertDialog)dialog;
        Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        int[] attrs = new int[]{R.attr.settings_dialog_finish_button_background};
        TypedArray ta = obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        // The TypedArray is recycled right after the single read, since it is not used again.
        ta.recycle();

        if (drawableFromTheme != null) {
            button.setBackground(drawableFromTheme);
            // Makes the button fill the dialog's width.
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            button.invalidate();
        }

    }
}
