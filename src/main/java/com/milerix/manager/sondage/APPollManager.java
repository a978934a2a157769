/*
 * Shows one server poll, picked at random, to the user after a delay, then reports the chosen
 * answer or a cancellation to the web service. start schedules runManager, which fetches all polls
 * as a JSON array. The listener builds one poll bean per element, stores a random one in the
 * static mSondage and resets id_rep, then calls launchSondage to open a single-choice dialog. The
 * dialog's OK and cancel buttons POST either the chosen answer id or a cancel flag for that poll
 * to the same poll action.
 */
package com.milerix.manager.sondage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.log.APLog;
import com.milerix.manager.sondage.bean.APSondage;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSJSONArrayRequest;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPollManager extends MileRixModuleManagerBase {

	/**
	 * Shared between the result listener and the dialog callbacks; -1 in id_rep means no item has
	 * been tapped yet.
	 */
	private static APSondage mSondage;
	private static int id_rep = -1;

	public final static void start(final int delay) {

		// Pause de (delay) secondes
		Handler handler = new Handler();
		// delay is in seconds and is converted to milliseconds. new Handler() binds to the calling
		// thread's Looper, so start must be called from a thread that has one, such as the main
		// thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				APLog.printAPLog(APLog.Level.WARN, APPollManager.class, "STARTED AFTER DELAY (in seconds): " + delay);
				APPollManager.runManager();
			}
		}, delay * 1000);
	}

	protected static void runManager() {
		// On charge les sondages dans ce cas-ci
		APWSJSONArrayRequest request = new APWSJSONArrayRequest(APWSManager.HttpMethod.GET, APConst.ACTION_POLL);
		request.setIsSdkRequest(true);
		request.setOnAPWSCallListener(mOnPollResult);
		APWSManager.doRequest(request);
	}

	private static OnAPWSCallListener<JSONArray> mOnPollResult = new OnAPWSCallListener<JSONArray>() {
		@Override
		public void onResponse(APWSRequest request, JSONArray response) {

			ArrayList<APSondage> listSondage = new ArrayList<APSondage>();

			// A JSONException stops the loop but keeps the polls already parsed, so the random
			// pick still runs on the partial list.
			try {

				if (response.length() > 0) {
					for (int i = 0; i < response.length(); i++) {

						listSondage.add(new APSondage((JSONObject) response.get(i)));

					}
				}

			} catch (JSONException e) {
				APLog.printError(APPollManager.class, e);
			}

			// On prend un sondage au hasard
			if (!listSondage.isEmpty()) {
				Random generator = new Random();
				// nextInt(size) returns 0 to size-1; with three polls it yields 0, 1 or 2, each
				// equally likely.
				int piochage = generator.nextInt(listSondage.size());
				mSondage = listSondage.get(piochage);
				// Reset so that a tap from an earlier dialog is not carried over as the answer to
				// this poll.
				id_rep = -1;
				String question = mSondage.getQuestion();
				APLog.printAPLog(APPollManager.class, "Poll randomly chosen = " + question);
				launchSondage(APPollManager.getActivity());
			}

		}
	};

	private static void launchSondage(Context context) {
		// A poll with no answer to choose is not shown.
		if (mSondage != null && !mSondage.getMapRep().isEmpty()) {
			LinkedHashMap<Integer, String> mapRep = mSondage.getMapRep();
			// Parallel arrays: items[i] is the label shown and key[i] is the answer id sent, and
			// the map's insertion order sets the list order.
			final int[] key = new int[mapRep.size()];
			CharSequence[] items = new CharSequence[mapRep.size()];
			int cpt = 0;
			for (Map.Entry<Integer, String> entry : mapRep.entrySet()) {
				items[cpt] = entry.getValue();
				key[cpt] = entry.getKey();
				cpt++;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(mSondage.getQuestion());
			// Item 0 is shown checked, but id_rep only changes on a tap, hence the fallback in the
			// OK handler.
			builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					id_rep = key[item];
				}
			});
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// No tap means the user accepted the pre-checked first item, so its id is
					// sent.
					if (id_rep == -1) {
						id_rep = key[0];
					}
					envoiReponseSondage(mSondage.getId_sondage(), id_rep);
					Toast.makeText(context, "Merci d'avoir répondu au sondage !", Toast.LENGTH_SHORT).show();
				}
			});

			builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					envoiAnnuleSondage(mSondage.getId_sondage());
				}
			});
			builder.show();
		}
	}

	private static void envoiReponseSondage(int idSondage, int idAnswer) {
		// Uses the same action as the GET. The answer and cancel requests differ only in their
		// second parameter, and neither sets a listener, so the result is not checked.
		APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, APConst.ACTION_POLL);
		request.addPostParam("id_sondage", idSondage);
		request.addPostParam("id_sondage_answer", idAnswer);
		request.setIsSdkRequest(true);
		APWSManager.doRequest(request);
	}

	private static void envoiAnnuleSondage(int idSondage) {
		APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, APConst.ACTION_POLL);
		request.addPostParam("id_sondage", idSondage);
		request.addPostParam("cancel", 1);
		request.setIsSdkRequest(true);
		APWSManager.doRequest(request);
	}
}
