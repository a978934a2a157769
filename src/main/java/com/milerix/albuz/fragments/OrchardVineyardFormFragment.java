/*
 * Collects four numeric inputs through pickers opened on the main activity and keeps them in
 * static fields. The fifth button computes a flow value from them, filters the orchard buses in a
 * background task, and then opens the result list. Each picker callback stores the chosen position
 * and parsed value and echoes the label, so reopening a picker preselects the last choice. Because
 * the constructor calls initValue, a new fragment always starts every input at 1 with picker
 * position 0. onCreateView also sizes the five buttons once the layout first has a height.
 */
package com.milerix.albuz.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Orchard and vineyard form. It takes speed, volume, row width and nozzle count, then lists the
 * buses whose computed pressure falls inside their accepted range.
 */
public class OrchardVineyardFormFragment extends BaseFragment implements View.OnClickListener {

    private View mBtn1;
    private View mBtn2;
    private View mBtn3;
    private View mBtn4;
    private View mBtn5;

    /**
     * These fields are static, so they are shared by every instance. Each position is an index
     * into the list that onClick builds for that picker.
     */
    private static double mSpeed = 1d;
    private static Integer mSpeedSelectedPosition = 0;
    private static double mVolume = 1d;
    private static Integer mVolumeSelectedPosition = 0;
    private static double mRowWidth = 1d;
    private static Integer mRowWidthSelectedPosition = 0;
    private static double mNozzleCount = 1d;
    private static Integer mNozzleCountSelectedPosition = 0;
    private TextView mTextSpeed;
    private TextView mTextVolume;
    private TextView mTextRowWidth;
    private TextView mTextNozzleCount;


    /**
     * Resetting here keeps values left by an earlier instance out of a new form.
     */
    public OrchardVineyardFormFragment(){
        initValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_orchard_form, null);
        // This listener runs on every layout pass of the root. The done flag limits the resize to
        // the first pass where the root has a non-zero height, since earlier passes report 0.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean done = false;
            @Override
            public void onGlobalLayout() {
                if (done)
                    return;

                int height = v.getHeight();
                if (height > 0) {
                    // The button fields are assigned in onViewCreated, which runs before the first
                    // layout pass, so they are set by the time this listener fires.
                    ViewGroup.LayoutParams prms = mBtn1.getLayoutParams();
                    // Each button gets height / 6.2; for example, a 1240 px root gives 200 px
                    // buttons.
                    prms.height = (int) (height / 6.2f);
                    mBtn1.setLayoutParams(prms);

                    prms = mBtn2.getLayoutParams();
                    prms.height = (int) (height / 6.2f);
                    mBtn2.setLayoutParams(prms);

                    prms = mBtn3.getLayoutParams();
                    prms.height = (int) (height / 6.2f);
                    mBtn3.setLayoutParams(prms);

                    prms = mBtn4.getLayoutParams();
                    prms.height = (int) (height / 6.2f);
                    mBtn4.setLayoutParams(prms);

                    prms = mBtn5.getLayoutParams();
                    prms.height = (int) (height / 6.2f);
                    mBtn5.setLayoutParams(prms);

                    done = true;
                }


            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtn1 = view.findViewById(R.id.orchard_form_btn1);
        mBtn1.setOnClickListener(this);
        mBtn2 = view.findViewById(R.id.orchard_form_btn2);
        mBtn2.setOnClickListener(this);
        mBtn3 = view.findViewById(R.id.orchard_form_btn3);
        mBtn3.setOnClickListener(this);
        mBtn4 = view.findViewById(R.id.orchard_form_btn4);
        mBtn4.setOnClickListener(this);
        mBtn5 = view.findViewById(R.id.orchard_form_btn5);
        mBtn5.setOnClickListener(this);

        mTextSpeed = (TextView) view.findViewById(R.id.orchard_form_btn1_value);
        mTextVolume = (TextView) view.findViewById(R.id.orchard_form_btn2_value);
        mTextRowWidth = (TextView) view.findViewById(R.id.orchard_form_btn3_value);
        mTextNozzleCount = (TextView) view.findViewById(R.id.orchard_form_btn4_value);

        // Speed, volume and nozzle count show as integers. Row width keeps its decimal, e.g.
        // "1.0".
        mTextSpeed.setText(String.valueOf((int)mSpeed));
        mTextVolume.setText(String.valueOf((int)mVolume));
        mTextRowWidth.setText(mRowWidth + "");
        mTextNozzleCount.setText(String.valueOf((int)mNozzleCount));
    }

