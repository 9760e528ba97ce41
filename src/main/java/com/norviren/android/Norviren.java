/*
 * Sets up one process-wide SDK instance from the Application context and sends most of its work to
 * MeasurementService through explicit Intents. Building the instance saves messaging topics and
 * the given options into NorvirenProperties, sets up the HTTP client, starts the service, then
 * handles first-launch listeners and deferred install tracking. Later calls manage Firebase
 * Messaging topics mirrored in the stored topic set, forward referrer and sync requests to the
 * service, and load interstitial ads whose unit ids are stored per placement name. Action names,
 * extra keys and messages come from a string table filled at class load, and getInstance returns
 * null until initialize runs.
 */
package com.norviren.android;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norviren.android.http.MHttpClient;
import com.norviren.android.service.MeasurementService;
import com.norviren.android.task.TaskFactory;
import com.norviren.android.utils.AppUtils;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

public final class Norviren {
    public static final String sdkName;
    /**
     * Filled once by the static block with 21 entries; methods read them by index as Intent
     * actions, extra keys, exception messages and toast text.
     */
    private static final String[] strings;
    /**
     * Target of every explicit Intent built here, so each request reaches the same service.
     */
    private final Class serviceClass = MeasurementService.class;
    private static Norviren instance;
    /**
     * Starts false from the static block and is replaced by initLogging during construction, so it
     * can be read without an instance.
     */
    public static Boolean loggingEnabled;
    public static String endpointHost, endpointPath;

    public static String configUrl, eventUrl;

    private Context context;
    private NorvirenOptions options;
    private NorvirenProperties properties;

    /**
     * Order matters: topics and the logging flag are saved before applyOptions can throw on an
     * empty dev key, while the HTTP client, the service start and first-launch handling run only
     * after the options pass that check.
     */
    private Norviren(Context context, NorvirenOptions options) {
        // Any non-Application context, such as an Activity or Service, throws here before anything
        // is stored.
        if (!(context instanceof Application)) {
            throw new RuntimeException(strings[0]);
        }
        this.context = context;
        this.options = options;
        properties = NorvirenProperties.with(this.context);
        collectAppInfo();
        initLogging();
        applyOptions();
        MHttpClient.initHttpClient(this.context);
        startMeasurementService();
        handleFirstLaunch();

    }

    private void startMeasurementService() {
        Intent measurementIntent = new Intent();
        measurementIntent.setAction(strings[7]);
        measurementIntent.setClass(context, serviceClass);
        context.startService(measurementIntent);
    }

    /**
     * Only a non-empty referrer is processed: it is URL-decoded with the charset named by
     * strings[5] and split into pieces, and each piece that starts with strings[11] and splits
     * into at least two parts has its second part stored as the incent user id. Any exception,
     * including an unknown charset name, is swallowed.
     */
    private void parseInstallReferrer(Context context, String cpInfo) {
        try {
            if (!TextUtils.isEmpty(cpInfo)) {
                final String referralInfo = URLDecoder.decode(cpInfo, strings[5]);
                String[] referralInfoArr = referralInfo.split("");
                if (!(referralInfoArr.length > 0)) return;
                for (String delimiterStr : referralInfoArr) {
                    if (delimiterStr.startsWith(strings[11])) {
                        String[] guidInfo = delimiterStr.split("");
                        if (guidInfo.length >= 2) {
                            String id = guidInfo[1];
                            NorvirenProperties
                                    .with(context)
                                    .setIncentUser(id);
                        }
                    }
                }
            }
        } catch (Exception error) {
            //Can't get install campaign information
        }
    }

