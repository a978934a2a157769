/*
 * Asks the user to rate the app in the store, at launch counts set by the online configuration.
 * start delays runManager, which only goes on when the note component is active and has a title
 * text. launchVote compares the stored launch counter with firstTime and frequency and, unless the
 * user already rated or refused, shows a three-choice dialog on the UI thread.
 */
package com.milerix.manager.note;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.conf.bean.APComponentNote;
import com.milerix.manager.log.APLog;
import com.milerix.util.APPrefUtils;

public class APNoteManager extends MileRixModuleManagerBase {
	
	private static APComponentNote mNote;
	public static Handler handler;
	
	/**
	 * Permet de lancer le manager Noter
	 * @param delay delai de lancement du manager en seconde.
	 */
	public static final void start(final int delay){
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				APLog.printAPLog(APLog.Level.WARN, APNoteManager.class, "STARTED AFTER DELAY (in seconds): " + delay);
				runManager();
			}
			
		}, delay * 1000);
	}
	
	protected static void runManager(){
        mNote = getOnlineConfiguration().getComponents().getNote();
        if (mNote != null && mNote.getActive() && mNote.getConf() != null && mNote.getConf().getTxtNote() != null) {
            launchVote(getContext());
        }
	}
	
	private static void launchVote(Context context){
		int cpt = APPrefUtils.readInteger(APConst.PREFS_COMPTEUR_LANCEMENT, 0);

		// frequency must be non-zero, or the modulo throws ArithmeticException.
		int mod = cpt % mNote.getConf().getFrequency();
		boolean aVoter=APPrefUtils.readBoolean(APConst.PREFS_A_NOTE, false);
		int firstTime = mNote.getConf().getFirstTime();
		
		// Shown at the count firstTime, then at each later multiple of frequency: with firstTime 3
		// and frequency 5 it appears at 3, 5, 10, 15.
		if(!aVoter && ((mod==0 && cpt>firstTime) || cpt==firstTime)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					builder.setTitle(mNote.getConf().getTxtNote());
					// Not cancelable, so the dialog closes only through one of the three items.
					builder.setCancelable(false);
					builder.setItems(new CharSequence[] { mNote.getConf().getTxtBtnNoter(), mNote.getConf().getTxtBtnNoterPlusTard(),mNote.getConf().getTxtBtnNoterJamais()}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									APPrefUtils.writeBoolean(APConst.PREFS_A_NOTE, true);
									try {
										// The configured value is used as the store package id; if
										// no app handles the market URI, the web store page opens
										// instead.
										getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mNote.getConf().getUrlNote())));
									}
									catch (ActivityNotFoundException e){
										getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mNote.getConf().getUrlNote())));
									}
									break;
								// Choosing later leaves the flag false, so the dialog returns at
								// the next qualifying count.
								case 1:
									break;
								case 2:
									APPrefUtils.writeBoolean(APConst.PREFS_A_NOTE, true);

									break;
							}
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
		}else {
			// For example, count 7 with frequency 5 gives mod 2, so the next showing is 3 launches
			// later, at 10.
			if(cpt < firstTime)
				APLog.printAPLog(APNoteManager.class, "Rating module will launch in " + (firstTime-cpt) + " time(s)");
			else
				APLog.printAPLog(APNoteManager.class, "Rating module will launch in " + (mNote.getConf().getFrequency()-mod) + " time(s)");
		}
	}
}
