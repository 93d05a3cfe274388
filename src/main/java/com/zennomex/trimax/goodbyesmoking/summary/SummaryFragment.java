/*
 * Shows the quit figures in five text views and rewrites them once a second while the fragment is
 * resumed. onCreateView finds the views. onResume posts a runnable that updates the views and then
 * reposts itself. onPause removes the runnable, so the loop only runs between those two calls, and
 * update only runs after onCreateView has filled the fields.
 */
package com.zennomex.trimax.goodbyesmoking.summary;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.core.Time;

/**
 * Shows what was won since the quit date, refreshed every second while the fragment is resumed.
 */
public class SummaryFragment extends Fragment {
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * the worker and its reposts run on that thread.
     */
    private final Handler handler = new Handler();
    private TextView txt_quit_date;
    private TextView txt_time_not_smoked;
    private TextView txt_cigs_not_smoked;
    private TextView txt_money_saved;
    private TextView txt_life_saved;
    private final Runnable worker = new Runnable() {
        @Override
        public void run() {
            update();
            // Each run queues the next one 1000 ms later. Removing the pending one in onPause
            // breaks the chain.
            handler.postDelayed(worker, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);

        txt_quit_date = view.findViewById(R.id.txt_quit_date);
        txt_time_not_smoked = view.findViewById(R.id.txt_time_not_smoked);
        txt_cigs_not_smoked = view.findViewById(R.id.txt_cigs_not_smoked);
        txt_money_saved = view.findViewById(R.id.txt_money_saved);
        txt_life_saved = view.findViewById(R.id.txt_life_saved);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than called, so the first update runs on the next pass of the looper and
        // then keeps itself going.
        handler.post(worker);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this, the worker would go on reposting itself and writing into the views after
        // the fragment leaves the screen.
        handler.removeCallbacks(worker);
    }

    private void update() {
        txt_quit_date.setText(Time.getQuitDateFormatted());
        txt_time_not_smoked.setText(Time.getDurationNotSmokedSoFar(getActivity()));
        // Whole cigarettes only, as in the shared text.
        txt_cigs_not_smoked.setText(String.valueOf((int) Time.getNumCigarettesNotSmoked()));
        txt_money_saved.setText(Time.getSavedMoney());
        // With a quit moment 36 hours ago and 20 a day, TabsTest expects "30" cigarettes above and
        // "2 hours and 30 minutes" here.
        txt_life_saved.setText(Time.formatDuration(getActivity(), Time.getSavedLife(), false));
    }
}