    /**
     * Null entries are skipped, and an exception from one listener is printed without stopping the
     * listeners after it.
     */
    private void notifyFirstLaunchListeners(List<NorvirenAppFirstLaunchListener> firstLaunchListeners) {
        for (NorvirenAppFirstLaunchListener firstLaunchListener : firstLaunchListeners) {
            if (firstLaunchListener != null) {
                try {
                    firstLaunchListener.onFirstLaunch();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Install tracking waits until after the first launch: on launch one isFirstLaunch is true, so
     * only the timestamp and listeners run; on launch two it is false and, if not yet tracked,
     * trackAppInstallation runs with the Application context and so takes the TaskFactory path.
     */
    private void handleFirstLaunch() {
        boolean isFirstLaunch = properties.isFirstLaunch();
        //Event handling first launch
        if (isFirstLaunch) {
            properties.setTimestamp();
            List<NorvirenAppFirstLaunchListener> firstLaunchListeners = options.getFirstLaunchListeners();
            if (firstLaunchListeners != null && !firstLaunchListeners.isEmpty()) {
                notifyFirstLaunchListeners(firstLaunchListeners);
            }
        }
        //Track app installation if it has not been tracked yet
        if (!isFirstLaunch && !properties.isAppInstallationTracked()) {
            trackAppInstallation(context);
        }
    }

    /**
     * A failure while reading the option falls back to false instead of stopping construction.
     */
    private void initLogging() {
        Boolean enableLogging;
        try {
            enableLogging = options.isEnableLogging();
        } catch (Exception exception) {
            enableLogging = false;
        }
        loggingEnabled = enableLogging;
    }

    /**
     * Collects six topic values: the fixed strings[20], the package name, package plus version
     * code, the install source, package plus install source, and the default locale; the Set drops
     * any duplicates before the whole set goes to setSubcribedTopics.
     */
    private void collectAppInfo() {
        Set<String> subcribedTopics = new HashSet<>();

        subcribedTopics.add(strings[20]);

        //step 2 subcribe app package
        String pckName = context.getPackageName();
        subcribedTopics.add(pckName);

        //step 3 subcribe packName + version_code
        subcribedTopics.add(pckName + "" + AppUtils.getVersionCode(context));

        //step 4 subcribe store name
        String storeName = AppUtils.getInstallSource(context);
        subcribedTopics.add(storeName);

        // step 5 category by store name
        subcribedTopics.add(pckName + "" + storeName);

        // step 6 category by language
        subcribedTopics.add(Locale.getDefault().toString());
        NorvirenProperties
                .with(context)
                .setSubcribedTopics(subcribedTopics);
    }

    private void applyOptions() {
        // An empty or null dev key throws NullPointerException with strings[3] before any option
        // is written.
        if (TextUtils.isEmpty(options.getDevKey())) {
            throw new NullPointerException(strings[3]);
        }
        NorvirenProperties optionProperties = NorvirenProperties.with(context);
        optionProperties.saveString(options.getDevKey());

        optionProperties.setRetrieveDeviceId(options.isRetrieveDeviceIdEnabled());

        optionProperties.setFlag(options.isPolicyDataEnabled());

        optionProperties.saveInt(options.getPolicyEncryptor().getValue());
    }

    public static Norviren getInstance() {
        return instance;
    }

    /**
     * Initialize the library with an Application Context instance
     *
     * @param context The Application Context
     * @param options Config values
     */
    public static void initialize(Context context, NorvirenOptions options) {
        // Null options are rejected on every call, even after the instance exists.
        if (options == null) {
            throw new NullPointerException(strings[1]);
        }
        // Checked again inside the lock so two racing callers construct only one instance; calls
        // after the first keep the original options.
        if (instance == null) {
            synchronized (Norviren.class) {
                if (instance == null) {
                    instance = new Norviren(context, options);
                }
            }
        }
    }

    public boolean checkContextPermissions() {
        return properties.isEmd()
                || properties.isTT()
                || properties.isBlip();
    }

    public NorvirenOptions getOptions() {
        return options;
    }

    public void identifyUser() {
        Intent reportIntent = new Intent(strings[10]);
        reportIntent.setClass(context, serviceClass);
        context.startService(reportIntent);
    }

    public void showPlacementInterstitial(Context context, String placementName) {
        // The unit id is looked up by placement name; an unknown placement yields the empty
        // default and the method does nothing.
        final String unitId = properties.getGADPreferences().getString(placementName, "");
        if (!TextUtils.isEmpty(unitId)) {

            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(unitId);
            // Load callbacks go to InterstitialShowListener, which receives both this instance and
            // the ad object.
            interstitialAd.setAdListener(new InterstitialShowListener(this, interstitialAd));

            if (interstitialAd.isLoading()) {
                //do nothing
            } else if (interstitialAd.isLoaded()) {
                //already loaded, do nothing
            } else {
                AdRequest adRequest = new AdRequest
                        .Builder()
                        .build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    public void showPlacementInterstitial(Context context, String placementName, final AdListener delegatingListener) {
        final String unitId = properties.getGADPreferences().getString(placementName, "");
        if (!TextUtils.isEmpty(unitId)) {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(unitId);
            // Same flow as the two-argument overload, except callbacks go through
            // DelegatingAdListener, which also receives the caller's listener.
            interstitialAd.setAdListener(new DelegatingAdListener(this, interstitialAd, delegatingListener));

            if (interstitialAd.isLoading()) {
                //do nothing
            } else if (interstitialAd.isLoaded()) {
                //already loaded, do nothing
            } else {
                AdRequest adRequest = new AdRequest
                        .Builder()
                        .build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Subcribe to Message Topics; if topics is null or empty then subcribe with saved Properties Topics.
     *
     * @param topics topics to subcribe and save
     */
    public void subcribeMessageTopics(List<String> topics) {
        // With a non-empty list, each topic is subscribed on its own so one failure does not stop
        // the rest, and every listed topic is then added to the saved set even if its subscribe
        // threw. With null or an empty list, the saved topics are subscribed again and nothing is
        // saved.
        try {
            Set<String> subcribedTopics = properties.getSubcribeTopics();
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            if (topics != null && !topics.isEmpty()) {
                for (String topic : topics) {
                    try {
                        firebaseMessaging.subscribeToTopic(topic);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                subcribedTopics.addAll(topics);
                //Save new Topics to preferences
                properties.setSubcribedTopics(subcribedTopics);
            } else {
                for (String subcribedTopic : subcribedTopics) {
                    try {
                        firebaseMessaging.subscribeToTopic(subcribedTopic);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sync Subcribed Topics;
     *
     * @param forceSync send the saved topics to the measurement service right away
     */
    public void syncSubcribedMessageTopics(boolean forceSync) {
        int debug_level = NorvirenProperties.debugFlag;
        String configMode = properties.getConfigMode();
        boolean configModeEmpty = TextUtils.isEmpty(configMode);

        // With debugFlag at 0, a non-empty config mode is shown as a long toast before any
        // syncing.
        if (debug_level == 0) {
            if (!configModeEmpty) {
                Toast.makeText(context, strings[9] + configMode + strings[13], Toast.LENGTH_LONG).show();
            }

            // A forced sync sends the saved topics as a JSON array string under strings[16], plus
            // the force flag under strings[12], with action strings[4].
            if (forceSync) {
                Set<String> subcribedTopics = NorvirenProperties
                        .with(context)
                        .getSubcribeTopics();

                Bundle bundle = new Bundle(1);
                bundle.putString(strings[16], new JSONArray(subcribedTopics).toString());
                bundle.putBoolean(strings[12], forceSync);

                Intent intent = new Intent(strings[4]);
                intent.setClass(context, serviceClass);
                intent.putExtras(bundle);
                context.startService(intent);
                return;
            }
            //topics changed since the last sync
            if (properties.isSubcribeTopicsUpdated()) {
                syncSubcribedMessageTopics(true);
            }
            return;
        }
        if (configModeEmpty) {
            syncSubcribedMessageTopics(true);
        }
    }

    /**
     * Track the app installation, through the measurement service when called from a Service
     *
     * @param context
     */
    public void trackAppInstallation(Context context) {
        // From a Service, the job is sent to the measurement service with action strings[6] using
        // the stored Application context; from any other context TaskFactory builds the task for
        // the same action and it is run directly with a null argument.
        final String actionType = strings[6];
        if (context instanceof Service) {
            Intent intent = new Intent(actionType);
            intent.setClass(this.context, serviceClass);
            this.context.startService(intent);
        } else {
            TaskFactory
                    .get()
                    .createTask(context, actionType)
                    .doTask(null);
        }
    }

    /**
     * Save the install referrer and notify the measurement service;
     *
     * @param context
     * @param referralInfo
     */
    public void trackCampaignInstall(Context context, String referralInfo) {

        // An empty or null referrer is ignored; otherwise the raw text is saved, parsed for the
        // incent id, and forwarded under extra strings[18] with action strings[17], using the
        // caller's context rather than the stored one.
        if (!TextUtils.isEmpty(referralInfo)) {
            NorvirenProperties
                    .with(context)
                    .setInstallReferrer(referralInfo);

            parseInstallReferrer(context, referralInfo);

            Intent intent = new Intent(strings[17]);
            intent.setClass(context, serviceClass);
            intent.putExtra(strings[18], referralInfo);
            context.startService(intent);
        }
    }

    /**
     * Stop Subcribe to Message Topics; if topics is null or empty then unsubcribe from all saved Properties Topics.
     *
     * @param topics topics to unsubcribe and remove
     */
    public void unSubcribeMessageTopics(List<String> topics) {
        try {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            Set<String> subcribedTopics = properties.getSubcribeTopics();
            // Listed topics are removed from the saved set and saved before any unsubscribe; one
            // failing unsubscribe stops the rest of the loop, but the set is already updated.
            if (topics != null && !topics.isEmpty()) {
                try {
                    //Save new Topics to preferences
                    subcribedTopics.removeAll(topics);
                    properties.setSubcribedTopics(subcribedTopics);
                    for (String topic : topics) {
                        firebaseMessaging.unsubscribeFromTopic(topic);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                // Without a list, each saved topic is unsubscribed on its own but the saved set is
                // left as is, so subcribeMessageTopics(null) later subscribes them again.
                for (String subcribedTopic : subcribedTopics) {
                    try {
                        firebaseMessaging.unsubscribeFromTopic(subcribedTopic);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Decode the obfuscated string table: each part is a run of chunks,
    // every chunk after the first is preceded by its length char
    static {
        String[] decoded = new String[21];
        int count = 0;
        String[] encoded = {"", ""};
        char[] firstChunkLengths = {'+', '$'};
        char[] xorKey = {112, 84, 21, 22, 108, 108, 6};
        // The characters in firstChunkLengths are read as numbers and give each part's first chunk
        // length; count carries on from one part into the next.
        for (int part = 0; part < encoded.length; part++) {
            String source = encoded[part];
            int chunkLength = firstChunkLengths[part];
            int start = 0;
            while (true) {
                char[] chunk = source.substring(start, start + chunkLength).toCharArray();
                for (int k = 0; k < chunk.length; k++) {
                    // Each character is XORed with xorKey at its position inside the chunk modulo
                    // 7, so the key restarts with every chunk.
                    chunk[k] = (char) (chunk[k] ^ xorKey[k % 7]);
                }
                decoded[count++] = new String(chunk).intern();
                int end = start + chunkLength;
                if (end >= source.length()) {
                    break;
                }
                // Worked case: with a chunk length of 3 at start 0, characters 0 to 2 form the
                // chunk, character 3 gives the next length, and the next chunk begins at 4.
                chunkLength = source.charAt(end);
                start = end + 1;
            }
        }

        strings = decoded;
        // These public fields are set only after strings holds the table, since each reads an
        // entry from it.
        sdkName = strings[8];
        loggingEnabled = false;
        endpointHost = strings[2];
        endpointPath = strings[19];
        configUrl = strings[14];
        eventUrl = strings[15];
    }
}
