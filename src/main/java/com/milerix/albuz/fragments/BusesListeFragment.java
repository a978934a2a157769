package com.milerix.albuz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milerix.albuz.R;
import com.milerix.albuz.data.buse.BuseBean;
import com.milerix.albuz.util.ConfigurationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a form: the flow, volume and speed, then each nozzle that fits with its pressure. Form
 * types 0 (low crops), 1 (liquid fertiliser), 2 (weeding) and 3 (orchard and vineyard).
 */
public class BusesListeFragment extends BaseFragment {

    /**
     * The one the system uses when it recreates the screen, with the arguments it had.
     */
    public BusesListeFragment() {
    }

    public BusesListeFragment(int type, List<BuseBean> buses, List<Float> pressures, int volume, int speed, float debit) {
        Bundle arguments = new Bundle();
        arguments.putInt("TYPE", type);
        arguments.putSerializable("BUSES", new ArrayList<>(buses));
        arguments.putSerializable("PRESSURES", new ArrayList<>(pressures));
        arguments.putInt("VOLUME", volume);
        arguments.putInt("SPEED", speed);
        arguments.putFloat("DEBIT", debit);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buses_list, container, false);
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int type = getArguments().getInt("TYPE");
        List<BuseBean> buses = (List<BuseBean>) getArguments().getSerializable("BUSES");
        List<Float> pressures = (List<Float>) getArguments().getSerializable("PRESSURES");
        ((TextView) view.findViewById(R.id.buses_debit)).setText(getString(R.string.result_debit, getArguments().getFloat("DEBIT")));
        ((TextView) view.findViewById(R.id.buses_volume)).setText(getString(R.string.result_volume, getArguments().getInt("VOLUME")));
        ((TextView) view.findViewById(R.id.buses_speed)).setText(getString(R.string.result_speed, getArguments().getInt("SPEED")));

        // The spray angle is not a setting for orchard nozzles, and fertiliser is no treatment.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < buses.size(); i++) {
            BuseBean buse = buses.get(i);
            if (ConfigurationUtil.checkWithConfiguration(getActivity(), buse, type != 3, type == 1))
                rows.add(getString(R.string.result_buse, buse.getGamme(), buse.getArticleNumber(), pressures.get(i)));
        }
        ListView list = (ListView) view.findViewById(R.id.buses_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        view.findViewById(R.id.buses_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
