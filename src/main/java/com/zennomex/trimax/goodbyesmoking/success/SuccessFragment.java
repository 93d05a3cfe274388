package com.zennomex.trimax.goodbyesmoking.success;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennomex.trimax.goodbyesmoking.R;
import com.zennomex.trimax.goodbyesmoking.core.Constants;
import com.zennomex.trimax.goodbyesmoking.settings.AlarmScheduler;
import com.zennomex.trimax.goodbyesmoking.settings.AlarmScheduler.Notif;
import com.zennomex.trimax.goodbyesmoking.settings.OnSettingsChangedListener;

/**
 * Lists the milestones already reached, latest first. The list is rebuilt when the settings change
 * and when a milestone notification fires while the fragment is resumed.
 */
public class SuccessFragment extends Fragment implements OnSettingsChangedListener {
    private ArrayAdapter<Notif> adapter;
    private final BroadcastReceiver notifFiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            settingsChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_success, container, false);

        adapter = new ArrayAdapter<Notif>(getActivity(), R.layout.list_item_success) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    row = getLayoutInflater().inflate(R.layout.list_item_success, parent, false);
                }
                Notif notif = getItem(position);
                ((ImageView) row.findViewById(R.id.icon)).setImageResource(notif.icon);
                ((TextView) row.findViewById(R.id.message)).setText(notif.message);
                ((TextView) row.findViewById(R.id.date)).setText(notif.toString());
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.success_list)).setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Constants.INTENT_ACTION_SUCCESS_NOTIF_FIRED);
        // From Android 14 on, a receiver registered at run time must say whether other apps may
        // reach it (the flag exists from Android 13); the notification's broadcast comes from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(notifFiredReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(notifFiredReceiver, filter);
        }
        // Milestones reached while the fragment was paused show up now.
        settingsChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(notifFiredReceiver);
    }

    @Override
    public void settingsChanged() {
        // MainActivity may call this before the pager has created this fragment's view.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        // The set is ordered latest first, so the tail from now holds the reached milestones,
        // latest first.
        adapter.addAll(AlarmScheduler.getNotifs().tailSet(new Notif(System.currentTimeMillis())));
    }
}
