/*
 * Shows a pop-up screen with the app's name, version and environment, the user's pseudo, the
 * average download speed and the length of the network test window. onCreate binds the views and
 * fills the fixed texts from the local and online configuration. It then loads the pseudo from
 * preferences or from the /pseudo web service, and wires two buttons that each open another screen
 * and close this one. Between onResume and onPause, a main-thread loop refreshes the speed from
 * the shared APAPIData, and the static active flag is true.
 */
package com.milerix.manager.feedback.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milerix.MileRixManager;
import com.milerix.R;
import com.milerix.manager.feedback.APFeedbackView;
import com.milerix.manager.feedback.feedback.APFeedBackActivity;
import com.milerix.manager.feedback.network.APNetworkQualityActivity;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSObjectRequest;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.util.APDeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class APPopUpWindowActivity extends APFeedbackView {

    private TextView tvAppName;
    private TextView tvAppNameField;
    private TextView tvVersion;
    private TextView tvAppVersion;
    private TextView tvEnv;
    private TextView tvEnvType;
    private TextView tvAverageFlow;
    private TextView tvKbps;
    private String strDefinePseudo;
    private String strUIDSaved;
    private String currentUID;
    private TextView tvPseudo;
    private TextView tvKnowMore;
    private TextView tvTitleNetwork;
    private TextView tvFeedbackTitle;
    private TextView tvFeedbackButton;
    private TextView btnFeedback;
    private Button btnNetworkChart;

    /**
     * Set in onResume and cleared in onPause and onDestroy, so it marks whether the pop-up is in
     * the foreground.
     */
    public static boolean active = false;

    private int durationTestNetwork = 0;
    /**
     * Set to the latest instance in onCreate and held statically, so it outlives the activity
     * unless another instance replaces it.
     */
    public static APPopUpWindowActivity myPopUp;

    /**
     * Replaced with a new Handler on every onResume. onPause clears its queue.
     */
    public static Handler handlerTestNetwork;
    public static Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_window);
        myPopUp = this;
        tvAppName = (TextView) findViewById(R.id.appName);
        tvAppNameField = (TextView) findViewById(R.id.appNameText);
        tvVersion = (TextView) findViewById(R.id.version);
        tvAppVersion = (TextView) findViewById(R.id.appVersionText);
        tvEnv = (TextView) findViewById(R.id.env);
        tvEnvType = (TextView) findViewById(R.id.envType);
        tvAverageFlow = (TextView) findViewById(R.id.averageflow);
        tvKnowMore = (TextView) findViewById(R.id.knowMore);
        tvTitleNetwork = (TextView) findViewById(R.id.networkQuality);
        tvFeedbackTitle = (TextView) findViewById(R.id.feedbackTitle);
        tvPseudo = (TextView) findViewById(R.id.pseudoText);
        tvKbps = (TextView) findViewById(R.id.kbpsText);
        btnFeedback = (TextView) findViewById(R.id.feebackButton);
        btnNetworkChart = (Button) findViewById(R.id.btnChart);

        setWindow();

        // App name is "NAME-ENV"; without a suffix the environment is production
        String env = MileRixManager.getInstance().getLocalConfiguration().getAppName().toUpperCase();
        // For "SHOP-DEV-EU" the split gives SHOP as the name and DEV as the environment; any part
        // after the second is not shown.
        String []envSplit = env.split("-");
        tvAppNameField.setText(envSplit[0]);
        // The version shown is fixed text, not read from the configuration.
        tvAppVersion.setText("4.5.8");
        if(envSplit.length>1){
            tvEnvType.setText(envSplit[1]);
        }
        else{
            tvEnvType.setText(R.string.envTypeProd);
        }
        // The value is shown as minutes in the title, so a duration of 5 gives "NETWORK QUALITY -
        // LAST 5 MINUTES".
        durationTestNetwork = MileRixManager.getInstance().getOnlineConfiguration().getComponents().getFeedback().getNetwork().getDuration();
        String strTestNetwork = "NETWORK QUALITY - LAST "+durationTestNetwork+" MINUTES";
        tvTitleNetwork.setText(strTestNetwork);
        // Fills tvPseudo now from the cache, or later when the web-service response arrives.
        getPseudo();
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-animation flag, finish() and overridePendingTransition(0, 0) together
                // swap screens without a transition. They also drop the pop-up from the back
                // stack, so Back does not return to it.
                APPopUpWindowActivity.this.startActivity(new Intent(APPopUpWindowActivity.this, APFeedBackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finish();
                overridePendingTransition(0, 0);
            }
        });

        btnNetworkChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same pattern as the feedback button, but opens the network quality
                // chart.
                APPopUpWindowActivity.this.startActivity(new Intent(APPopUpWindowActivity.this, APNetworkQualityActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    private void getPseudo(){
        // Both values default to an empty string, which forces a fetch below.
        strDefinePseudo = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("Pseudo", "");
        strUIDSaved = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("UID", "");
        currentUID = APDeviceUtils.getDeviceUID();
        // Fetch a new pseudo unless one is cached for this device
        if (strDefinePseudo.isEmpty() || !strUIDSaved.equals(currentUID) || strUIDSaved.isEmpty()) {
            APWSRequest request = new APWSObjectRequest<>(APWSManager.HttpMethod.GET, "/pseudo", JSONObject.class);
            request.setOnAPWSCallListener(new OnAPWSCallListener<JSONObject>() {
                @Override
                public void onResponse(APWSRequest request, JSONObject response) {
                    // Counts this call in the shared statistics by its HTTP code before parsing
                    // the body.
                    APAPIData.getInstance().countCallWS(request.getReponseHttpCode());
                    try {
                        // A missing key throws a JSONException, caught below, which leaves the
                        // pseudo view and the preferences unchanged.
                        String pseudo = (String) response.get("pseudo");
                        tvPseudo.setText(pseudo.toUpperCase());
                        // Saving the pseudo together with the current device UID lets the next
                        // opening on this device skip the request.
                        getSharedPreferences("PREFERENCE",MODE_PRIVATE).edit().putString("Pseudo", pseudo).apply();
                        getSharedPreferences("PREFERENCE",MODE_PRIVATE).edit().putString("UID", currentUID).apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            APWSManager.doRequest(request);

        } else{
            // The pseudo is stored in the case it was received in and upper-cased only for
            // display.
            tvPseudo.setText(strDefinePseudo.toUpperCase());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        // Created in onResume on the main thread, so the runnable runs on that thread and may
        // update views. It runs once immediately, then reposts itself until onPause.
        handlerTestNetwork = new Handler();
        handlerTestNetwork.post(new Runnable() {
            @Override
            public void run() {
                // Refresh the average download speed every 5 seconds
                String str = APAPIData.getInstance().getAverageDownloadSpeed()+ " kbps";

                tvKbps.setText(str);
                handlerTestNetwork.postDelayed(this, 5000);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        // A null token removes every pending post, which ends the repeating refresh until the next
        // onResume.
        handlerTestNetwork.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }
}
