package com.milerix.manager.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.conf.bean.APComponentFeedbackNetwork;
import com.milerix.manager.feedback.home.APAPIData;
import com.milerix.manager.feedback.network.APNetworkData;
import com.milerix.manager.feedback.service.APFeedbackBubbleService;
import com.milerix.manager.log.APLog;

public class APFeedbackManager extends MileRixModuleManagerBase {
    /* Code requête pour le permission */
    public static int OVERLAY_PERMISSION_REQ_CODE_CHATHEAD = 400;
    /* objet Bitmap de l'écran */
    public static Bitmap bitmap;
    /* Indique si l'écran possède une superposition (foreground), voir méthode darkerScreenBackground */
    public static boolean backgroundIsDark = false;
    /* Objet regroupant le gestionnaire des capteur et le capteur */
    private static SensorManager mSensorManager;
    /* Capteur accélérometre, permet de détecer le mouvement du téléphone */
    private static Sensor mAccelerometer;
    /* Detecteur personnalisée , pour activité "Feedback" */
    private static APShakeDetector mShakeDetector;

    /**
     * The delay is in seconds, multiplied by 1000 for postDelayed: 3 becomes 3000 ms. This must
     * run on a thread with a Looper, since new Handler() binds to the current one.
     */
    public static final void start(final int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                APLog.printAPLog(APFeedbackManager.class, "STARTED AFTER DELAY (in seconds): "+delay);
                runManager();
            }
        }, (delay*1000));
    }

    private static void runManager(){
        APLog.printAPLog("FEEDBACK","Lauching Feedback module");
        shakeDetectorLaunch();
        // Bandwidth test on the configuration's file, every "frequence" seconds, feeding the kbps.
        final APComponentFeedbackNetwork network = getOnlineConfiguration().getComponents().getFeedback().getNetwork();
        if (network != null && network.getFileURL() != null) {
            APNetworkData.setmURL(network.getFileURL());
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long kbps = new APNetworkData().testOfBandwidth();
                            if (kbps >= 0) APAPIData.getInstance().addToDebit(kbps);
                        }
                    }).start();
                    if (network.getFrequence() != null && network.getFrequence() > 0)
                        handler.postDelayed(this, network.getFrequence() * 1000L);
                }
            });
        }
    }

    /**
     * Permission.
     */
    public static void requestPermission(int code) {
        // Opens the system screen where the user grants this package permission to draw over other
        // apps. The result comes back to the current activity with the given code.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        getActivity().startActivityForResult(intent, code);
    }

    /**
     * Détecteur de mouvement, lancement du module
     */
    public static void shakeDetectorLaunch() {
        // A new start replaces the detector of the one before.
        if (mShakeDetector != null) mSensorManager.unregisterListener(mShakeDetector);
        // Instanciation de l'objet general du capteur
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Capture du SENSOR : accéléromètre
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Instance du détécteur
        mShakeDetector = new APShakeDetector();
        // Enregistrement du détecteur au SensorManager
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        APLog.printAPLog("FEEDBACK","Shake detected");
        // Utilisation de l'overide de la fonction "onShake" ==> interface OnShakeListener
        mShakeDetector.setOnShakeListener(new APShakeDetector.OnShakeListener() {
            // Implementation de la fonction pour la redefir
            @Override
            public void onShake(int count) {
               // Lancement de la demande de permission de dessiner par-dessus ou lancement du module
               if(APUtils.canDrawOverlays(getContext())){
                   // Each shake either starts the bubble service or asks for the overlay
                   // permission again. A shake while permission is missing never starts the
                   // service directly.
                   startChatHead();
                }else{
                    requestPermission(OVERLAY_PERMISSION_REQ_CODE_CHATHEAD);
                }
            }
        });
    }

    /**
     * Créer une vue superposée via un Service
     */
    private static void startChatHead(){
        // Start a new chat head
        getContext().startService(new Intent(getContext(), APFeedbackBubbleService.class));
    }

    /**
     * Capturer l'écran
     */
    public static void takeScreenshot() {
        // rootView = par rapport aux enfant du decorView(layout principal) de la view(layout parent)
        View rootView = getActivity().getWindow().getDecorView().getRootView();
        /* contenu de la rootView qui possédent l'id de la vue contenant les élément d'une activité donnée
         permet de prendre en copie uniquement les élément de la classe id="content" */
        rootView = rootView.findViewById(android.R.id.content);
        // Autorise la capture via DrawingCache
        rootView.setDrawingCacheEnabled(true);
        // Mise en copie du DrawingCache
        bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        // Désactive la capture via DrawingCache
        rootView.setDrawingCacheEnabled(false);
    }

    /**
     * Assombrit ou rétablit l'écran via la superposition (foreground)
     */
    public static void darkerScreenBackground() {
        // View.getForeground exists only from API 23, so on older versions this method does
        // nothing and backgroundIsDark never changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View rootView = getActivity().getWindow().getDecorView().getRootView();
            // Le contenu contient l'id global pour iditentifier et recuperer par la classe
            rootView = rootView.findViewById(android.R.id.content);
            // With no foreground yet, a black one is set to dim with.
            if (rootView.getForeground() == null) {
                rootView.setForeground(new ColorDrawable(Color.BLACK));
            }
            if (!backgroundIsDark) {
                // Alpha runs from 0 to 255, so 220 leaves the content about 14% visible.
                rootView.getForeground().setAlpha(220); // dim
                backgroundIsDark = true;
            } else {
                rootView.getForeground().setAlpha(0); // restore
                backgroundIsDark = false;
            }
        }
    }

}
