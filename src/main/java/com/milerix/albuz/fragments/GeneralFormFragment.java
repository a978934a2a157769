/*
 * Collects speed, volume and nozzle spacing through the activity's picker and then finds the
 * matching nozzles for the form type given in the "TYPE" argument. The chosen values live in
 * static fields that the constructor resets through initValue. Each picker callback updates one
 * value, its list position and its label. The fourth button starts LoadBuses on a background
 * thread. LoadBuses loads the nozzle list for the form type, computes the flow and the needed
 * pressure for each nozzle, keeps those whose pressure lies in the nozzle's accepted range, and
 * opens BusesListeFragment with the results. Button heights are set once from the measured layout
 * height.
 */
package com.milerix.albuz.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.milerix.albuz.R;
import com.milerix.albuz.data.buse.BuseBean;
import com.milerix.albuz.data.buse.BuseRepository;
import com.milerix.albuz.widget.PickerCallback;

import java.util.ArrayList;
import java.util.List;

public class GeneralFormFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = "GeneralFormFragment";
    
    // View
    private View mBtn1;
    private View mBtn2;
    private View mBtn3;
    private View mBtn4;
    private TextView mTextSpeed;
    private TextView mTextSpacing;
    private TextView mTextVolume;

    // Value
    private static double mSpeed = 1.0;
    /**
     * Because these fields are static, every instance shares them. They are reset to 1 and 0 each
     * time an instance is constructed, because the constructor calls initValue.
     */
    private static double mSpacing = 1.0;
    private static double mVolume = 1.0;
    /**
     * These positions are indexes into the lists built in onClick. They are passed to openPicker
     * as the current selection, and 0 is the first entry, "1".
     */
    private static int mSpeedSelectedPosition;
    private static int mSpacingSelectedPosition;
    private static int mVolumeSelectedPosition;
    /**
     * Read from the "TYPE" argument: 0, 1 or 2, as HomeFragment sets it.
     */
    private int mFormType;

    public GeneralFormFragment() {
	super();
	initValue();
    }

    private PickerCallback mSpeedCallback = new PickerCallback() {

	@Override
	public void onValueSelected(int position, String value) {
	    Log.d(TAG, "value setted to " + value);
	    mSpeedSelectedPosition = position;
	    // Every picker list holds only integer strings, so parsing gives whole numbers such as
	    // 25.0.
	    mSpeed = Double.parseDouble(value);
	    mTextSpeed.setText(value);
	}

	@Override
	public void onCanceled() {
	}
    };

    private PickerCallback mVolumeCallback = new PickerCallback() {

	@Override
	public void onValueSelected(int position, String value) {
	    mVolumeSelectedPosition = position;
	    mVolume = Double.parseDouble(value);
	    mTextVolume.setText(value);
	}

	@Override
	public void onCanceled() {
	}
    };

    private PickerCallback mSpacingCallback = new PickerCallback() {

	@Override
	public void onValueSelected(int position, String value) {
	    mSpacingSelectedPosition = position;
	    mSpacing = Double.parseDouble(value);
	    mTextSpacing.setText(value);
	}

	@Override
	public void onCanceled() {
	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The arguments Bundle must be set before the fragment is created. getInt returns 0 if the
	// "TYPE" key is absent.
	mFormType = this.getArguments().getInt("TYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	final View v = inflater.inflate(R.layout.fragment_general_form, null);
	v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	    private boolean done;
	    {
		done = false;
	    }

	    @Override
	    public void onGlobalLayout() {
		// The listener stays registered and runs on every layout pass. The flag limits the
		// resizing to the first pass that has a non-zero height.
		if (done) return;
		int height = v.getHeight();
		if (height > 0) {
		    // Size the buttons relative to the layout height
		    ViewGroup.LayoutParams params = mBtn1.getLayoutParams();
		    // Each of the four buttons gets the layout height divided by 6.2. For example, a
		    // height of 1240 px gives 200 px per button.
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
	mBtn1 = view.findViewById(R.id.general_form_btn1);
	mBtn2 = view.findViewById(R.id.general_form_btn2);
	mBtn3 = view.findViewById(R.id.general_form_btn3);
	mBtn4 = view.findViewById(R.id.general_form_btn4);
	mBtn1.setOnClickListener(this);
	mBtn2.setOnClickListener(this);
	mBtn3.setOnClickListener(this);
	mBtn4.setOnClickListener(this);

	mTextSpeed = (TextView) view.findViewById(R.id.general_form_btn1_value);
	mTextVolume = (TextView) view.findViewById(R.id.general_form_btn2_value);
	mTextSpacing = (TextView) view.findViewById(R.id.general_form_btn3_value);

	// Shows the current values cut to integers, so 1.0 is shown as "1".
	mTextSpeed.setText(String.valueOf((int) mSpeed));
	mTextVolume.setText(String.valueOf((int) mVolume));
	mTextSpacing.setText(String.valueOf((int) mSpacing));
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.general_form_btn1) {

	    ArrayList<String> strings = new ArrayList<String>();
	    // Speeds 1 to 40, so list position p holds the value p + 1.
	    for (int i = 1; i <= 40; i++) {
		strings.add(String.valueOf(i));
	    }
	    getMainActivity().openPicker(strings, mSpeedSelectedPosition,
		    getString(R.string.form_speed) + " " + getString(R.string.form_speed_unit), mSpeedCallback);

	} else if (v.getId() == R.id.general_form_btn2) {

	    ArrayList<String> strings = new ArrayList<String>();
	    // The volume list is "1", then 10 to 500 in steps of 10 (50 entries), then 525 to 3000 in
	    // steps of 25 (100 entries), 151 entries in all. Position 51 is "525".
	    strings.add("1");
	    for (int i = 10; i <= 500; i += 10) {
		strings.add(String.valueOf(i));
	    }
	    for (int i = 525; i <= 3000; i += 25) {
		strings.add(String.valueOf(i));
	    }

	    getMainActivity().openPicker(strings, mVolumeSelectedPosition,
		    getString(R.string.form_volume) + " " + getString(R.string.form_volume_unit), mVolumeCallback);

	} else if (v.getId() == R.id.general_form_btn3) {

	    ArrayList<String> strings = new ArrayList<String>();
	    // The spacing list is "1" followed by 5 to 150 in steps of 5, 31 entries in all.
	    strings.add("1");
	    for (int i = 5; i <= 150; i += 5) {
		strings.add(String.valueOf(i));
	    }

	    getMainActivity().openPicker(strings, mSpacingSelectedPosition,
		    getString(R.string.form_nozzle_spacing) + " " + getString(R.string.form_nozzle_spacing_unit),
		    mSpacingCallback);

	} else if (v.getId() == R.id.general_form_btn4) {
	    (new LoadBuses()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    }

    /**
     * The result array holds the accepted nozzles at index 0 and their rounded pressures at index
     * 1. The two lists share order and length.
     */
    private class LoadBuses extends AsyncTask<Void, Void, List<?>[]> {

	/**
	 * Keeps the flow of the last nozzle examined. For form types other than 1 the flow does not
	 * depend on the nozzle, so it is the same for every nozzle. It is passed on to
	 * BusesListeFragment.
	 */
	private float mDebit;

	@Override
	protected void onPreExecute() {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<?>[] doInBackground(Void... params) {
	    List<Float> listPression = new ArrayList<Float>();
	    List<BuseBean> listBuse = new ArrayList<BuseBean>();
	    List<BuseBean> allBuses = new ArrayList<>();
	    List<?>[] out = new List[] { listBuse, listPression };
	    // Any form type other than 0, 1 or 2 leaves allBuses empty, so both result lists come back
	    // empty.
	    switch (mFormType) {
		case 0:
		    allBuses = new BuseRepository(getMainActivity()).getLowCrops();
		    break;
		case 1:
		    allBuses = new BuseRepository(getMainActivity()).getFertilizer();
		    break;
		case 2:
		    allBuses = new BuseRepository(getMainActivity()).getWeeding();
		    break;
		default:
		    break;
	    }
	    boolean spread = mFormType == 1;
	    double bar;
	    for (BuseBean b : allBuses) {
		    // flow = spacing × volume × speed / 60000, and for form type 1 it is further divided
		    // by the nozzle's conversation factor. For example, 50 × 200 × 8 / 60000 ≈ 1.333.
		    double product = (mSpacing * mVolume * mSpeed);
		    double divisor = 60000F * (spread ? b.getConversationFactor() : 1);
		    mDebit = (float) (product / divisor);
		    // pressure = (flow / output reference)^(1 / pressure coefficient) × reference
		    // pressure. For example, a flow of 1.333 with a reference output of 0.8, a coefficient
		    // of 2 and a reference pressure of 3 gives (1.667)^0.5 × 3 ≈ 3.87.
		    bar = Math.pow(mDebit / b.getOutputReference(), 1F / b.getCoefficientPressure()) * b.getPressureReference();
		    float pressure = (float) (bar);
		    // The bounds are inclusive and are checked against the unrounded pressure.
		    if (pressure >= b.getAcceptablePressureMin() && pressure <= b.getAcceptablePressureMax()) {
			listBuse.add(b);

			// Round to one decimal
			bar = Math.round((double) pressure * 10);
			// For example, 3.873 becomes round(38.73) = 39, and then 3.9.
			bar = bar/10;
			listPression.add((float) bar);
		    }
	    }
	    return out;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(List<?>[] params) {
	    try {
		// The list casts match the order set in doInBackground. Volume and speed are cut to int
		// here, and any exception thrown while building or showing the fragment is caught and
		// printed.
		getMainActivity().showFragment(new BusesListeFragment(mFormType, (List<BuseBean>) params[0], (List<Float>) params[1],
			(int) mVolume, (int) mSpeed, mDebit));
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

    }

    /**
     * Sets every value to 1 and every position to 0, which agree because "1" is the first entry of
     * each picker list.
     */
    public void initValue() {
	mSpeed = 1;
	mVolume = 1;
	mSpacing = 1;
	mSpeedSelectedPosition = 0;
	mVolumeSelectedPosition = 0;
	mSpacingSelectedPosition = 0;
    }
}
