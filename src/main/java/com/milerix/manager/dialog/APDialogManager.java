/*
 * Fetches a server-defined message and shows it as a blocking alert on the current activity. start
 * waits the given number of seconds, then runManager sends a GET to the dialog action. The
 * listener parses the JSON answer and passes its title, content, link and two flags to
 * launchHasMess, which builds the dialog on the UI thread. The flags, compared with "1", decide
 * whether a button ends the process and whether a link button is offered.
 */
package com.milerix.manager.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class APDialogManager extends MileRixModuleManagerBase {

    /**
     * The delay is in seconds and is turned into milliseconds, so 3 gives 3000 ms. The no-argument
     * Handler binds to the calling thread's Looper, so this must be called from a thread that has
     * one, such as the main thread.
     */
    public static final void start(final int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                APLog.printAPLog(APLog.Level.WARN, APDialogManager.class, "STARTED AFTER DELAY (in seconds): "+delay);
                runManager();
            }
        }, (delay*1000));
    }

    /**
     * Module de Messages Information.
     */
    protected static void runManager() {
        /*
         * Appel du WS : /v4/sdk/dialog
         */
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, APConst.ACTION_DIALOG);
        // Marks the call as an SDK request for APWSManager, and the answer is routed to
        // mOnMessDownloaded.
        request.setIsSdkRequest(true);
        request.setOnAPWSCallListener(mOnMessDownloaded);
        APWSManager.doRequest(request);
    }

    private static OnAPWSCallListener<String> mOnMessDownloaded = new OnAPWSCallListener<String>() {
        @Override public void onResponse(APWSRequest APWSRequest, String response) {
            try {
                JSONObject json = new JSONObject(response);
                // getString throws JSONException when a key is absent, and the empty catch then
                // drops the whole answer, so a response lacking any of the five keys shows no
                // dialog.
                final String title = json.getString("TITLE");
                final String mess = json.getString("CONTENT");
                final String link = json.getString("LINK");
                // Paramètre permettant de quitter l'application au clic du bouton.
                final String onClickKill = json.getString("Onclickkill");
                final String onClickRedirect = json.getString("Onclickredirect");

                // Nothing is shown while no activity is available to host the dialog.
                if(mess != null && getActivity() != null){
                    launchHasMess(title, mess, link, onClickKill, onClickRedirect);
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public void onError(APWSRequest APWSRequest, int code, String response) {
            super.onError(APWSRequest, code, response);
        }
    };

    protected static void launchHasMess(final String title, final String mess, final String link, final String onClickKill, final String onClickRedirect){
        runOnUiThread(new Runnable() {
            @Override public void run() {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(mess);
                // Back presses and outside taps don't close the dialog, so the user must press a
                // button.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the exact string "1" ends the process; any other value just
                                // closes the dialog.
                                if(onClickKill.equals("1")){
                                    System.exit(0);
                                }else{
                                    dialog.dismiss();
                                }
                            }
                        });

                // The link button appears only when the redirect flag is "1" and the link is
                // non-empty; with "1" and an empty link, only OK is offered.
                if(onClickRedirect.equals("1")){
                    if(link != null && !link.equals("")) {
                        alertDialogBuilder.setNeutralButton("Lien",
                                new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        // The link opens through the host activity; with the kill
                                        // flag at "1", the process ends right after the viewer is
                                        // started.
                                        getActivity().startActivity(intent);
                                        if (onClickKill.equals("1")) {
                                            System.exit(0);
                                        }
                                    }
                                });
                    }
                }

               final AlertDialog dialog = alertDialogBuilder.create();

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning false leaves every key to default handling, which does not
                            // close the dialog because it is not cancelable.
                            return false;
                    }
                });
                dialog.show();
            }
        });
    }

}
