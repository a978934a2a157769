/*
 * Shows API statistics kept by the APAPIData singleton: average download speed, the counts of
 * total, successful and failed API calls, and the shortest, average and longest response times.
 * onCreate fills the views once, then the runnable posted in onResume refreshes the same values
 * every 5 seconds until onPause cancels it. The back button swaps this screen for the feedback
 * popup without animation.
 */
package com.milerix.manager.feedback.network;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milerix.R;
import com.milerix.manager.feedback.APFeedbackView;
import com.milerix.manager.feedback.home.APAPIData;
import com.milerix.manager.feedback.home.APPopUpWindowActivity;

/**
 * L'activity contient les informations recueillies sur les différentes moyennes des API consommé.
 */

public class APNetworkQualityActivity extends APFeedbackView {

    private Button btnArrowBack;
    private TextView textDebitMoyen;
    private TextView textAppelApi;
    private TextView textAppelApiEchec;
    private TextView textAppelApiReussi;
    private TextView textTimeMinAPI;
    private TextView textTimeAverageAPI;
    private TextView textTimeMaxAPI;
    /**
     * Replaced on every onResume; onPause relies on it being set, which the activity lifecycle
     * ensures because onResume always runs before onPause.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_quality);
        setWindow();

        this.textDebitMoyen = (TextView) findViewById(R.id.debitMoyenText);
        this.textAppelApi = (TextView) findViewById(R.id.appelApiText);
        this.textAppelApiEchec = (TextView) findViewById(R.id.appelApiEchecText);
        this.textAppelApiReussi = (TextView) findViewById(R.id.appelApiReussiText);
        this.textTimeMinAPI = (TextView) findViewById(R.id.timeMinApi);
        this.textTimeAverageAPI = (TextView) findViewById(R.id.timeAverageApi);
        this.textTimeMaxAPI = (TextView) findViewById(R.id.timeMaxApi);
        this.btnArrowBack = (Button) findViewById(R.id.buttonBack);


        // Filled here so the screen has values before the first refresh, which repeats these same
        // calls.
        String debitMoyenText = "DEBIT MOYEN : " + APAPIData.getInstance().getAverageDownloadSpeed() + " KBPS.";
        this.textDebitMoyen.setText(debitMoyenText);
        this.textAppelApi.setText(String.valueOf(APAPIData.getInstance().getApiCall()));
        this.textAppelApiReussi.setText(String.valueOf(APAPIData.getInstance().getSuccesApiCall()));
        this.textAppelApiEchec.setText(String.valueOf(APAPIData.getInstance().getFailApiCall()));

        // Response times are shown as raw numbers, with no unit added.
        this.textTimeMinAPI.setText(String.valueOf(APAPIData.getInstance().getShortestTimeApiResponse()));
        this.textTimeAverageAPI.setText(String.valueOf(APAPIData.getInstance().getAverageTimeApiResponse()));
        this.textTimeMaxAPI.setText(String.valueOf(APAPIData.getInstance().getLongestTimeApiResponse()));

        btnArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_ANIMATION on the opening side and overridePendingTransition(0, 0) after
                // finish together remove the transition in both directions.
                Intent intentPopUp = new Intent(APNetworkQualityActivity.this, APPopUpWindowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intentPopUp);
                // Finishing drops this screen from the back stack, so going back from the popup
                // does not return here.
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created on the main thread in onResume, so the posted runnable runs on the UI thread,
        // where the views may be updated. onPause stops it.
        handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                String debitMoyenText = "DEBIT MOYEN : " + APAPIData.getInstance().getAverageDownloadSpeed() + " KBPS.";
                textDebitMoyen.setText(debitMoyenText);
                textAppelApi.setText(String.valueOf(APAPIData.getInstance().getApiCall()));
                textAppelApiReussi.setText(String.valueOf(APAPIData.getInstance().getSuccesApiCall()));
                textAppelApiEchec.setText(String.valueOf(APAPIData.getInstance().getFailApiCall()));

                textTimeMinAPI.setText(String.valueOf(APAPIData.getInstance().getShortestTimeApiResponse()));
                textTimeAverageAPI.setText(String.valueOf(APAPIData.getInstance().getAverageTimeApiResponse()));
                textTimeMaxAPI.setText(String.valueOf(APAPIData.getInstance().getLongestTimeApiResponse()));

                // Each run schedules exactly one more run 5000 ms later, so at most one refresh is
                // pending at a time.
                handler.postDelayed(this, 5000);

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null clears every pending post on this handler, including the self-rescheduling
        // runnable; without it the refresh loop would keep running after the activity leaves the
        // foreground.
        handler.removeCallbacksAndMessages(null);
    }

}
