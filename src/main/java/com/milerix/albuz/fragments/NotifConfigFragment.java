/*
 * Shows the notification settings: two checkboxes whose states are read from preferences when the
 * view is created, and which are passed to Address.sendNotificationStateToWS when toggled. It also
 * holds three single-row list views, one address each. Each list gets an AddressAdapter over a
 * one-element list built from the JSON stored under Address1, Address2 or Address3, together with
 * a slot label "1" to "3" and this fragment as listener. The "auto" checkbox also controls whether
 * the three lists are visible, both at start-up and on every change.
 */
package com.milerix.albuz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.milerix.albuz.Model.Address;
import com.milerix.albuz.Model.AddressAdapter;
import com.milerix.albuz.R;
import com.milerix.albuz.util.PreferencesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NotifConfigFragment extends BaseFragment implements View.OnClickListener{

    private CheckBox mCheckNotifPromo;
    private CheckBox mCheckNotifAuto;
    private ListView mListViewAddress;
    private ListView mListViewAddress2;
    private ListView mListViewAddress3;

    /**
     * Rebuilds all three adapters from the current preferences in the same way as the end of
     * onViewCreated, replacing what the lists held. It needs the list fields that onViewCreated
     * looks up, so calling it before the view exists would fail on null fields.
     */
    public void refreshList() {
        String addressStr1 =PreferencesUtil.readString("Address1", "");
        String addressStr2 =PreferencesUtil.readString("Address2", "");
        String addressStr3 =PreferencesUtil.readString("Address3", "");

        Gson gson = new Gson();

        // A missing preference reads as the empty string, for which Gson returns null. The checks
        // below turn that into a blank Address, so each list always shows exactly one row.
        Address address1 = gson.fromJson(addressStr1, Address.class);
        Address address2 = gson.fromJson(addressStr2, Address.class);
        Address address3 = gson.fromJson(addressStr3, Address.class);
        if(address1 == null ) {
            address1 = new Address();
        }

        if(address2 == null ) {
            address2 = new Address();
        }

        if(address3 == null ) {
            address3 = new Address();
        }

        List<Address> adresses = new ArrayList<>();
        adresses.add(address1);

        List<Address> adresses2 = new ArrayList<>();
        adresses2.add(address2);

        List<Address> adresses3 = new ArrayList<>();
        adresses3.add(address3);

        // Slot label "1" goes with the Address1 preference, "2" with Address2 and "3" with
        // Address3.
        AddressAdapter adapter = new AddressAdapter(getActivity(), adresses,"1",this);
        mListViewAddress.setAdapter(adapter);

        AddressAdapter adapter2 = new AddressAdapter(getActivity(), adresses2,"2",this);
        mListViewAddress2.setAdapter(adapter2);

        AddressAdapter adapter3 = new AddressAdapter(getActivity(), adresses3,"3",this);
        mListViewAddress3.setAdapter(adapter3);
    }

    /**
     * Both needMeteo and needPicker answer false to BaseFragment.
     */
    @Override
    public boolean needMeteo() {
        return false;
    }

    @Override
    public boolean needPicker() { return false; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_notif_configuration, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCheckNotifPromo = (CheckBox) view.findViewById(R.id.conf_check_promo);
        mCheckNotifAuto = (CheckBox) view.findViewById(R.id.conf_check_alert);
        mListViewAddress = (ListView) view.findViewById(R.id.listView);
        mListViewAddress2 = (ListView) view.findViewById(R.id.listView2);
        mListViewAddress3 = (ListView) view.findViewById(R.id.listView3);

        // Both flags default to true when they have never been stored.
        boolean check_auto = PreferencesUtil.readBoolean("check_auto", true);
        boolean check_promo = PreferencesUtil.readBoolean("check_promo", true);

        mCheckNotifAuto.setChecked(check_auto);
        mCheckNotifPromo.setChecked(check_promo);

        // The lists start visible only when automatic alerts are on, the same rule the change
        // listener applies later.
        if (check_auto) {
            mListViewAddress.setVisibility(View.VISIBLE);
            mListViewAddress2.setVisibility(View.VISIBLE);
            mListViewAddress3.setVisibility(View.VISIBLE);
        }
        else
        {
            mListViewAddress.setVisibility(View.GONE);
            mListViewAddress2.setVisibility(View.GONE);
            mListViewAddress3.setVisibility(View.GONE);
        }

        // The listeners are attached after the setChecked calls above, so restoring the saved
        // states does not trigger sendNotificationStateToWS.
        mCheckNotifPromo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {

                Address.sendNotificationStateToWS("promo",state);
            }
        });

        mCheckNotifAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {

                // The new state is sent first, then the lists are shown or hidden to match, for
                // both on and off.
                Address.sendNotificationStateToWS("auto",state);

                if (!state) {
                    mListViewAddress.setVisibility(View.GONE);
                    mListViewAddress2.setVisibility(View.GONE);
                    mListViewAddress3.setVisibility(View.GONE);
                }
                else
                {
                    mListViewAddress.setVisibility(View.VISIBLE);
                    mListViewAddress2.setVisibility(View.VISIBLE);
                    mListViewAddress3.setVisibility(View.VISIBLE);
                }
            }
        });

        // An empty or null parse falls back to a blank Address, exactly as in refreshList.
        String addressStr1 =PreferencesUtil.readString("Address1", "");
        String addressStr2 =PreferencesUtil.readString("Address2", "");
        String addressStr3 =PreferencesUtil.readString("Address3", "");

        Gson gson = new Gson();

        Address address1 = gson.fromJson(addressStr1, Address.class);
        Address address2 = gson.fromJson(addressStr2, Address.class);
        Address address3 = gson.fromJson(addressStr3, Address.class);
        if(address1 == null ) {
            address1 = new Address();
        }

        if(address2 == null ) {
            address2 = new Address();
        }

        if(address3 == null ) {
            address3 = new Address();
        }

        List<Address> adresses = new ArrayList<>();
        adresses.add(address1);

        List<Address> adresses2 = new ArrayList<>();
        adresses2.add(address2);

        List<Address> adresses3 = new ArrayList<>();
        adresses3.add(address3);

        AddressAdapter adapter = new AddressAdapter(getActivity(), adresses,"1",this);
        mListViewAddress.setAdapter(adapter);

        AddressAdapter adapter2 = new AddressAdapter(getActivity(), adresses2,"2",this);
        mListViewAddress2.setAdapter(adapter2);

        AddressAdapter adapter3 = new AddressAdapter(getActivity(), adresses3,"3",this);
        mListViewAddress3.setAdapter(adapter3);
    }

    /**
     * Each AddressAdapter receives this fragment as its listener, but a click that reaches here
     * has no effect.
     */
    @Override
    public void onClick(View view) {

    }
}
