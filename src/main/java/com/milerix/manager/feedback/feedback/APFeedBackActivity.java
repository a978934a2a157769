/*
 * Feedback form where the user picks a type, writes a comment, may give an email and can attach
 * gallery pictures, then posts all of it with the screen capture and collected log data. onCreate
 * wires the views and hands the bitmap list to APPictureViewAdapter, and setUpSpinner fills the
 * types from the server. The adapter's gallery tile leads through pickUpImages and the permission
 * callback to the picker, whose result is appended to the list. sendFeedBack validates the form,
 * builds a multipart POST and closes the activity.
 */
package com.milerix.manager.feedback.feedback;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milerix.R;
import com.milerix.manager.feedback.APFeedbackManager;
import com.milerix.manager.feedback.APFeedbackView;
import com.milerix.manager.feedback.home.APAPIData;
import com.milerix.manager.feedback.home.APPopUpWindowActivity;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSObjectRequest;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.util.APLangUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APFeedBackActivity extends APFeedbackView {

    /* BUTTON */
    private Button btnSend, btnArrowBack;
    private EditText editCommentaire, editEmail;

    private String strDefineEmailAdresse;
    private Spinner spinner;
    /* LISTE DES TYPES DE FEEDBACK */
    private List<String> listOfFeedbackTypes;

    private RecyclerView imageGallery;
    private APPictureViewAdapter pictureViewAdapter;

    // CONST
    private final int REQUEST_EXTERNAL_STORAGE = 200;
    private final int PICK_IMAGE = 300;

    /**
     * Static and shared with APPictureViewAdapter, which flips it when the screenshot tile is
     * tapped; it keeps its value when the form is opened again.
     */
    public static boolean sendScreenshotInFeedback = true;
    private ArrayList<Bitmap> listOfBitmap;
    /**
     * Holds only the last picture encoded in sendFeedBack.
     */
    private byte[] arrayImage = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        setWindow();

        btnSend = (Button) findViewById(R.id.btnSend);
        btnArrowBack = (Button) findViewById(R.id.buttonBack);

        editCommentaire = (EditText) findViewById(R.id.editCommentaire);
        editEmail = (EditText) findViewById(R.id.editEmail);

        spinner = (Spinner) findViewById(R.id.spinnerObject);

        imageGallery = (RecyclerView) findViewById(R.id.rclViewScreenImage);
        // This same list object is handed to the adapter. Pictures added here and pictures removed
        // by the adapter's delete button are therefore both seen by sendFeedBack through
        // getItemList.
        listOfBitmap = new ArrayList<>();
        pictureViewAdapter = new APPictureViewAdapter();
        pictureViewAdapter.setItemList(listOfBitmap);
        imageGallery.setAdapter(pictureViewAdapter);

        setUpSpinner();

        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // The email saved after an earlier send pre-fills the field; an empty stored value leaves
        // it blank.
        strDefineEmailAdresse = preferences.getString("Email", "");
        if (!strDefineEmailAdresse.isEmpty()) {
            editEmail.setText(strDefineEmailAdresse);
        }
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                sendFeedBack();
            }
        });
        btnArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Returns to the popup screen with no animation either way: the flag suppresses
                // the opening one, and overridePendingTransition(0, 0) after finish suppresses the
                // closing one.
                startActivity(new Intent(getApplicationContext(), APPopUpWindowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finish();
                overridePendingTransition(0, 0);
            }
        });
        pictureViewAdapter.setListener(new APPictureViewAdapter.OnChildClickListener() {
            @Override public void onChildClickListener(View holder, int position) {
                // The adapter passes fixed codes, not adapter positions. Code 0 comes from the
                // gallery tile; code 1 comes from the screenshot tile, which needs nothing here.
                switch (position) {
                    case 0:
                        pickUpImages();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setUpSpinner() {
        // Index 0 holds the placeholder that sendFeedBack treats as "no type chosen".
        listOfFeedbackTypes = new ArrayList<>();
        // PREMIER ITEM
        listOfFeedbackTypes.add(0, "Objet Feedback");
        // WS Récuperation TYPES
        APWSRequest request = new APWSObjectRequest<JSONArray>(APWSManager.HttpMethod.GET, "/feedback/types", JSONArray.class);
        OnAPWSCallListener<JSONArray> listener = new OnAPWSCallListener<JSONArray>() {
            // Runs when the answer arrives, after the adapter below has been set; it records the
            // HTTP code in APAPIData, then fills the list.
            @Override public void onResponse(APWSRequest request, JSONArray os) {
                // call API
                APAPIData.getInstance().countCallWS(request.getReponseHttpCode());
                if (os != null) {
                    try {
                        for (int i = 0; i < os.length(); i++) {
                            // Each label is inserted at the index given by its id, so every id
                            // must lie between 0 and the list's current size when it is reached.
                            // Ids 1, 2, 3 in that order land at positions 1 to 3 after the
                            // placeholder, while an id of 0 would push the placeholder down.
                            listOfFeedbackTypes.add(os.getJSONObject(i).getInt("id"), os.getJSONObject(i).getString("label"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The spinner, attached below before the answer came, shows the new types.
                    ((ArrayAdapter<?>) spinner.getAdapter()).notifyDataSetChanged();
                }
            }
        };
        request.setOnAPWSCallListener(listener);
        APWSManager.doRequest(request);

        //Création d'un adapter pour envoyé les données à mon Spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listOfFeedbackTypes);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * Sélectioné les images en stockage interne dans le téléphone
     */
    public void pickUpImages() {
        // With the read permission already granted, the picker opens directly; otherwise the
        // system request follows and onRequestPermissionsResult continues.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openExternalStorage();
        } else {
            // After an earlier refusal, a toast explains the denial before asking again.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_PERMISSION_DENIED));
            }
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Ouvrir le stockage interne afin de selectionné l'image
     */
    @Override public void onRequestPermissionsResult(int code, String[] permissions, int[] result) {
        if (code == REQUEST_EXTERNAL_STORAGE) {
            // An empty result array, as when the request is interrupted, counts as a refusal.
            if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                openExternalStorage();
            } else {
                showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_PERMISSION_DENIED));
            }
        } else {
            super.onRequestPermissionsResult(code, permissions, result);
        }
    }

    private void openExternalStorage() {
        Intent intent = new Intent();
        //Spécifie dans l'URI "image" le type d'image à rechercher
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser's result comes back to onActivityResult under PICK_IMAGE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    /**
     * Renvoie de me l'image au retour d'une intent
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                //data.getData returns the content URI for the selected Image
                try {
                    Uri selectedImage = data.getData();
                    //récupération de l'image
                    Bitmap bitmapImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    // The picture joins the list shared with the adapter, so it shows at its list
                    // index plus two, after the screenshot and gallery tiles.
                    listOfBitmap.add(bitmapImage);
                    // Setting the same list again makes the adapter redraw with the new item.
                    pictureViewAdapter.setItemList(listOfBitmap);
                    showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_IMAGE_ADDED));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_IMPOSSIBLE_ADD));
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_IMPOSSIBLE_ADD));
                }
            }
        }
    }

    /**
     * Envoie de mes informations du feeback via WS + LOG
     */
    private void sendFeedBack() {
        APWSRequest request = new APWSObjectRequest<JSONObject>(APWSManager.HttpMethod.POST, "/feedback", JSONObject.class);
        //vérification du spinner
        if (spinner.getSelectedItem() == spinner.getItemAtPosition(0)) {
            showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_CHOOSE_TYPE));
        } else {
            //vérification de mon commentaire
            String comment = editCommentaire.getText().toString();
            // Checks run in order, type first and then comment; the first missing one shows its
            // toast and nothing is sent.
            if (comment.isEmpty()) {
                showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_MUST_ADD_COM));
            } else {
                request.addPostParam("comment", comment);
                // The type is sent as its label text, not its id.
                request.addPostParam("type", spinner.getSelectedItem().toString());
                //envoie de l'image en plus si l'user à ajouter une image au préalable
                if(pictureViewAdapter.getItemList().size() > 0){
                    int i = 0;
                    for(Bitmap bitmapImage: pictureViewAdapter.getItemList()){
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        arrayImage = stream.toByteArray();
                        // Parametre : Clef fixe && timestamp(incrementè)
                        //             && compression
                        request.addFile("file", new SimpleDateFormat(i + " HH:mm:ss dd/MM/yyyy", Locale.FRANCE)
                                .format(new Date()), arrayImage);
                        i++;
                    }
                }
                // The screen capture goes last and as JPEG, unlike the PNG gallery pictures. It
                // relies on APFeedbackManager.bitmap having been filled by takeScreenshot
                // beforehand.
                if(sendScreenshotInFeedback){
                    String newDate = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.FRANCE).format(new Date());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    APFeedbackManager.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    request.addFile("file",newDate, baos.toByteArray());
                }
                // Attaches the data gathered in APAPIData as a JSON string under "data".
                String loadLog = APAPIData.getInstance().getJson().toString();
                request.addPostParam("data", loadLog);
                String email = editEmail.getText().toString();
                if (!email.isEmpty()) {
                    request.addPostParam("email", email);
                }
                // The stored email is overwritten whenever the field differs from it, including
                // when the field was cleared.
                if (!strDefineEmailAdresse.equals(email)) {
                    SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                    preferences.edit().putString("Email", email).apply();
                }
                OnAPWSCallListener<JSONObject> listener = new OnAPWSCallListener<JSONObject>() {
                    @Override public void onNoConnection(APWSRequest request, String message, long delay) {
                        showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_NO_CONNEXION));
                    }
                    @Override public void onError(APWSRequest request, int codeErr, String messErr) {
                        showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_NOT_SEND));
                        Log.i("TAGY", "Réponse : " + messErr);
                    }
                    @Override public void onResponse(APWSRequest request, JSONObject json) {
                        // Within this listener, only a successful answer is counted in APAPIData.
                        APAPIData.getInstance().countCallWS(request.getReponseHttpCode());
                        showToast(APLangUtils.getInstance().getString(getApplicationContext(), APLangUtils.TextKey.FEEDBACK_SEND));
                    }
                };
                request.setOnAPWSCallListener(listener);
                APWSManager.doRequest(request);
                // The form closes as soon as the request is handed to APWSManager; the listener's
                // toasts still report the outcome afterwards because they use the application
                // context.
                finish();
            }
        }
    }

    /**
     * Affiché de Toasts sur l'activité
     * @param s texte à afficher
     */
    public void showToast(final String s) {
        // Affichage sur le thread UI
        runOnUiThread(new Runnable() {
            // Posting to the UI thread lets callers on any thread show a toast.
            @Override public void run() {
                Toast.makeText(APFeedBackActivity.this.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }
}
