/*
 * Shows and edits the app settings: a language and three option pairs (treatment, angle, type),
 * each pair kept as a value from 0 to 3. onViewCreated reads the stored values from
 * PreferencesUtil, checks the matching boxes, attaches listeners and shows the installed version
 * name. Clicks change only the in-memory fields. Only Save calls applyChange to push the language
 * to the activity and to Address and to write all four values back. Both Save and Cancel then
 * return to the previous fragment. The language boxes behave as a single choice through the shared
 * checked-change listener.
 */
package com.milerix.albuz.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.milerix.albuz.Model.Address;
import com.milerix.albuz.R;
import com.milerix.albuz.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Iterator;

public class ConfigurationFragment extends BaseFragment implements View.OnClickListener{

	// View
	private CheckBox mCheckAngle80;
	private CheckBox mCheckAngle110;
	private CheckBox mCheckTreatmentSystemic;
	private CheckBox mCheckTreatmentContact;
	private CheckBox mCheckTypeStandard;
	private CheckBox mCheckTypeAntiDrift;
	private View mBtnSave;
	private View mBtnCancel;
	/**
	 * Maps each language checkbox to its language code. Because HashMap iteration order is
	 * unspecified, the loops over it only compare entries and never depend on their order.
	 */
	private HashMap<CheckBox,String> mLangues;
	/**
	 * Holds the chosen language code. It starts from the stored preference, or "fr" if none is
	 * stored, and is persisted only when applyChange runs.
	 */
	private String mCurrentLanguage;
	
	// Value
	private int mAngle;
	/**
	 * Each of these three fields is a two-bit mask: 1 means the first box of the pair is selected,
	 * 2 the second, 3 both and 0 neither.
	 */
	private int mTreatment;
	private int mType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_configuration, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mBtnSave = view.findViewById(R.id.conf_action_save);
		mBtnSave.setOnClickListener(this);
		mBtnCancel = view.findViewById(R.id.conf_action_cancel);
		mBtnCancel.setOnClickListener(this);

		mCurrentLanguage = PreferencesUtil.readString("PREF_CONF_LANGAGE", "fr");
		mLangues = new HashMap<>();
		mLangues.put((CheckBox) view.findViewById(R.id.lang_conf_check1), "fr");
		mLangues.put((CheckBox) view.findViewById(R.id.lang_conf_check2), "en");
		mLangues.put((CheckBox) view.findViewById(R.id.lang_conf_check3), "es");
		mLangues.put((CheckBox) view.findViewById(R.id.lang_conf_check4), "pt");
		mLangues.put((CheckBox) view.findViewById(R.id.lang_conf_check5), "pl");
		mLangues.put((CheckBox) view.findViewById(R.id.lang_conf_check6), "de");
		mLangues.put((CheckBox) view.findViewById(R.id.lang_conf_check7), "it");
		mLangues.put((CheckBox) view.findViewById(R.id.lang_conf_check8), "cs");

		Iterator<CheckBox> iterator = mLangues.keySet().iterator();
		while(iterator.hasNext()){
			CheckBox next = iterator.next();
			// The box is checked before its change listener is attached on the lines below, so
			// restoring the saved language does not run the single-choice logic.
			if(mLangues.get(next).equals(mCurrentLanguage))next.setChecked(true);

			next.setOnClickListener(this);
			next.setOnCheckedChangeListener(listener);
		}

		// Get view
		mCheckTreatmentSystemic = (CheckBox) view.findViewById(R.id.conf_check4);
		mCheckTreatmentContact = (CheckBox) view.findViewById(R.id.conf_check5);
		mCheckAngle80 = (CheckBox) view.findViewById(R.id.conf_check6);
		mCheckAngle110 = (CheckBox) view.findViewById(R.id.conf_check7);
		mCheckTypeStandard = (CheckBox) view.findViewById(R.id.conf_check8);
		mCheckTypeAntiDrift = (CheckBox) view.findViewById(R.id.conf_check9);

		mCheckTreatmentSystemic.setOnClickListener(this);
		mCheckTreatmentContact.setOnClickListener(this);
		mCheckAngle80.setOnClickListener(this);
		mCheckAngle110.setOnClickListener(this);
		mCheckTypeStandard.setOnClickListener(this);
		mCheckTypeAntiDrift.setOnClickListener(this);

		// A default of 3 means both boxes of each pair start selected when nothing has been stored
		// yet.
		mAngle = PreferencesUtil.readInteger("PREF_CONF_ANGLE", 3);
		mTreatment = PreferencesUtil.readInteger("PREF_CONF_TREATMENT", 3);
		mType = PreferencesUtil.readInteger("PREF_CONF_TYPE", 3);