    @Override
    public boolean onBackPressed() {
        // Restores the previous background, then lets the base class handle the back press and
        // returns its result.
        getMainActivity().showPreviousBackground();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.orchard_form_btn1){
            List<String> items = new ArrayList<>();
            // 40 items; value n sits at position n - 1.
            for (int i = 1; i <= 40; i++)
                items.add(String.valueOf(i));
            getMainActivity().openPicker(items,mSpeedSelectedPosition,getString(R.string.form_speed) + " " + getString(R.string.form_speed_unit), mSpeedCallback);
        }
        else if (view.getId() == R.id.orchard_form_btn2){
            List<String> items = new ArrayList<>();
            items.add("1");
            // The volume list holds "1", then 10 to 500 in steps of 10 (50 items), then 525 to
            // 3000 in steps of 25 (100 items), 151 in all. Position 1 is "10" and position 51 is
            // "525".
            for (int i = 10; i <= 500; i+=10)
                items.add(String.valueOf(i));
            for (int i = 525; i <= 3000; i+=25)
                items.add(String.valueOf(i));
            getMainActivity().openPicker(items,mVolumeSelectedPosition,getString(R.string.form_volume) + " " + getString(R.string.form_volume_unit), mVolumeCallback);
        }
        else if (view.getId() == R.id.orchard_form_btn3){
            List<String> items = new ArrayList<>();
            // The float counter gathers rounding error from repeated adds of 0.1, so each value is
            // rounded to one decimal before it becomes a label, giving "1.1" rather than float
            // noise.
            for (float i = 1; i <= 6.0f; i = (float) (i + 0.1d)) {
                items.add(String.valueOf(Math.round(i*10d)/10d));
            }
            getMainActivity().openPicker(items,mRowWidthSelectedPosition,getString(R.string.form_row_spacing) + " " + getString(R.string.form_row_spacing_unit), mRowWidthCallback);
        }
        else if (view.getId() == R.id.orchard_form_btn4){
            List<String> items = new ArrayList<>();
            for (int i = 1; i <= 80; i++)
                items.add(String.valueOf(i));
            // Nozzle count runs from 1 to 80, and its picker title has no unit part.
            getMainActivity().openPicker(items,mNozzleCountSelectedPosition,getString(R.string.form_nuzzle_count),mNozzleCountCallback);
        }
        else if (view.getId() == R.id.orchard_form_btn5){
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            new LoadBuses().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class LoadBuses extends AsyncTask<Void,Void,List<?>[]> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
         * after the background work finishes.
         */
        private float mDebit;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<?>[] doInBackground(Void... params) {
            List<BuseBean> acceptedBuses = new ArrayList<>();
            List<Float> pressures = new ArrayList<>();

            List<BuseBean> buses = new BuseRepository(getMainActivity()).getOrchard();
            // Example: row width 3.0, volume 200, speed 6 and nozzle count 10 give 3 × 200 × 6 /
            // (10 × 600) = 0.6. The nozzle count picker starts at 1, so the divisor is never 0.
            mDebit = (float)(mRowWidth * mVolume * mSpeed / (mNozzleCount * 600f));
            for (BuseBean buse : buses) {
                // Scales the reference pressure by (flow / reference output) raised to 1 /
                // coefficient. For example, flow 0.6, reference output 0.4, coefficient 2 and
                // reference pressure 3 give 3 × 1.5^0.5 ≈ 3.67.
                float pressure = (float) (buse.getPressureReference() * Math.pow(mDebit / buse.getOutputReference(), 1f / buse.getCoefficientPressure()));
                // The range test uses the unrounded pressure, and any bus outside its accepted
                // min–max is skipped.
                if (pressure < buse.getAcceptablePressureMin() || pressure > buse.getAcceptablePressureMax())
                    continue;

                acceptedBuses.add(buse);
                // Kept in step with acceptedBuses, so index i of pressures belongs to bus i. The
                // pressure is rounded to one decimal, so 3.67 becomes 3.7.
                pressures.add((float)(Math.round(pressure*10d)/10d));
            }
            // A raw array carries both lists, and onPostExecute casts them back in the same order.
            return new List[]{acceptedBuses,pressures};
        }

        @Override
        protected void onPostExecute(List<?>[] result) {
            try {
                // Volume and speed are passed truncated to int, while mDebit goes unrounded.
                getMainActivity().showFragment(new BusesListeFragment(3, (List<BuseBean>)result[0],(List<Float>)result[1],(int)mVolume,(int)mSpeed,mDebit));
            } catch (Exception e) {
                // Any exception while opening the list is printed and swallowed, so no result
                // screen appears.
                e.printStackTrace();
            }
        }
    }

    private PickerCallback mSpeedCallback = new PickerCallback() {
        @Override
        public void onValueSelected(int position, String value) {
            // The position is saved so the next openPicker call preselects this entry. The string
            // is parsed with Double.valueOf and shown as given.
            mSpeedSelectedPosition = position;
            mSpeed = Double.valueOf(value);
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
            mVolume = Double.valueOf(value);
            mTextVolume.setText(value);
        }

        @Override
        public void onCanceled() {

        }
    };

    private PickerCallback mRowWidthCallback = new PickerCallback() {
        @Override
        public void onValueSelected(int position, String value) {
            mRowWidthSelectedPosition = position;
            mRowWidth = Double.valueOf(value);
            mTextRowWidth.setText(value);
        }

        @Override
        public void onCanceled() {

        }
    };

    private PickerCallback mNozzleCountCallback = new PickerCallback() {
        @Override
        public void onValueSelected(int position, String value) {
            mNozzleCountSelectedPosition = position;
            mNozzleCount = Double.valueOf(value);
            mTextNozzleCount.setText(value);
        }

        @Override
        public void onCanceled() {

        }
    };

    /**
     * Puts every input back to 1 and every picker to position 0, which is the "1" (or "1.0") entry
     * of each list built in onClick.
     */
    public void initValue() {
        mSpeed = 1d;
        mSpeedSelectedPosition = 0;
        mVolume = 1d;
        mVolumeSelectedPosition = 0;
        mRowWidth = 1d;
        mRowWidthSelectedPosition = 0;
        mNozzleCount = 1d;
        mNozzleCountSelectedPosition = 0;
    }
}
