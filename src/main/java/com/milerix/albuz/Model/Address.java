package com.milerix.albuz.Model;

import android.widget.Toast;

import com.milerix.albuz.R;
import com.milerix.albuz.fragments.BaseFragment;
import com.milerix.albuz.fragments.NotifConfigFragment;
import com.milerix.albuz.util.PreferencesUtil;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain data holder for one saved address. Instances are serialized with Gson and stored in
 * preferences under "Address" plus the address number, for example "Address1". Every field starts
 * as an empty string, so a fresh instance serializes to an empty slot.
 */
public class Address {

    public String road = "";
    public String zipcode = "";
    public String city = "";
    public String country = "";
    public String dateSaved = "";
    public String name = "";

    @Override
    public String toString() {
        // Fields are joined by single spaces with no other separators. Empty fields still leave
        // their space, so an all-empty address gives three spaces.
        return this.road + " " + this.zipcode + " " + this.city + " " + this.country;
    }

    /**
     * Save position on first launch::: to access later the localisation of the users with their
     * first position.
     *
     * @param latitudeWS      the latitude ws :: Latitude pick up with the GPS
     * @param longitudeWS     the longitude ws  : Longitude pick up with the GPS
     * @param parentFragments the parent fragment, used to read the default address name
     */
    public static void savePositionOnFirstLaunch(final String latitudeWS, final String longitudeWS, final BaseFragment parentFragments) {
        // Same endpoint as saveAddressFromPosition, but the address number is fixed to "1", so the
        // first-launch position always fills slot 1.
        final APWSStringRequest wsRequest = new APWSStringRequest(APWSManager.HttpMethod.POST, "/notifications/address");
        wsRequest.addPostParam("lat", String.valueOf(latitudeWS));
        wsRequest.addPostParam("lng", String.valueOf(longitudeWS));
        wsRequest.addPostParam("address_number", "1");
        wsRequest.setOnAPWSCallListener(new OnAPWSCallListener() {
            @Override
            public void onResponse(final APWSRequest request, final Object o) {
                final String respString = o.toString();
                try {
                    final JSONObject responseWS = new JSONObject(respString);
                    final Address adresse = new Address();
                    // The default name is the localized default label followed by " 1", matching
                    // the fixed slot number.
                    adresse.name = parentFragments.getResources().getString(R.string.form_value_default) + " 1";
                    adresse.road = responseWS.getString("rue");
                    adresse.zipcode = responseWS.getString("cp");
                    adresse.country = responseWS.getString("pays");
                    adresse.city = responseWS.getString("ville");
                    final Calendar mycal = Calendar.getInstance();
                    // Day, month and two-digit year, using the device's default time zone. The
                    // same pattern is used in every save path, so dateSaved values stay comparable
                    // as text.
                    final SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yy");
                    adresse.dateSaved = formatDate.format(mycal.getTime());
                    // Gson writes all public fields, including name and dateSaved, so the stored
                    // JSON reads back into this class.
                    final String myJson = new Gson().toJson(adresse);

                    // Overwrites whatever slot 1 held before.
                    PreferencesUtil.writeString("Address1", myJson);
                    // The language is sent only after the address is stored. A JSONException, such
                    // as a missing "rue" key, skips both the write and this call.
                    sendLanguageToWS();
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        APWSManager.doRequest(wsRequest);
    }
    /**
     * Delete all the address :: Calls the purge web service.
     *  @param parentFragments the fragments which triggers the action delete all.
     */
    public static void resetAllAddress(final BaseFragment parentFragments){
        // The response content is not used, and local preferences are left untouched here.
        final APWSStringRequest deleteAllAddressWsRequest = new APWSStringRequest(APWSManager.HttpMethod.GET, "/purge");
        deleteAllAddressWsRequest.setOnAPWSCallListener(new OnAPWSCallListener() {
            @Override
            public void onResponse(final APWSRequest request, final Object o) {
                o.toString();
            }
        });
        APWSManager.doRequest(deleteAllAddressWsRequest);
    }

    /**
     * Save address from position::: Once you get the latitude and longitude call the web service to
     * get the addresse linked.
     *
     * @param latitudeWS         the latitude ws :: Latitude from the GPS
     * @param longitudeWS        the longitude ws :: Longitude from the GPS
     * @param name               I.E : Wine Factory
     * @param position           I.E address number 1
     * @param myAdapter          the adapter linked to the listView
     * @param NotifConfigFragmentParent   the configuration of the notifications
     */
    public static void saveAddressFromPosition(final String latitudeWS, final String longitudeWS, final String name, final String position, final AddressAdapter myAdapter, final NotifConfigFragment NotifConfigFragmentParent) {
        // The response is expected to carry "lat" and "lng". Those returned values, not the GPS
        // values sent, feed the reverse lookup below.
        final APWSStringRequest wsRequest = new APWSStringRequest(APWSManager.HttpMethod.POST, "/notifications/address");
        wsRequest.addPostParam("lat", String.valueOf(latitudeWS));
        wsRequest.addPostParam("lng", String.valueOf(longitudeWS));
        wsRequest.addPostParam("address_number", position);
        wsRequest.setOnAPWSCallListener(new OnAPWSCallListener() {
            @Override
            public void onResponse(final APWSRequest request, final Object o) {
                final String respString = o.toString();
                try {
                    final JSONObject responseWS = new JSONObject(respString);
                    final String latitude = responseWS.getString("lat");
                    final String longitude = responseWS.getString("lng");
                    // The name, slot and adapter are passed on, so the reverse lookup writes the
                    // same slot and refreshes the same list.
                    getAddressFromLatLngAndSaved(latitude, longitude, name, position, myAdapter,NotifConfigFragmentParent);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        APWSManager.doRequest(wsRequest);
    }

    /**
     * Delete the address number
     *  @param position the address number
     * @param NotifConfigFragmentParent the notif config fragments if i can call to refresh the address
     */
    public static void deleteTheAddress(final String position, final NotifConfigFragment NotifConfigFragmentParent) {
        // The slot number travels as a post parameter of the DELETE request.
        final APWSStringRequest wsRequest = new APWSStringRequest(APWSManager.HttpMethod.DELETE, "/notifications/address");
        wsRequest.addPostParam("address_number", position);
        wsRequest.setOnAPWSCallListener(new OnAPWSCallListener() {
            @Override
            public void onResponse(final APWSRequest request, final Object o) {
                // A fresh Address holds only empty strings, so the slot is overwritten with an
                // empty record rather than removed from preferences. This runs on any response,
                // without reading its content.
                final Address adresse = new Address();
                final String myJson;
                myJson = new Gson().toJson(adresse);
                PreferencesUtil.writeString("Address" + position, myJson);
                // Storage is updated even when there is no fragment to refresh.
                if(NotifConfigFragmentParent != null){
                    NotifConfigFragmentParent.refreshList();
                    Toast.makeText(NotifConfigFragmentParent.getContext(),NotifConfigFragmentParent.getResources().getString(R.string.feedback_delete),Toast.LENGTH_SHORT).show();
                }
            }
        });
        APWSManager.doRequest(wsRequest);
    }
    /**
     * Save address from address::: Once you get the address by the form call the web service to
     * get the latitude and longitude linked. Save it in the preferences if there is not an error : address exists.
     *
     * @param adresse the adresse from the address form
     * @param position I.E address number 1
     * @param name I.E : Wine Factory
     * @param NotifConfigFragmentParent  the configuration of the notifications
     *
     */
    public static void saveAddressFromAddress(final Address adresse, final String position, final String name, final NotifConfigFragment NotifConfigFragmentParent){
        // Sends the typed address fields so the server can resolve them to coordinates.
        final APWSStringRequest wsRequest = new APWSStringRequest(APWSManager.HttpMethod.POST, "/notifications/address");
        wsRequest.addPostParam("address_number", position);
        wsRequest.addPostParam("rue", adresse.road);
        wsRequest.addPostParam("cp", adresse.zipcode);
        wsRequest.addPostParam("ville", adresse.city);
        wsRequest.addPostParam("pays", adresse.country);
        wsRequest.setOnAPWSCallListener(new OnAPWSCallListener() {
            @Override
            public void doBefore(final APWSRequest request) {

                super.doBefore(request);
            }

            @Override
            public void onResponse(final APWSRequest request, final Object o) {
                final String respString = o.toString();
                try {
                    final JSONObject responseWS = new JSONObject(respString);
                    final String latitude = responseWS.getString("lat");
                    final String longitude = responseWS.getString("lng");

                    // A "lat" read as the text "null" marks an address the server could not
                    // locate. A JSON null value also reads as that text through getString.
                    if (!latitude.equals("null") && longitude != null) {
                        final Calendar mycal = Calendar.getInstance();
                        final SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yy");
                        final String dateSaved = formatDate.format(mycal.getTime());
                        adresse.dateSaved = dateSaved;
                        // The stored fields are replaced by the server's returned values, not the
                        // typed ones.
                        adresse.city = responseWS.getString("ville");
                        adresse.road = responseWS.getString("rue");
                        adresse.zipcode = responseWS.getString("cp");
                        adresse.country = responseWS.getString("pays");

                        final String myJson = new Gson().toJson(adresse);
                        // Written only on the found branch, so a failed lookup keeps the slot's
                        // previous content.
                        PreferencesUtil.writeString("Address" + position, myJson);
                        if(NotifConfigFragmentParent != null) {
                            Toast.makeText(NotifConfigFragmentParent.getContext(), NotifConfigFragmentParent.getResources().getString(R.string.valid_address), Toast.LENGTH_SHORT).show();
                            NotifConfigFragmentParent.refreshList();
                        }
                    }else if(NotifConfigFragmentParent != null){
                        Toast.makeText(NotifConfigFragmentParent.getContext(), NotifConfigFragmentParent.getResources().getString(R.string.error_exist_address), Toast.LENGTH_SHORT).show();
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        APWSManager.doRequest(wsRequest);
    }

    /**
     * Get address from LatLng and save the data returned in the preferences.
     *
     * @param latitudeWS         latitude of the address
     * @param longitudeWS        longitude of the address
     * @param name               Name of the address
     * @param position           address number position
     * @param adapter            adapter of the listView
     * @param NotifConfigFragmentParent Notification Configuration parent of this one
     */
    public static void getAddressFromLatLngAndSaved(String latitudeWS, String longitudeWS, final String name, final String position, final AddressAdapter adapter, final NotifConfigFragment NotifConfigFragmentParent) {
        // Reverse lookup. The coordinates go in the query string, and the response is read for
        // "rue", "cp", "pays" and "ville".
        final APWSStringRequest wsRequest = new APWSStringRequest(APWSManager.HttpMethod.GET, "/notifications/address");
        wsRequest.addGetParam("lat", latitudeWS);
        wsRequest.addGetParam("lng", longitudeWS);
        wsRequest.setOnAPWSCallListener(new OnAPWSCallListener() {
            @Override
            public void onResponse(final APWSRequest request, final Object o) {
                final String respString = o.toString();
                try {
                    final JSONObject responseWS = new JSONObject(respString);
                    final Address adresse = new Address();
                    adresse.name = name;
                    adresse.road = responseWS.getString("rue");
                    adresse.zipcode = responseWS.getString("cp");
                    adresse.country = responseWS.getString("pays");
                    adresse.city = responseWS.getString("ville");
                    final Calendar mycal = Calendar.getInstance();
                    final SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yy");
                    adresse.dateSaved = formatDate.format(mycal.getTime());

                    final String myJson;
                    myJson = new Gson().toJson(adresse);
                    PreferencesUtil.writeString("Address" + position, myJson);
                    // With an adapter, the list is refreshed and the save confirmed. With no
                    // adapter, no UI is touched and the flow continues with language registration.
                    if (adapter != null) {
                        NotifConfigFragmentParent.refreshList();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(NotifConfigFragmentParent.getContext(), NotifConfigFragmentParent.getResources().getString(R.string.valid_address), Toast.LENGTH_SHORT).show();
                    } else {
                        sendLanguageToWS();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        APWSManager.doRequest(wsRequest);
    }

    /**
     * Send language to web service, then activate the auto and promo notifications.
     */
    public static void sendLanguageToWS(){
        // Falls back to "fr" when no language preference has been stored.
        final APWSStringRequest wsRequest = new APWSStringRequest(APWSManager.HttpMethod.POST, "/notifications/lang");
        wsRequest.addPostParam("lang", PreferencesUtil.readString("PREF_CONF_LANGAGE", "fr"));
        wsRequest.setOnAPWSCallListener(new OnAPWSCallListener() {
                                            @Override
                                            public void onResponse(APWSRequest request, Object o) {
                                                // Once the language call answers, auto and promo
                                                // notifications are switched on. The local flags are
                                                // set to true without waiting for this second
                                                // request's response.
                                                APWSStringRequest wsRequestState = new APWSStringRequest(APWSManager.HttpMethod.POST, "/notifications");
                                                wsRequestState.addPostParam("auto", 1);
                                                wsRequestState.addPostParam("promo", 1);
                                                APWSManager.doRequest(wsRequestState);
                                                PreferencesUtil.writeBoolean("check_promo", true);
                                                PreferencesUtil.writeBoolean("check_auto", true);
                                                PreferencesUtil.readString("PREF_CONF_LANGAGE", "fr");
                                            }
                                        }
        );
        APWSManager.doRequest(wsRequest);
    }

    /**
     * Send to ws : notification activated or no ...
     *
     * @param type   the type of the notification
     * @param active the active
     */
    public static void sendNotificationStateToWS(final String type, final boolean active){
        // Switches one notification type on or off, with active sent as "1" or "0".
        final APWSStringRequest wsRequestState = new APWSStringRequest(APWSManager.HttpMethod.POST, "/notifications");
        wsRequestState.addPostParam("type", type);
        if (active == true) {
            wsRequestState.addPostParam("active", "1");
        } else {
            wsRequestState.addPostParam("active", "0");
        }
        wsRequestState.setOnAPWSCallListener(new OnAPWSCallListener() {
            @Override
            public void onResponse(APWSRequest request, Object o) {
                // The local flag changes only after a response, and only for "promo" and "auto".
                // Other types are sent but not mirrored locally.
                switch (type) {
                    case "promo":
                        PreferencesUtil.writeBoolean("check_promo", active);
                        break;
                    case "auto":
                        PreferencesUtil.writeBoolean("check_auto", active);
                        break;
                }
            }
        }

        );

        APWSManager.doRequest(wsRequestState);

    }

}