		// Set settings in view
		mCheckTreatmentSystemic.setChecked(mTreatment == 1 || mTreatment == 3);
		// With the line above, this decodes the mask. For example, a stored treatment of 2 checks
		// only the contact box, and 3 checks both.
		mCheckTreatmentContact.setChecked(mTreatment == 2 || mTreatment == 3);
		mCheckAngle80.setChecked(mAngle == 1 || mAngle == 3);
		mCheckAngle110.setChecked(mAngle == 2 || mAngle == 3);
		mCheckTypeStandard.setChecked(mType == 1 || mType == 3);
		mCheckTypeAntiDrift.setChecked(mType == 2 || mType == 3);

		try {
			// Looks up this app's own package to read its version name. The checked
			// NameNotFoundException is caught and printed, and the version text is then left as
			// the layout set it.
			PackageInfo pInfo = getMainActivity().getPackageManager().getPackageInfo(getMainActivity().getPackageName(), 0);
			String version = pInfo.versionName;
			TextView versionView = (TextView) view.findViewById(R.id.version);
			versionView.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored. This covers the setChecked(false) calls made by the loop
			// below, so those calls do not change mCurrentLanguage.
			if(!isChecked)return;
			mCurrentLanguage = mLangues.get(buttonView);
			
			Iterator<CheckBox> iterator = mLangues.keySet().iterator();
			while(iterator.hasNext()){
				CheckBox next = iterator.next();
				// Leaves only the tapped box checked by comparing view ids. Calling
				// setChecked(true) on a box that is already checked does not fire the listener
				// again.
				next.setChecked(next.getId() == buttonView.getId());
			}
		}
	};


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.conf_action_cancel){
			// Nothing has been written yet, so leaving here discards every change made on this
			// screen.
			getMainActivity().showPreviousFragment();
		} else if(v.getId() == R.id.conf_action_save){
			applyChange();
			getMainActivity().showPreviousFragment();
		} else if(v.getId() == R.id.conf_check4){

			// Toggles the value-1 bit: 0 and 1 swap, and 2 and 3 swap. For example, with both
			// treatments selected (3), tapping systemic leaves 2. A value outside 0 to 3 is left
			// unchanged.
			if(mTreatment == 0) mTreatment = 1;
			else if(mTreatment == 1) mTreatment = 0;
			else if(mTreatment == 2) mTreatment = 3;
			else if(mTreatment == 3) mTreatment = 2;

		} else if(v.getId() == R.id.conf_check5){

			// Toggles the value-2 bit: 0 and 2 swap, and 1 and 3 swap.
			if(mTreatment == 0) mTreatment = 2;
			else if(mTreatment == 1) mTreatment = 3;
			else if(mTreatment == 2) mTreatment = 0;
			else if(mTreatment == 3) mTreatment = 1;

		} else if(v.getId() == R.id.conf_check6){

			// Same value-1 toggle as for treatment, applied to the angle mask.
			if(mAngle == 0) mAngle = 1;
			else if(mAngle == 1) mAngle = 0;
			else if(mAngle == 2) mAngle = 3;
			else if(mAngle == 3) mAngle = 2;

		} else if(v.getId() == R.id.conf_check7){

			// Value-2 toggle for the angle mask.
			if(mAngle == 0) mAngle = 2;
			else if(mAngle == 1) mAngle = 3;
			else if(mAngle == 2) mAngle = 0;
			else if(mAngle == 3) mAngle = 1;

		} else if(v.getId() == R.id.conf_check8){

			// Value-1 toggle for the type mask.
			if(mType == 0) mType = 1;
			else if(mType == 1) mType = 0;
			else if(mType == 2) mType = 3;
			else if(mType == 3) mType = 2;

		} else if(v.getId() == R.id.conf_check9){
			// Value-2 toggle for the type mask.
			if(mType == 0) mType = 2;
			else if(mType == 1) mType = 3;
			else if(mType == 2) mType = 0;
			else if(mType == 3) mType = 1;
		}
	}

	private void applyChange() {

		// The activity gets the new language first. It is then stored before
		// Address.sendLanguageToWS is called.
		getMainActivity().initLanguage(mCurrentLanguage);

		PreferencesUtil.writeString("PREF_CONF_LANGAGE", mCurrentLanguage);
		Address.sendLanguageToWS();
		
		// The masks are stored as they are, and onViewCreated decodes them on the next visit.
		PreferencesUtil.writeInteger("PREF_CONF_TREATMENT", mTreatment);
		PreferencesUtil.writeInteger("PREF_CONF_ANGLE", mAngle);
		PreferencesUtil.writeInteger("PREF_CONF_TYPE", mType);
	}

	@Override
	public boolean needMeteo() {
		// Both BaseFragment hooks return false for this screen.
		return false;
	}

	@Override
	public boolean needPicker() {
		return false;
	}

}
