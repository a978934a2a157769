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

    private final int mType;
    private final List<BuseBean> mBuses = new ArrayList<>();
    private final List<Float> mPressures = new ArrayList<>();
    private final int mVolume;
    private final int mSpeed;
    private final float mDebit;

    public BusesListeFragment(int type, List<BuseBean> buses, List<Float> pressures, int volume, int speed, float debit) {
        mType = type;
        mVolume = volume;
        mSpeed = speed;
        mDebit = debit;
        for (int i = 0; i < buses.size(); i++) {
            mBuses.add(buses.get(i));
            mPressures.add(pressures.get(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buses_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.buses_debit)).setText(getString(R.string.result_debit, mDebit));
        ((TextView) view.findViewById(R.id.buses_volume)).setText(getString(R.string.result_volume, mVolume));
        ((TextView) view.findViewById(R.id.buses_speed)).setText(getString(R.string.result_speed, mSpeed));

        // The spray angle is not a setting for orchard nozzles, and fertiliser is no treatment.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < mBuses.size(); i++) {
            BuseBean buse = mBuses.get(i);
            if (ConfigurationUtil.checkWithConfirugration(getActivity(), buse, mType != 3, mType == 1))
                rows.add(getString(R.string.result_buse, buse.getGamme(), buse.getArticleNumber(), mPressures.get(i)));
        }
        ListView list = (ListView) view.findViewById(R.id.buses_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        view.findViewById(R.id.buses_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
