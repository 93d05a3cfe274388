/*
 * Lists fifteen fixed health milestones and opens a count-down dialog for the one tapped.
 * onCreateView fills listData, wires up the adapter and click listener, and then replays a click
 * when the saved state says a dialog was showing. The fragment keeps the latest dialog and the
 * tapped position. onSaveInstanceState records them only while that dialog is showing, and
 * onDestroyView dismisses it, so a recreated view opens it again through the replayed click.
 */
package com.zennomex.trimax.goodbyesmoking.health;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.core.Time;

import uk.co.androidalliance.edgeeffectoverride.ListView;

public class HealthFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Must match the number of entries prepareListData writes; getCount returns the array length,
     * so an unfilled slot would reach a row's setItem as null.
     */
    private final int LIST_ITEM_COUNT = 15;
    private final HealthData[] listData = new HealthData[LIST_ITEM_COUNT];
    /**
     * Bundle keys for the tapped row and for whether its dialog was showing.
     */
    private final String HEALTH_ROW = "healthButton";
    private final String DIALOG_SHOWING = "dialogShowing";
    /**
     * Position of the row whose dialog was opened last, or -1 when there is none; reset after each
     * save.
     */
    private int selectedIndex = -1;
    private HealthListAdapter adapter;
    /**
     * The most recent dialog opened; null until the first tap.
     */
    private HealthCountDownDialog dialog;
    private ListView list_view;

    public HealthFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health, container, false);

        list_view = view.findViewById(R.id.list_view);
        // With items not focusable, taps on a row reach onItemClick rather than being taken by the
        // row's child views.
        list_view.setItemsCanFocus(false);

        // Filled before the adapter is created, because getCount and getView read listData.
        prepareListData();

        adapter = new HealthListAdapter(getActivity(), R.layout.list_item_health);

        list_view.setOnItemClickListener(this);
        list_view.setAdapter(adapter);

        // Runs after the adapter is set, because the replayed click asks the adapter for the item
        // id.
        checkPreviousState(savedInstanceState);

        return view;
    }

    private void checkPreviousState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, but both keys are written together, so pos
            // is used only when DIALOG_SHOWING was saved.
            int pos = savedInstanceState.getInt(HEALTH_ROW);
            boolean state = savedInstanceState.getBoolean(DIALOG_SHOWING, false);
            if (state && pos > -1) {
                // Rows are not laid out yet here, so getChildAt may return null; onItemClick uses
                // only the position, so the dialog still opens for the saved row. ArrayAdapter's
                // item id is the position.
                list_view.performItemClick(list_view.getChildAt(pos), pos, adapter.getItemId(pos));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissed with the view, after onSaveInstanceState has seen whether it was showing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is written when no dialog is showing, so a later restore leaves the dialog
        // closed.
        if (dialog != null && dialog.isShowing()) {
            outState.putInt(HEALTH_ROW, selectedIndex);
            outState.putBoolean(DIALOG_SHOWING, true);
        }
        // Cleared after every save; the next tap sets it again.
        selectedIndex = -1;
    }

    private void prepareListData() {
        final Resources resources = getActivity().getResources();
        // Durations are in milliseconds. A month counts as 30 days and a year as 360 days.
        listData[0] = new HealthData(Time.TWENTY_MINUTES, resources.getString(R.string.twenty_minutes));
        listData[1] = new HealthData(Time.EIGHT_HOURS, resources.getString(R.string.eight_hours));
        listData[2] = new HealthData(Time.ONE_DAY, resources.getString(R.string.one_day));
        listData[3] = new HealthData(Time.TWO_DAYS, resources.getString(R.string.two_days));
        listData[4] = new HealthData(Time.THREE_DAYS, resources.getString(R.string.three_days));
        listData[5] = new HealthData(Time.TWO_WEEKS, resources.getString(R.string.two_weeks));
        listData[6] = new HealthData(Time.ONE_MONTH, resources.getString(R.string.one_month));
        listData[7] = new HealthData(Time.TWO_MONTHS, resources.getString(R.string.two_months));
        listData[8] = new HealthData(Time.THREE_MONTHS, resources.getString(R.string.three_months));
        listData[9] = new HealthData(Time.SIX_MONTHS, resources.getString(R.string.six_months));
        listData[10] = new HealthData(Time.ONE_YEAR, resources.getString(R.string.one_year));
        listData[11] = new HealthData(Time.FIVE_YEARS, resources.getString(R.string.five_years));
        listData[12] = new HealthData(Time.TEN_YEARS, resources.getString(R.string.ten_years));
        listData[13] = new HealthData(Time.THIRTEEN_YEARS, resources.getString(R.string.thirteen_years));
        listData[14] = new HealthData(Time.FIFTEEN_YEARS, resources.getString(R.string.fifteen_years));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap creates a new dialog, and only the latest one is kept for saving and
        // dismissing.
        dialog = new HealthCountDownDialog(getActivity());

        // The position indexes listData directly, in the same order getView uses.
        final HealthData healthData = listData[position];

        dialog.setText(healthData.text);
        dialog.setDuration(healthData.time);
        // Text and duration are set before show because the dialog's onCreate reads them.
        dialog.show();

        selectedIndex = position;
    }

    /**
     * Rows come from listData rather than the ArrayAdapter's own list, which stays empty; getCount
     * supplies the length.
     */
    private class HealthListAdapter extends ArrayAdapter<HealthData> {
        private final int resource;

        public HealthListAdapter(Context context, int resource) {
            super(context, resource);

            this.resource = resource;
        }

        @Override
        public int getCount() {
            return listData.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HealthListItem healthListItem = (HealthListItem) convertView;
            if (healthListItem == null) {
                // The cast needs the row layout's root to be a HealthListItem; a recycled
                // convertView is reused as it is.
                healthListItem = (HealthListItem) HealthListItem.inflate(getActivity(), resource, null);
            }
            // Rebinding a recycled row switches it to this milestone and restarts its ticking.
            healthListItem.setItem(listData[position]);

            return healthListItem;
        }
    }
}
