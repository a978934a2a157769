/*
 * Shows the fixed information layout and returns false from both the needMeteo and needPicker
 * hooks of BaseFragment.
 */
package com.milerix.albuz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milerix.albuz.R;

public class InformationsFragment extends BaseFragment {
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_informations, null);
	}
	

	@Override
	public boolean needMeteo() {
		return false;
	}

	@Override
	public boolean needPicker() {
		return false;
	}
	
}
