/*
 * Shows the home menu of four buttons whose heights are set once from the measured layout height.
 * The first, third and fourth buttons open GeneralFormFragment with a "TYPE" argument of 0, 1 or
 * 2. The second button switches the activity background first and then opens
 * OrchardVineyardFormFragment. onBackPressed always returns true.
 */
package com.milerix.albuz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.milerix.albuz.R;

public class HomeFragment extends BaseFragment implements View.OnClickListener{

	private View mBtn1;
	private View mBtn2;
	private View mBtn3;
	private View mBtn4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_home, container, false);
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			private boolean done;
			{done = false;}

			@Override
			public void onGlobalLayout() {
				// The layout listener stays registered, so this flag makes the resizing happen
				// only once, on the first pass that has a measured height.
				if(done)return;
				int height = v.getHeight();
				if(height > 0){
					// Size the buttons relative to the layout height
					ViewGroup.LayoutParams params = mBtn1.getLayoutParams();
					// Each button gets the height divided by 6.2. For example, a height of 930 px
					// gives 150 px.
					params.height = (int) (height / 6.2F);
					mBtn1.setLayoutParams(params);

					params = mBtn2.getLayoutParams();
					params.height = (int) (height / 6.2F);
					mBtn2.setLayoutParams(params);

					params = mBtn3.getLayoutParams();
					params.height = (int) (height / 6.2F);
					mBtn3.setLayoutParams(params);

					params = mBtn4.getLayoutParams();
					params.height = (int) (height / 6.2F);
					mBtn4.setLayoutParams(params);
					
					done = true;
				}
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Get view
		mBtn1 = view.findViewById(R.id.home_btn1);
		mBtn2 = view.findViewById(R.id.home_btn2);
		mBtn3 = view.findViewById(R.id.home_btn3);
		mBtn4 = view.findViewById(R.id.home_btn4);
		
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		mBtn4.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed(){
		// Returns true for every back press on this screen.
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.home_btn1){
			GeneralFormFragment generalFormFragment = new GeneralFormFragment();
			Bundle bundle = new Bundle();
			// Must be set before showFragment, because GeneralFormFragment.onCreate reads it. 0
			// loads getLowCrops, 1 getFertilizer and 2 getWeeding.
			bundle.putInt("TYPE", 0);
			generalFormFragment.setArguments(bundle);
			getMainActivity().showFragment(generalFormFragment);
		} else if(v.getId() == R.id.home_btn2){
			// Only this button changes the background before opening its form.
			getMainActivity().showNextBackground();
			getMainActivity().showFragment(new OrchardVineyardFormFragment());
		} else if(v.getId() == R.id.home_btn3){
			GeneralFormFragment generalFormFragment = new GeneralFormFragment();
			Bundle bundle = new Bundle();
			// Type 1 also makes LoadBuses divide the flow by each nozzle's conversation factor.
			bundle.putInt("TYPE", 1);
			generalFormFragment.setArguments(bundle);
			getMainActivity().showFragment(generalFormFragment);
		} else if(v.getId() == R.id.home_btn4){
			GeneralFormFragment generalFormFragment = new GeneralFormFragment();
			Bundle bundle = new Bundle();
			// Type 2 makes LoadBuses load the getWeeding nozzle list.
			bundle.putInt("TYPE", 2);
			generalFormFragment.setArguments(bundle);
			getMainActivity().showFragment(generalFormFragment);
		}
	}
	
}
