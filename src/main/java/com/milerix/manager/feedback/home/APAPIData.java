/*
 * Collects network statistics in one shared instance: web-service call counts split by HTTP
 * status, response times with a running minimum and maximum, download times and download speeds.
 * Callers feed values in through the add, count and set methods. The getters work out averages and
 * extremes from the stored lists on every call. getJson gathers every figure into the inner
 * DataFormat, which appends units and turns the figures into a JSONObject.
 */
package com.milerix.manager.feedback.home;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class APAPIData {
        /**
         * Created lazily by getInstance. The public constructor can still make separate instances
         * that share nothing with this one.
         */
        private static APAPIData instance;
        public int debitMoyen;
        public int countCallWSFail;
        public int countCallWSSucceeded;
        /**
         * -1 means no response time has been recorded yet. setTimeResponseWS checks both fields
         * for this value before its first update.
         */
        public long minTimeWS;
        public long maxTimeWS;
        public int averageTimeWS;
        /**
         * Raw samples kept for the life of the instance. No method here removes entries, so the
         * averages cover every value ever added.
         */
        public List<Long> listTimeWS;
        public List<Long> listTimeDownload;
        public List<Long> listDebit;


    public APAPIData(){
        debitMoyen=0;
        countCallWSFail = 0;
        countCallWSSucceeded = 0;
        minTimeWS = -1;
        maxTimeWS = -1;
        averageTimeWS = -1;
        listTimeWS = new ArrayList<>();
        listTimeDownload = new ArrayList<>();
        listDebit = new ArrayList<>();
    }

    /**
     * The first call creates the instance and every later call returns it, so all callers share
     * the same counters and lists.
     */
    public static APAPIData getInstance() {
        if (instance == null) instance = new APAPIData();
        return instance;
    }

    public void addToDebit(long value){
        listDebit.add(value);
    }


    public void countCallWS(int statusCode){
        // Any status below 400 counts as a success, so 200 and 304 are successes while 404 and 500
        // are failures.
        if(statusCode < 400){
            countCallWSSucceeded = countCallWSSucceeded + 1;
        }
        else{
            countCallWSFail = countCallWSFail + 1;
        }
    }

    public void addDownloadTime(long value){
        listTimeDownload.add(value);
    }

    /**
     * Has the same effect as countCallWS with a status of 400 or more.
     */
    public void increaseAppelApiEchec() {
        countCallWSFail = countCallWSFail + 1;
    }

    public void setTimeResponseWS(long timeResponseWS) {
       // Zero is ignored, so it neither sets a bound nor enters the average.
       if(timeResponseWS != 0){
           if((minTimeWS== -1) && (maxTimeWS == -1)) {
               minTimeWS = timeResponseWS;
               maxTimeWS = timeResponseWS;
           }
           else{
               // The first value sets both bounds, so each later value needs only one of the two
               // checks. For 120, 80 and 200 the bounds go 120/120, then 80/120, then 80/200.
               if(timeResponseWS < minTimeWS){
                   minTimeWS = timeResponseWS;
               }
               else{
                   if(timeResponseWS > maxTimeWS){
                       maxTimeWS = timeResponseWS;
                   }
               }
           }

           // Every nonzero value is kept, including values between the bounds, so
           // getAverageTimeApiResponse can use it.
           listTimeWS.add(timeResponseWS);
        }
    }

    /**
     * Sums the speed samples and divides by their count with integer division, caching the result
     * in debitMoyen. For example, 100 and 151 give 251/2 = 125. An empty list returns 0 and leaves
     * debitMoyen unchanged.
     */
    public int getAverageDownloadSpeed(){
        int temp = 0;
        for(long time : listDebit){
            temp = (int) (temp + time);
        }
        if(listDebit.size()>0){
            debitMoyen = temp/listDebit.size();
            return debitMoyen;
        }
        else{
            return 0;
        }
    }

    public int getApiCall(){
        return countCallWSSucceeded+countCallWSFail;
    }

    public int getFailApiCall(){
        return countCallWSFail;
    }

    public int getSuccesApiCall(){
        return countCallWSSucceeded;
    }

    /**
     * Returns -1 until setTimeResponseWS has recorded a nonzero time.
     */
    public int getShortestTimeApiResponse(){
        return (int) minTimeWS;
    }

    /**
     * Uses the same integer averaging as getAverageDownloadSpeed, over response times, and stores
     * the result in averageTimeWS. Returns 0 when nothing has been recorded.
     */
    public int getAverageTimeApiResponse() {
        int temp = 0;
        for(long time : listTimeWS){
            temp = (int) (temp + time);
        }
        if(listTimeWS.size()>0){
            averageTimeWS = temp/listTimeWS.size();
            return averageTimeWS;
        }
        else{
            return 0;
        }

    }

    /**
     * Returns -1 until setTimeResponseWS has recorded a nonzero time.
     */
    public int getLongestTimeApiResponse(){
        return (int) maxTimeWS;
    }

    public Long getLongestDownloadTime(){
        // Starts at 0, so an empty list returns 0.
        Long maxTime = 0L;

        for(Long time : listTimeDownload){
            if(time > maxTime){
                maxTime = time;
            }
        }

        return maxTime;
    }
    public Long getShortestDownloadTime(){
        // This starting value is returned unchanged when no download time has been added, or when
        // every time is at least this large.
        Long minTime = 100000000L;

        for(Long time : listTimeDownload){
            if(time < minTime){
                minTime = time;
            }
        }

        return minTime;
    }
    /**
     * Averages with a long sum, truncating toward zero: 30, 40 and 45 give 115/3 = 38. Returns 0
     * for an empty list.
     */
    private long getAverageDownloadTime(){
        long temp = 0L;
        for(long time : listTimeDownload){
            temp = temp + time;
        }
            if(listTimeDownload.size()>0){
                return temp/listTimeDownload.size();
            }
            else{
                return 0;
            }
    }

    public Long getMaxDownloadSpeed(){
        Long maxSpeed = 0L;
        for(Long speed: listDebit){
            if(speed > maxSpeed){
                maxSpeed = speed;
            }
        }

        return maxSpeed;
    }
    public Long getMinDownloadSpeed(){
        // As in getShortestDownloadTime, the starting value comes back when the list is empty.
        Long minSpeed = 100000000L;
        for(Long speed: listDebit){
            if(speed< minSpeed){
                minSpeed = speed;
            }
        }

        return minSpeed;
    }

    /**
     * The response-time bounds are read straight from the fields, so they appear as -1 before any
     * time is recorded. The other figures come from the getters and are recomputed here, which
     * also refreshes debitMoyen and averageTimeWS.
     */
    public JSONObject getJson(){
        DataFormat dataFormat = new DataFormat(
                String.valueOf(this.getAverageTimeApiResponse()),
                String.valueOf(this.getAverageDownloadTime()),
                String.valueOf(this.getAverageDownloadSpeed()),
                this.getFailApiCall(),
                String.valueOf(this.maxTimeWS),
                String.valueOf(this.getLongestDownloadTime()),
                String.valueOf(this.getMaxDownloadSpeed()),
                String.valueOf(this.getMinDownloadSpeed()),
                String.valueOf(this.minTimeWS),
                String.valueOf(this.getShortestDownloadTime()),
                this.getSuccesApiCall(),
                this.getApiCall());
                Log.i("DEV2",dataFormat.toString());
            return dataFormat.toJson();
    }

    /**
     * A non-static inner class, so it can only be created through an APAPIData instance. Each
     * field holds one figure already formatted for the JSON output.
     */
    public class DataFormat {
        String average_api_response;
        String average_dowload_time;
        String average_download_speed;
        int failed_api_calls;
        String longest_api_response;
        String longest_download_time;
        String maximum_download_speed;
        String minimum_download_speed;
        String shortest_api_response;
        String shortest_download_time;
        int success_api_calls;
        int total_api_calls;

        public DataFormat(String average_api_response, String average_dowload_time,
                          String average_download_speed, int failed_api_calls,
                          String longest_api_response, String longest_download_time,
                          String maximum_download_speed, String minimum_download_speed,
                          String shortest_api_response, String shortest_download_time,
                          int success_api_calls, int total_api_calls) {
            // Time figures get " ms" and speed figures get " ko/s", while counts stay integers. An
            // average response time of 125 becomes "125 ms".
            this.average_api_response = average_api_response + " ms";
            this.average_dowload_time = average_dowload_time + " ms";
            this.average_download_speed = average_download_speed + " ko/s";
            this.failed_api_calls = failed_api_calls;
            this.longest_api_response = longest_api_response + " ms";
            this.longest_download_time = longest_download_time + " ms";
            this.maximum_download_speed = maximum_download_speed + " ko/s";
            this.minimum_download_speed = minimum_download_speed + " ko/s";
            this.shortest_api_response = shortest_api_response + " ms";
            this.shortest_download_time = shortest_download_time + " ms";
            this.success_api_calls = success_api_calls;
            this.total_api_calls = total_api_calls;

        }

        /**
         * Keys repeat the field names letter for letter, so anything reading this JSON depends on
         * those exact names.
         */
        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("average_api_response", average_api_response);
                obj.put("average_dowload_time", average_dowload_time);
                obj.put("average_download_speed", average_download_speed);
                obj.put("failed_api_calls", failed_api_calls);
                obj.put("longest_api_response", longest_api_response);
                obj.put("longest_download_time", longest_download_time);
                obj.put("maximum_download_speed", maximum_download_speed);
                obj.put("minimum_download_speed", minimum_download_speed);
                obj.put("shortest_api_response", shortest_api_response);
                obj.put("shortest_download_time", shortest_download_time);
                obj.put("success_api_calls", success_api_calls);
                obj.put("total_api_calls", total_api_calls);

            } catch (JSONException e) {
                // A JSONException is only printed. The object is still returned, holding whatever
                // keys were added before the failure.
                e.printStackTrace();
            }
            return obj;
        }
    }
}
