/*
 * Serializable poll bean holding an id, a question text and an ordered map from answer id to
 * answer text. The JSON constructor reads id_sondage as a string parsed to an int and reads the
 * question from data. It reads response as a string that itself holds a JSON array of answers;
 * each answer's id_sondage_answer and data become one map entry, and every entry is then logged.
 */
package com.milerix.manager.sondage.bean;

import android.util.Log;

import com.milerix.manager.log.APLog;
import com.milerix.manager.sondage.APPollManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class APSondage implements Serializable {

    private static final long serialVersionUID = 1579185396101980165L;
    private int id_sondage;
    private String question;
    private LinkedHashMap<Integer, String> mapRep = new LinkedHashMap<Integer, String>();

    public APSondage(JSONObject item) {

        // On any error the fields set so far are kept: a failure among the answers leaves the map
        // partial or empty, and an empty map makes the poll manager skip the dialog.
        try {

            this.id_sondage = Integer.parseInt(item.getString("id_sondage"));

            this.question = item.getString("data");

            JSONArray jsonArr = new JSONArray(item.getString("response"));

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject rep = (JSONObject) jsonArr.get(i);

                // A repeated answer id replaces the earlier text but keeps its first position, as
                // LinkedHashMap does on re-insert.
                this.mapRep.put(Integer.valueOf(rep.getString("id_sondage_answer")), rep.getString("data"));
            }

            Iterator it = mapRep.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                Log.wtf("POLL", "Item : " + pairs.getValue());
                Log.wtf("POLL", "Key : " + pairs.getKey());
            }
        } catch (Exception e) {
            APLog.printError(APPollManager.class, e);
        }

    }

    public APSondage(int id_sondage, String question, LinkedHashMap<Integer, String> mapRep) {
        this.id_sondage = id_sondage;
        this.question = question;
        // Keeps the caller's map rather than a copy, so later changes the caller makes to it show
        // up here.
        this.mapRep = mapRep;
    }

    public int getId_sondage() {
        return id_sondage;
    }

    public void setId_sondage(int id_sondage) {
        this.id_sondage = id_sondage;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public LinkedHashMap<Integer, String> getMapRep() {
        return mapRep;
    }

    public void setMapRep(LinkedHashMap<Integer, String> mapRep) {
        this.mapRep = mapRep;
    }

}
