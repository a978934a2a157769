/*
 * Looks up short user-facing texts by key and device language. Each TextKey has its own table from
 * language code to text. The tables are static but are filled only by the private constructor,
 * which runs once when getInstance first loads the holder class. getString picks the table for the
 * key, reads the language of the context's current locale and returns that entry, falling back to
 * the English one, and returns null when neither is present.
 */
package com.milerix.util;

import android.content.Context;

import java.util.HashMap;

public class APLangUtils {

    /**
     * Every constant needs a matching case in getString and a table filled in the constructor; a
     * constant without a case reaches the default branch and yields null.
     */
    public enum TextKey {
        CRASH,
        CLOSE,
        CANCEL,
        DOWNLOADING,
        OPEN_LINK,
        FEEDBACK_PERMISSION_DENIED,
        FEEDBACK_IMAGE_ADDED,
        FEEDBACK_IMPOSSIBLE_ADD,
        FEEDBACK_MUST_ADD_COM,
        FEEDBACK_CHOOSE_TYPE,
        FEEDBACK_SEND,
        FEEDBACK_NOT_SEND,
        FEEDBACK_NO_CONNEXION
    }

    /**
     * Fallback language code, used when the device language has no entry in a table.
     */
    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * Keys are language codes in the form Locale.getLanguage returns, such as fr or en.
     */
    private static final HashMap<String, String> TEXT_CRASH_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_CLOSE_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_CANCEL_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_OPEN_LINK_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_DOWNLOADING_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_FEEDBACK_PERMISSION_DENIED_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_FEEDBACK_IMAGE_ADDED_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_FEEDBACK_IMPOSSIBLE_ADD_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_FEEDBACK_MUST_ADD_COM_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_FEEDBACK_CHOOSE_TYPE_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_FEEDBACK_SEND_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_FEEDBACK_NOT_SEND_STRINGS = new HashMap<>();
    private static final HashMap<String, String> TEXT_FEEDBACK_NO_CONNEXION_STRINGS = new HashMap<>();

    /**
     * Fills the shared static tables. Because getString is an instance method reached through
     * getInstance, the tables are filled before any lookup.
     */
    private APLangUtils() {
        TEXT_CRASH_STRINGS.put("fr", "Votre application a rencontré un problème, et se fermera automatiquement dans quelques secondes.");
        TEXT_CRASH_STRINGS.put("en", "Your application has encountered a problem and will be closed automatically in few seconds.");
        TEXT_CRASH_STRINGS.put("de", "Ihre Anwendung hat ein Problem erkannt und werden in einigen Sekunden automatisch geschlossen.");
        TEXT_CRASH_STRINGS.put("es", "Su aplicación ha detectado un problema y será cerrado automáticamente en pocos segundos.");
        TEXT_CRASH_STRINGS.put("it", "L'applicazione ha riscontrato un problema e verrà chiuso automaticamente in pochi secondi.");

        TEXT_CLOSE_STRINGS.put("fr", "Fermer");
        TEXT_CLOSE_STRINGS.put("en", "Close");

        TEXT_CANCEL_STRINGS.put("fr", "Annuler");
        TEXT_CANCEL_STRINGS.put("en", "Cancel");

        TEXT_OPEN_LINK_STRINGS.put("fr", "Ouvrir le lien");
        TEXT_OPEN_LINK_STRINGS.put("en", "Open link");

        TEXT_DOWNLOADING_STRINGS.put("fr", "Téléchargement en cours...");
        TEXT_DOWNLOADING_STRINGS.put("en", "Download in progress...");

        // The feedback texts exist only in French, so for other languages the English fallback
        // finds nothing and getString returns null.
        TEXT_FEEDBACK_PERMISSION_DENIED_STRINGS.put("fr", "Permission dénié - Impossible d'accéder aux photos.");
        TEXT_FEEDBACK_IMAGE_ADDED_STRINGS.put("fr", "Image ajoutée.");
        TEXT_FEEDBACK_IMPOSSIBLE_ADD_STRINGS.put("fr", "Impossible d'ouvrir le fichier sélectionné.");
        TEXT_FEEDBACK_MUST_ADD_COM_STRINGS.put("fr", "Merci de renseigné un commentaire.");
        TEXT_FEEDBACK_CHOOSE_TYPE_STRINGS.put("fr", "Choisisez un objet de feedback");
        TEXT_FEEDBACK_SEND_STRINGS.put("fr", "Votre Feedback a été envoyé.");
        TEXT_FEEDBACK_NOT_SEND_STRINGS.put("fr", "Votre Feedback n'a pas pu être envoyé. Réessayer ultérieurement");
        TEXT_FEEDBACK_NO_CONNEXION_STRINGS.put("fr", "Un problème de réseau a été rencontré. Réessayer ultérieurement");

    }

    public static APLangUtils getInstance() {
        return LangHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initialises this class, and so builds INSTANCE, on the first
     * getInstance call, once and under the class-initialisation lock, with no explicit
     * synchronisation.
     */
    private static class LangHolder {
        private static final APLangUtils INSTANCE = new APLangUtils();
    }

    /**
     * A null key throws NullPointerException at the switch, since switching on an enum calls
     * ordinal.
     */
    public String getString(Context context, TextKey key) {
        HashMap<String, String> data = null;
        switch (key) {
            case CRASH:
                data = TEXT_CRASH_STRINGS;
                break;

            case CLOSE:
                data = TEXT_CLOSE_STRINGS;
                break;

            case OPEN_LINK:
                data = TEXT_OPEN_LINK_STRINGS;
                break;

            case CANCEL:
                data = TEXT_CANCEL_STRINGS;
                break;

            case DOWNLOADING:
                data = TEXT_DOWNLOADING_STRINGS;
                break;

            case FEEDBACK_PERMISSION_DENIED:
                data = TEXT_FEEDBACK_PERMISSION_DENIED_STRINGS;
                break;

            case FEEDBACK_IMAGE_ADDED:
                data = TEXT_FEEDBACK_IMAGE_ADDED_STRINGS;
                break;

            case FEEDBACK_IMPOSSIBLE_ADD:
                data = TEXT_FEEDBACK_IMPOSSIBLE_ADD_STRINGS;
                break;

            case FEEDBACK_MUST_ADD_COM:
                data = TEXT_FEEDBACK_MUST_ADD_COM_STRINGS;
                break;

            case FEEDBACK_CHOOSE_TYPE:
                data = TEXT_FEEDBACK_CHOOSE_TYPE_STRINGS;
                break;

            case FEEDBACK_SEND:
                data = TEXT_FEEDBACK_SEND_STRINGS;
                break;

            case FEEDBACK_NOT_SEND:
                data = TEXT_FEEDBACK_NOT_SEND_STRINGS;
                break;

            case FEEDBACK_NO_CONNEXION:
                data = TEXT_FEEDBACK_NO_CONNEXION_STRINGS;
                break;

            // Reached only by a constant with no case above; every current constant has one.
            default:
                return null;
        }

        // Uses only the language part of the configuration locale, so fr_CA and fr_FR both select
        // fr.
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();

        if (data.containsKey(currentLanguage)) {
            return data.get(currentLanguage);
        }

        // Worked example: with a German locale, CRASH has a de entry and returns it, while CLOSE
        // has none and returns Close.
        return data.get(DEFAULT_LANGUAGE);
    }
}
