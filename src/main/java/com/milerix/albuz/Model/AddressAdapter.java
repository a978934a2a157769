/*
 * Binds each Address to an editable row_address row and wires three actions to the web-service
 * helpers in Address. Tapping the marker gets the device location through MyLocation and calls
 * saveAddressFromPosition. The delete button calls deleteTheAddress. The valid button builds a new
 * Address from the fields and calls saveAddressFromAddress only when road, city, country and
 * zipcode are all filled in. Every action uses nameAdapter as the address number and
 * parentFragment for messages and refresh. Results come back through the callbacks in Address,
 * which write the "Address"+number preference.
 */
package com.milerix.albuz.Model;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milerix.albuz.R;
import com.milerix.albuz.fragments.NotifConfigFragment;
import com.milerix.albuz.util.MyLocation;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Address> {
    /**
     * Sent as the address number by every action in every row, and appended to the default name,
     * so one adapter stands for one address slot: "2" writes preference key "Address2".
     */
    public final String nameAdapter;
    /**
     * Lets the anonymous listeners pass this adapter to saveAddressFromPosition, where a non-null
     * adapter chooses the refresh-and-toast path instead of sendLanguageToWS.
     */
    public final AddressAdapter myself;
    public final NotifConfigFragment parentFragment;


    /**
     * Caches the row's views; it is stored as the tag of both the row and the valid button, so the
     * click handler reads the fields of its own row.
     */
    public class AddressViewHolder {
        public EditText inputName;
        public EditText inputRoad;
        public EditText inputCity;
        public EditText inputCountry;
        public EditText inputZipcode;
        public TextView inputSaved;
        public ImageView markerView;
        public Button deleteButton;
        public Button validButton;

    }

    public AddressAdapter(Context context, List<Address> addresses, String nameAdapter, NotifConfigFragment parentFragment) {
        // Resource id 0 is passed because getView inflates row_address itself.
        super(context, 0, addresses);
        this.nameAdapter = nameAdapter;
        this.myself = this;
        this.parentFragment = parentFragment;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_address, parent, false);

        }
        // View lookup cache
        AddressViewHolder viewHolder = (AddressViewHolder) convertView.getTag();
        // A reused convertView already carries its holder from setTag below, so the findViewById
        // lookups run once per inflated row.
        if (viewHolder == null) {
            viewHolder = new AddressViewHolder();
            viewHolder.inputName = (EditText) convertView.findViewById(R.id.inputName);
            viewHolder.inputRoad = (EditText) convertView.findViewById(R.id.inputRoad);
            viewHolder.inputCountry = (EditText) convertView.findViewById(R.id.inputCountry);
            viewHolder.inputCity = (EditText) convertView.findViewById(R.id.inputCity);
            viewHolder.inputZipcode = (EditText) convertView.findViewById(R.id.inputZipcode);
            viewHolder.inputSaved = (TextView) convertView.findViewById(R.id.inputSaved);
            viewHolder.markerView = (ImageView) convertView.findViewById(R.id.marker_image);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.deleteButton);
            viewHolder.validButton = (Button) convertView.findViewById(R.id.validButton);
        }
        // Populate the data into the template view using the data object
        Address adresse = getItem(position);
        viewHolder.inputZipcode.setText(adresse.zipcode);
        viewHolder.inputSaved.setText(adresse.dateSaved);
        viewHolder.inputCity.setText(adresse.city);
        viewHolder.inputRoad.setText(adresse.road);
        viewHolder.inputName.setText(adresse.name);
        viewHolder.inputCountry.setText(adresse.country);
        // Name used when saving: the entered one, or a default one with the address number
        String name;
        // matches("") is true only for the empty string, so text of spaces is kept as the name;
        // with an empty field and nameAdapter "1" the name is the default label + " 1".
        if (!viewHolder.inputName.getText().toString().matches("")) {
            name = viewHolder.inputName.getText().toString();
        } else {
            name = parentFragment.getResources().getString(R.string.form_value_default) + " " + this.nameAdapter;
        }
        // Captured when the row is bound: the marker save uses it as the name, while the valid
        // handler builds adresse2.name from the field text at click time.
        final String finalName = name;
        viewHolder.validButton.setTag(viewHolder);

        convertView.setTag(viewHolder);
        viewHolder.markerView.setOnClickListener(new View.OnClickListener() {
            // The click on the map
            @Override
            public void onClick(View v) {
                MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                    @Override


                    public void gotLocation(Location location) {
                        // A null location ends the tap with no request and no message.
                        if (location != null) {
                            final double myLatitude = location.getLatitude();
                            final double myLongitude = location.getLongitude();
                            final String latitudeWS_string = String.valueOf(myLatitude);
                            final String longitudeWS_string = String.valueOf(myLongitude);
                            Address.saveAddressFromPosition(latitudeWS_string, longitudeWS_string, finalName, nameAdapter, myself, parentFragment);
                            // Runs right after the request is started; the saved address reaches
                            // the list through the callback in Address, which refreshes the
                            // fragment and notifies this adapter.
                            notifyDataSetChanged();
                            //Got the location!
                        }

                    }


                };
                MyLocation myLocation = new MyLocation();
                myLocation.getLocation(getContext(), locationResult);
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion is keyed by nameAdapter, not by the list position; on response the
                // stored address is replaced by an empty Address.
                Address.deleteTheAddress(nameAdapter, parentFragment);
            }
        });
        // The click on the button valid
        viewHolder.validButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address adresse2 = new Address();
                View row = (View) v.getParent();
                AddressViewHolder newViewHolder = (AddressViewHolder) v.getTag();
                // Any empty road, city, country or zipcode makes the save fail; the name is
                // optional. Empty fields keep the "" default of Address.
                boolean addressFull = true;
                if (!newViewHolder.inputName.getText().toString().matches("")) {
                    adresse2.name = newViewHolder.inputName.getText().toString();
                } else {
                    adresse2.name = parentFragment.getResources().getString(R.string.form_value_default) + " " + nameAdapter;
                }
                if (newViewHolder.inputRoad.getText().toString().matches("")) {
                    addressFull = false;
                } else {
                    adresse2.road = newViewHolder.inputRoad.getText().toString();

                }
                if (newViewHolder.inputCity.getText().toString().matches("")) {
                    addressFull = false;
                } else {
                    adresse2.city = newViewHolder.inputCity.getText().toString();
                }
                if (newViewHolder.inputCountry.getText().toString().matches("")) {
                    addressFull = false;
                } else {
                    adresse2.country = newViewHolder.inputCountry.getText().toString();
                }
                if (newViewHolder.inputZipcode.getText().toString().matches("")) {
                    addressFull = false;
                } else {
                    adresse2.zipcode = newViewHolder.inputZipcode.getText().toString();
                }
                if (addressFull) {
                    // On success, the road, city, zipcode and country returned by the server
                    // replace the entered values before the address is saved.
                    Address.saveAddressFromAddress(adresse2, nameAdapter, finalName, parentFragment);
                } else {
                    Toast.makeText(parentFragment.getContext(), parentFragment.getResources().getString(R.string.error_address), Toast.LENGTH_LONG).show();
                }
            }
        });
        return convertView;
    }
}
