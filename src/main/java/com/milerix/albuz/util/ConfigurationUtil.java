/*
 * Decides whether a nozzle record passes the user's angle, treatment and type filters, which are
 * read as integer preferences. Any filter preference that was never stored defaults to 3, and 3
 * lets every record through that filter.
 */
package com.milerix.albuz.util;

import android.content.Context;
import android.util.Log;

import com.milerix.albuz.data.buse.BuseBean;

public class ConfigurationUtil {
	
	/**
	 * The caller can turn off parts of the test: useAngle false passes the angle test without
	 * checking it, and ignoreTraitement true does the same for treatment.
	 */
	public static boolean checkWithConfiguration(Context ctx,BuseBean buseVo, boolean useAngle, boolean ignoreTraitement) {
		boolean checkAngle  = false;
		boolean checkTraitement  = false;
		
		int angleConfigPref = PreferencesUtil.readInteger("PREF_CONF_ANGLE", 3);
		int traitementConfigPref =  PreferencesUtil.readInteger("PREF_CONF_TREATMENT", 3);
		int typeConfigPref =  PreferencesUtil.readInteger("PREF_CONF_TYPE", 3);
		
		if(useAngle == true){
			checkAngle  = checkAngle(buseVo, angleConfigPref);
		}else{
			checkAngle  = true;
		}
		
		if(ignoreTraitement == true){
			checkTraitement = true;
		}else{
			checkTraitement = checkTreatment(buseVo, traitementConfigPref);
		}
		
		// The type is only checked when angle and treatment already match
		return (checkAngle && checkTraitement && checkType(buseVo, typeConfigPref));
		
	}
	
	/**
	 * A preference of 0 rejects every record. A record treatment of 0 or 3 matches any nonzero
	 * preference, and a preference of 3 matches any treatment. For example, preference 1 with
	 * treatment 2 fails, while preference 1 with treatment 3 passes.
	 */
	private static boolean checkTreatment(BuseBean buseVo, int traitementConfigPref) {
		boolean checkTraitement = false;
		int treatment = buseVo.getTreatment();
		if(traitementConfigPref != 0){
			if(treatment == 0 || treatment == traitementConfigPref){
				checkTraitement = true;
			} else if(traitementConfigPref == 3 || treatment == 3) {
				checkTraitement = true;
			}
		}
		return checkTraitement;
	}

	/**
	 * Preference 1 requires a minimum angle of exactly 80. Preference 2 accepts a maximum angle of
	 * 110 or 2. Preference 3 accepts all records, and any other value rejects all of them.
	 */
	private static boolean checkAngle(BuseBean buseVo, int angleConfigPref) {
		Log.d("angle", "angle = " +  buseVo.getAnlgeMin());
		boolean result = false; 
		switch (angleConfigPref) {
		case 1:
			if(buseVo.getAnlgeMin()== 80) result = true;
				break ;
		case 2: 
			if(buseVo.getAngleMax()==110 || buseVo.getAngleMax()==2) result = true;
				break ;
		case 3:
				result = true;
				break ;
		}
		return result;
	}
	
	
	/**
	 * Preference 0 rejects every record. Preference 1 keeps derived codes of 3 or more, preference
	 * 2 keeps codes below 3, and any other value keeps all records. For example, derived code 3
	 * passes under preference 1 but fails under preference 2.
	 */
	private static boolean checkType(BuseBean buseVo, int typeConfigPref) {
		boolean checkType = false;
		switch (typeConfigPref) {
		case 0:
				break ;
		case 1:
			if(buseVo.getDerivedCode()>=3) checkType = true;
				break ;
		case 2:
			if(buseVo.getDerivedCode()<3) checkType = true;
				break ;
			default:
				checkType = true;
		}
		return checkType;
	}
	


}
