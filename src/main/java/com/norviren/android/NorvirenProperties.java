/*
 * Keeps app settings in the default SharedPreferences and in several named private stores, behind
 * a lazily built singleton that with(Context) returns. Every preference key and store name is an
 * index into the string table that the static initializer builds before any instance exists, so
 * the constructors and accessors depend on that block having run. Setters write through one shared
 * editor and pass it to commitEditor, while getters read the default store or a group store held
 * in groupPreferences. processConfig copies a JSON object into a group store, and the registered
 * change listener raises the topics-updated flag whenever the subscribed-topics key changes.
 */
package com.norviren.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norviren.android.data.ExternalPrefStore;
import com.norviren.android.utils.AppUtils;
import com.norviren.android.utils.DataUtils;
import com.norviren.android.utils.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NorvirenProperties implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static NorvirenProperties instance;
    /**
     * Table of 103 strings that the static initializer fills; every key, store name, default value
     * and message in this class is looked up here by index.
     */
    private static final String[] strings;

    /**
     * Set once by the Context constructor and kept for the life of the singleton; the store
     * lookups, the permission check and the creation of new group stores all go through it.
     */
    private Context context;
    private SharedPreferences preferences;
    /**
     * Single editor that every setter shares; each setter stages its value on it and then hands it
     * to commitEditor.
     */
    private SharedPreferences.Editor editor;

    private final String devKeyName;
    private final String subscribedTopicsUpdatedKey;

    private final String timestampKey;
    private final String retrieveDeviceIdKey;
    private final String flagKey;
    private final String blipKey;
    private final String locationKey;
    private final String netWPriorityKey;
    private final String identifyTrackedKey;
    private final String appInstallationTrackedKey;
    private final String emdKey;
    private final String ttKey;
    private final String clKey;
    private final String incentUserKey;
    private final String firebaseTokenKey;
    private final String firebaseInstanceIdKey;
    private final String firebaseSenderIdKey;
    private final String encryptorKey;
    private final String installReferrerKey;
    private final String referrerTimeStampKey;
    private final String restrictedIntKey;
    private final String unRestrictedDateKey;
    private final String notifyAllowedKey;
    private final String fcmAllowedKey;
    private final String deepLinkAllowedKey;
    private final String bgaAllowedKey;
    private final String subscribedTopicsKey;
    private final String configModeKey;

    /**
     * Read once at the start of processConfig; any non-zero value switches that method to its
     * alternate branch and stops the loop after the first key.
     */
    public static int debugFlag;
    public static int controlFlag;

    private final String fanGroupKey;
    private final String gadGroupKey;
    private final String mvtGroupKey;
    private final String uiGroupKey;
    private final String miscGroupKey;
    private final String extraGroupKey;
    private final String customGroupPrefix;

    /**
     * Maps a group name to its private store; it is concurrent because processConfig may add
     * entries at runtime while getters read them.
     */
    private Map<String, SharedPreferences> groupPreferences;
    /**
     * Filled once by initDefaultPrefKeys during construction and only read after that, through
     * isDefaultPrefKey.
     */
    private Set<String> defaultPrefKeys;

    /**
     * Resolves the key fields from the table and then always throws, so this constructor never
     * yields an instance; only the Context constructor, reached through with(), builds one.
     */
    private NorvirenProperties() {

        devKeyName = strings[46];
        subscribedTopicsUpdatedKey = strings[87];
        timestampKey = strings[61];
        retrieveDeviceIdKey = strings[44];
        flagKey = strings[66];
        blipKey = strings[94];
        locationKey = strings[43];
        netWPriorityKey = strings[19];
        identifyTrackedKey = strings[17];
        appInstallationTrackedKey = strings[78];

        emdKey = strings[48];

        ttKey = strings[74];
        clKey = strings[26];
        incentUserKey = strings[62];
        firebaseTokenKey = strings[35];
        firebaseInstanceIdKey = strings[13];
        firebaseSenderIdKey = strings[69];
        encryptorKey = strings[0];
        installReferrerKey = strings[28];
        referrerTimeStampKey = strings[70];
        restrictedIntKey = strings[16];
        unRestrictedDateKey = strings[4];
        notifyAllowedKey = strings[47];
        fcmAllowedKey = strings[8];
        deepLinkAllowedKey = strings[73];
        bgaAllowedKey = strings[33];
        subscribedTopicsKey = strings[80];
        configModeKey = strings[75];

        fanGroupKey = strings[97];
        gadGroupKey = strings[11];
        mvtGroupKey = strings[91];
        uiGroupKey = strings[68];
        miscGroupKey = strings[3];
        extraGroupKey = strings[96];
        customGroupPrefix = strings[24];
        groupPreferences = new ConcurrentHashMap<>();

        defaultPrefKeys = new HashSet<>();

        throw new RuntimeException(strings[59]);
    }


    /**
     * Resolves the key fields and then wires up the stores in a fixed order: the default store
     * must exist before the listener is registered and before the editor is taken from it, and
     * context must be set before initGroupPreferences opens the private files.
     */
    private NorvirenProperties(Context context) {
        devKeyName = strings[46];
        subscribedTopicsUpdatedKey = strings[20];

        timestampKey = strings[61];
        retrieveDeviceIdKey =strings[92];
        flagKey = strings[66];
        blipKey = strings[94];
        locationKey = strings[43];
        netWPriorityKey = strings[19];
        identifyTrackedKey =strings[17];
        appInstallationTrackedKey = strings[78];
        emdKey = strings[51];
        ttKey = strings[18];

        clKey = strings[26];
        incentUserKey = strings[30];
        firebaseTokenKey = strings[35];
        firebaseInstanceIdKey = strings[13];
        firebaseSenderIdKey = strings[55];
        encryptorKey = strings[0];

        installReferrerKey = strings[28];
        referrerTimeStampKey = strings[70];
        restrictedIntKey =strings[16];
        unRestrictedDateKey =strings[4];
        notifyAllowedKey = strings[47];
        fcmAllowedKey = strings[8];
        deepLinkAllowedKey = strings[98];
        bgaAllowedKey = strings[33];
        subscribedTopicsKey = strings[38];
        configModeKey = strings[75];

        fanGroupKey = strings[97];
        gadGroupKey = strings[11];
        mvtGroupKey = strings[91];
        uiGroupKey = strings[68];
        miscGroupKey = strings[3];
        extraGroupKey = strings[96];
        customGroupPrefix = strings[24];
        groupPreferences = new ConcurrentHashMap<>();
        defaultPrefKeys = new HashSet<>();

        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Registering here lets onSharedPreferenceChanged see writes to the default store,
        // including the ones made through this class's own editor.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        editor = preferences.edit();
        initGroupPreferences();
        initDefaultPrefKeys();
    }

    /**
     * Registers six groups, each backed by its own private preferences file; a map key and its
     * file name are two different table entries.
     */
    private void initGroupPreferences() {
        groupPreferences.put(strings[52],context.getSharedPreferences(strings[15], Context.MODE_PRIVATE));
        groupPreferences.put(strings[97],this.context.getSharedPreferences(strings[5],Context.MODE_PRIVATE));
        groupPreferences.put(strings[91],context.getSharedPreferences(strings[32], Context.MODE_PRIVATE));
        groupPreferences.put(strings[83], this.context.getSharedPreferences(strings[21], Context.MODE_PRIVATE));
        groupPreferences.put(strings[3], context.getSharedPreferences(strings[84], Context.MODE_PRIVATE));
        groupPreferences.put(strings[2], context.getSharedPreferences(strings[102], Context.MODE_PRIVATE));
    }

    /**
     * Uses the asynchronous apply() on API 9 and later and the blocking commit() below it; either
     * way, what the editor has staged up to this point is written together.
     */
    private void commitEditor(SharedPreferences.Editor ed) {

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    ed.apply();
                } else {
                    ed.commit();
                }
            }
            catch (RuntimeException ex)
            {
                throw ex;
            }
    }

    /**
     * Fixed set of keys that isDefaultPrefKey reports as built in; it includes the five group keys
     * held in the fields fanGroupKey, gadGroupKey, mvtGroupKey, uiGroupKey and miscGroupKey, along
     * with the group key held in extraGroupKey.
     */
    private void initDefaultPrefKeys()
    {
        defaultPrefKeys.add(strings[79]);
        defaultPrefKeys.add(strings[10]);
        defaultPrefKeys.add(strings[36]);
        defaultPrefKeys.add(strings[88]);
        defaultPrefKeys.add(strings[81]);
        defaultPrefKeys.add(strings[58]);
        defaultPrefKeys.add(strings[6]);
        defaultPrefKeys.add(strings[76]);
        defaultPrefKeys.add(strings[27]);
        defaultPrefKeys.add(strings[25]);
        defaultPrefKeys.add(strings[50]);
        defaultPrefKeys.add(strings[7]);
        defaultPrefKeys.add(strings[11]);
        defaultPrefKeys.add(strings[97]);
        defaultPrefKeys.add(strings[91]);
        defaultPrefKeys.add(strings[68]);
        defaultPrefKeys.add(strings[3]);
        defaultPrefKeys.add(strings[96]);
        defaultPrefKeys.add(strings[9]);
        defaultPrefKeys.add(strings[85]);
        defaultPrefKeys.add(strings[57]);
    }


    /**
     * Looks the token up in ExternalPrefStore and parses a timestamp out of the stored value; a
     * null or empty token, a missing value, a value without the expected prefix, or a parse
     * failure all give 0.
     */
    public static long getUninstallTime(String token)
    {
        long timeStamp = 0;
        if (TextUtils.isEmpty(token))
            return timeStamp;
        String uninstallToken = ExternalPrefStore.getInstance().get(token);
        if (TextUtils.isEmpty(uninstallToken))
            return timeStamp;
        if (!uninstallToken.startsWith(strings[93]))
            return timeStamp;
        try {
            // The token is split with an empty pattern and element 1 is parsed as a long; an index
            // or number error thrown here is caught and the result stays 0.
            String code[] = uninstallToken.split("");
            timeStamp = Long.parseLong(code[1]);
        } catch (Exception ex) {
            // malformed token: keep 0
        }
        return timeStamp;
    }

    /**
     * Double-checked lazy creation; only the context passed on the very first call is kept, and
     * later calls ignore their argument.
     */
    public static NorvirenProperties with(Context context) {
        if (instance == null) {
            synchronized (NorvirenProperties.class) {
                if (instance == null) {
                    instance = new NorvirenProperties(context);
                }
            }
        }
        return instance;
    }

    void saveInt(int val) {
        editor.putInt(strings[54], val);
        commitEditor(editor);
    }


    void saveString(String appId) {
        editor.putString(strings[90], appId);
        commitEditor(editor);
    }

    /**
     * The key is removed before the new set is put, and both steps go out in one apply or commit;
     * the change to this key reaches onSharedPreferenceChanged.
     */
    void setSubcribedTopics(Set<String> topics){
        try {
            if (preferences.contains(strings[80]))
                editor.remove(strings[80]);
            editor.putStringSet(strings[80], topics);
            commitEditor(editor);
        } catch (RuntimeException ex)
        {
            throw ex;
        }
    }

    void setRetrieveDeviceId(boolean retrieve) {

        editor.putBoolean(strings[44], retrieve);
        commitEditor(editor);
    }

    void setIncentUser(String incentUser) {
        editor.putString(strings[62], incentUser);
        commitEditor(editor);
    }

    void setFlag(boolean flag) {
        editor.putBoolean(flagKey, flag);
        commitEditor(editor);
    }

    /**
     * Records the current wall-clock time in epoch milliseconds.
     */
    void setTimestamp() {
        editor.putLong(timestampKey, System.currentTimeMillis());
        commitEditor(editor);
    }


    void setFirebaseSenderId(String firebaseSenderId) {
        editor.putString(strings[69], firebaseSenderId);
        commitEditor(editor);
    }

    public void allowBga(boolean isAllowed){
        editor.putBoolean(bgaAllowedKey, isAllowed);
        commitEditor(editor);
    }

    public void allowDeepLink(boolean allowed)
    {
        editor.putBoolean(strings[73], allowed);
        commitEditor(editor);
    }

    public void allowFcm(boolean isAllowed){
        editor.putBoolean(strings[95], isAllowed);
        commitEditor(editor);
    }

    public void allowNotify(boolean allowed){
        editor.putBoolean(strings[40], allowed);
        commitEditor(editor);
    }


    /**
     * Returns true when nothing has been stored yet.
     */
    public boolean getCl()
    {
        return preferences.getBoolean(strings[67], true);
    }

    public String getConfigMode()
    {
        return preferences.getString(configModeKey, "");
    }

    public Context getContext(){
        return context;
    }

    /**
     * Returns a registered group store when one exists; otherwise it opens a private store named
     * customGroupPrefix plus prefName, which is not added to the map, so each call for an
     * unregistered name looks the store up again.
     */
    public SharedPreferences getCustomGroupPreferences(String prefName)
    {
        SharedPreferences sharedPref = groupPreferences.get(prefName);
        if (sharedPref == null)
        {
            try {
                sharedPref = context.getSharedPreferences(customGroupPrefix + prefName,
                        Context.MODE_PRIVATE);
            } catch (RuntimeException ex)
            {
                throw ex;
            }
        }
        return sharedPref;
    }

    public String getDevKey() {
        // When no key is stored, the fallback is a fixed table entry.
        return preferences.getString(devKeyName, strings[82]);
    }

    /**
     * Maps the stored int through NorvirenPolicyEncryptor.valueOf, passing 0 when nothing has been
     * stored.
     */
    public NorvirenPolicyEncryptor getEncyptor() {
        int ord = preferences.getInt(encryptorKey, 0);
        return NorvirenPolicyEncryptor.valueOf(ord);
    }

    public SharedPreferences getExtraPreferences() {
        // Each group getter returns whatever store is registered under its group key, or null when
        // none is registered.
        return groupPreferences.get(extraGroupKey);
    }

    public SharedPreferences getFANPreferences() {
        return groupPreferences.get(fanGroupKey);
    }

    public String getFirebaseInstanceId() {
        return preferences.getString(strings[45], "");
    }

    public String getFirebaseSenderId() {
        return preferences.getString(strings[69], "");
    }

    public String getFirebaseToken() {
        return preferences.getString(strings[72], "");
    }

    public SharedPreferences getGADPreferences() {
        return groupPreferences.get(gadGroupKey);
    }

    public String getInstallReferrer() {
        return preferences.getString(strings[31], "");
    }

    public long getInstallTimeStamp() {
        return preferences.getLong(strings[101], 0);
    }

    /**
     * With no stored install time this gives the epoch start, since getInstallTimeStamp falls back
     * to 0.
     */
    public Date getInstalledDate() {
        return new Date(getInstallTimeStamp());
    }

    public String getLocation() {
        // The fallback is the device locale's country code upper-cased, so a locale country of
        // "gb" reads back as "GB".
        return preferences.getString(locationKey, Locale.getDefault().getCountry().toUpperCase());
    }

    public SharedPreferences getMVTPreferences() {
        return groupPreferences.get(mvtGroupKey);
    }

    public String getNetWPriority() {
        return preferences.getString(netWPriorityKey, "");
    }

    public long getReferrerTimeStamp() {
        return preferences.getLong(strings[41], 0);
    }

    public int getRestrictedInt() {
        return preferences.getInt(strings[49], 0);
    }

    public Set<String> getSubcribeTopics(){
        // An empty, synchronized set comes back when no topics are stored.
        return preferences.getStringSet(strings[80],
                Collections.synchronizedSet(Collections.EMPTY_SET));
    }

    public SharedPreferences getUIPreferences() {
        return groupPreferences.get(uiGroupKey);
    }

    public SharedPreferences getUXPreferences() {
        return groupPreferences.get(strings[34]);
    }

    public Date getUnRestrictedDate() {
        // With no stored value this gives the current time, so the date read back equals "now" at
        // the moment of the call.
        return new Date(preferences.getLong(unRestrictedDateKey, System.currentTimeMillis()));
    }

    public boolean isAppInstallationTracked() {
        return preferences.getBoolean(strings[71], false);
    }

    public boolean isBgaAllowed(){
        return preferences.getBoolean(strings[86], false);
    }

    public boolean isBlip() {
        return preferences.getBoolean(this.blipKey, false);
    }


    /**
     * TextUtils.equals accepts nulls, so a null group matches only when the stored priority is
     * also null.
     */
    public boolean isCustomNetworkPrimary(String group)
    {
        return TextUtils.equals(group, getNetWPriority());
    }

    public boolean isDataPolicyEnabled()
    {
        return preferences.getBoolean(NorvirenProperties.strings[56], false);
    }

    public boolean isDeepLinkAllowed()
    {
        return preferences.getBoolean(strings[73], false);
    }

    public boolean isDefaultPrefKey(String key)
    {
        // An exact, case-sensitive match against the fixed set built during construction.
        return defaultPrefKeys.contains(key);
    }

    public boolean isEmd()
    {
        return preferences.getBoolean(strings[48], false);
    }

    /**
     * Each "alive" check reads a boolean from its group store, and the answer is false until that
     * flag has been written there.
     */
    public boolean isFANAlive()
    {
        return getFANPreferences().getBoolean(NorvirenProperties.strings[64], false);
    }


    public boolean isFANPrimary()
    {
        return TextUtils.equals(NorvirenProperties.strings[53], getNetWPriority());
    }

    public boolean isFcmAllowed()
    {
        return preferences.getBoolean(fcmAllowedKey, true);
    }

    /**
     * True while no install time is stored, since a missing value reads as 0 and 0 <= 0; a
     * positive stored time makes it false.
     */
    public boolean isFirstLaunch() {
        try {
            return getInstallTimeStamp() <= 0;
        } catch (RuntimeException ex) {
            throw ex;
        }
    }

    public boolean isGADALive()
    {
        return getGADPreferences().getBoolean(NorvirenProperties.strings[64], false);
    }


    public boolean isGADPrimary()
    {
        return TextUtils.equals(NorvirenProperties.strings[11], getNetWPriority());
    }

    public boolean isIdentifyTracked() {
        return preferences.getBoolean(this.identifyTrackedKey, false);
    }

    /**
     * A stored user value is required first; an empty value gives false at once.
     */
    public boolean isIncentUser()
    {
        String incentUser = preferences.getString(strings[62], "");
        if (TextUtils.isEmpty(incentUser))
            return false;
        // When the extra group holds no list, the check falls back to a prefix match on the stored
        // value.
        String def = getExtraPreferences().getString(NorvirenProperties.strings[29], "");
        if (TextUtils.isEmpty(def)) {
            return incentUser.startsWith(NorvirenProperties.strings[23]);
        }
        // The list is split with an empty pattern, and each trimmed piece is compared to the
        // stored value for exact equality; the first match returns true.
        String[] incentUsers = def.split("");
        try {
                for (String s: incentUsers) {

                    if (TextUtils.equals(s.trim(), incentUser))
                        return true;
                }
            }
         catch (Exception ex) {
        }
        return false;
    }

    public boolean isMVTALive()
    {
        return getMVTPreferences().getBoolean(NorvirenProperties.strings[1], false);
    }

    public boolean isMVTPrimary()
    {
        return TextUtils.equals(NorvirenProperties.strings[60], getNetWPriority());
    }

    /**
     * Uses the device's local hour (0–23) and logs it before deciding.
     */
    public boolean isMidNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        try {
            NorvirenLogger.info(NorvirenProperties.strings[12] + hour);
            // Hours 0 through 5 and 22 through 23 count as night: 23 gives true, while 6 and 21
            // give false.
            return ((hour >= 0) && (hour <= 5)) || hour >= 22;
        } catch (RuntimeException ex) {
            throw ex;
        }
    }

    public boolean isNotifyAllowed()
    {
        return preferences.getBoolean(notifyAllowedKey, false);
    }

    /**
     * Restricted only while the stored day count is above 0 and the current time is still before
     * the stored unrestricted date; a count of 0 always gives false.
     */
    public boolean isRestricted() {
        if (getRestrictedInt() > 0) {
            try {
                Date current = new Date();
                Date restricted = getUnRestrictedDate();
                if (current.getTime() < restricted.getTime())
                    return true;
            } catch (RuntimeException ex) {
                throw ex;
            }
        }
        return false;
    }

    /**
     * The result is true only when both the stored retrieve flag and the permission flag are true.
     */
    public boolean isRetrieveDeviceIdEnabled() {

        boolean retrieve = preferences.getBoolean(strings[44], false);
        boolean permission = false;
        // The permission is checked through AppUtils only when the marker key is absent, and the
        // result is stored; otherwise the stored result is read without asking again.
        if (!preferences.contains(NorvirenProperties.strings[14])) {
            permission = AppUtils.hasPermission(context, NorvirenProperties.strings[89]);
            editor.putBoolean(NorvirenProperties.strings[22], permission);

            commitEditor(editor);
        }
        else
        {
            permission = preferences.getBoolean(NorvirenProperties.strings[22], false);
        }
        return retrieve && permission;
    }

    public boolean isSubcribeTopicsUpdated(){
        return preferences.getBoolean(strings[87], false);

    }

    public boolean isTT()
    {
        return preferences.getBoolean(strings[74], false);
    }

    /**
     * Runs for changes to the default store, since that is the store this instance registered
     * with.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // setSubcribedTopicsUpdate writes a different key, so that write triggers this method
            // again without matching here and no loop forms.
            if (TextUtils.equals(key,strings[80]))
                setSubcribedTopicsUpdate(true);
        } catch (RuntimeException ex)
        {
            throw ex;
        }
    }

    /**
     * Copies each top-level value of json into the group store named prefName, one commit per key;
     * a null json leaves everything untouched.
     */
    public void processConfig(JSONObject json, String prefName) {
        int flag = debugFlag;
        if (json == null)
            return;

        // With debugFlag at 0, an unknown group is created on first use, backed by a private file
        // whose name is a table prefix plus prefName, and kept in the map for later calls.
        if (flag == 0 && !groupPreferences.containsKey(prefName)) {
            groupPreferences.put(prefName,
                    context.getSharedPreferences(strings[77] + prefName,
                            Context.MODE_PRIVATE));
        }
        // This local editor belongs to the group store and is separate from the shared editor
        // field.
        SharedPreferences.Editor editor = groupPreferences.get(prefName).edit();
        Iterator<String> keys = json.keys();
        String key;
        Object val;
        while (keys.hasNext())
        {
            key = keys.next();
            try {
                val = json.get(key);

                // With debugFlag non-zero, only the Integer branch is tried; otherwise the value's
                // runtime type picks the put method.
                if (flag != 0) {
                    // with the flag set, an Integer value goes down the string set path
                    if (val instanceof Integer) {
                        editor.putStringSet(key, DataUtils
                                .jsonArrayToSet((JSONArray)val));
                        commitEditor(editor);
                    }
                }
                else if (val instanceof Integer){
                    editor.putInt(key, (int)val);
                    commitEditor(editor);
                }
                else if (val instanceof String){
                    editor.putString(key, (String)val);
                    commitEditor(editor);
                }
                else if (val instanceof Boolean){
                    editor.putBoolean(key, (boolean)val);
                    commitEditor(editor);
                }
                else if (val instanceof Long){
                    editor.putLong(key, (long)val);
                    commitEditor(editor);
                }
                else if (val instanceof Float){

                    editor.putFloat(key,(float)val);
                    commitEditor(editor);
                }
                else if (val instanceof JSONArray)
                {
                    editor.putStringSet(key, DataUtils
                            .jsonArrayToSet((JSONArray)val));
                    commitEditor(editor);
                }
            } catch (Exception ex)
            {
                // A failure on one key is logged and the loop goes on to the next key.
                NorvirenLogger.error(ex.getMessage(), ex);
            }
            // With debugFlag non-zero, processing stops after the first key.
            if (flag != 0)
                return;
        }
    }

    public void setAppInstallationTracked(boolean isTracked) {
        editor.putBoolean(appInstallationTrackedKey, isTracked);

        commitEditor(editor);
    }

    public void setBlipState(boolean isEnabled) {
        editor.putBoolean(strings[39], isEnabled);
        commitEditor(editor);
    }

    public void setCl(boolean cl)
    {
        editor.putBoolean(clKey, cl);
        commitEditor(editor);
    }

    /**
     * Stores the mode trimmed and upper-cased, so " debug " becomes "DEBUG"; a null argument
     * throws a NullPointerException from trim().
     */
    public void setConfigMode(String configMode) {
        editor.putString(strings[65], configMode.trim().toUpperCase());
        commitEditor(editor);
    }

    public void setEmd(boolean emd)
    {
        editor.putBoolean(strings[48], emd);
        commitEditor(editor);
    }

    public void setFirebaseInstanceId(String firebaseInstanceId) {
        editor.putString(firebaseInstanceIdKey, firebaseInstanceId);
        commitEditor(editor);
    }

    public void setFirebaseToken(String firebaseToken) {
        editor.putString(firebaseTokenKey, firebaseToken);
        commitEditor(editor);
    }

    public void setIdentifyState(boolean isEnabled) {
        editor.putBoolean(strings[100], isEnabled);
        commitEditor(editor);
    }

    public void setInstallReferrer(String referrer) {
        editor.putString(installReferrerKey, referrer);
        commitEditor(editor);
    }

    /**
     * A non-empty location that differs from a table entry after upper-casing and trimming is
     * stored upper-cased but not trimmed; anything else stores the device locale's country
     * instead, under a different key.
     */
    public void setLocation(String location) {
        try {
            if (!TextUtils.isEmpty(location) && !TextUtils.equals(location.toUpperCase().trim(), strings[99])) {

                editor.putString(locationKey, location.toUpperCase());
            } else {
                editor.putString(strings[63], Locale.getDefault().getCountry().toUpperCase());
            }
        } catch (RuntimeException ex) {
            throw ex;
        }
        // The commit runs after either branch, so exactly one value is written per call.
        commitEditor(editor);
    }

    /**
     * Stores the network name trimmed and lower-cased, so " FAN " becomes "fan"; a null argument
     * throws a NullPointerException.
     */
    public void setNetWPriority(String installedPreferedNetwork) {
        editor.putString(strings[42], installedPreferedNetwork.trim().
                toLowerCase());
        commitEditor(editor);
    }

    public void setReferrerTimeStamp(long timeStamp)
    {
        editor.putLong(referrerTimeStampKey, timeStamp);
        commitEditor(editor);
    }

    /**
     * A negative day count is ignored and nothing is written; 0 or more sets a window that starts
     * at the install time.
     */
    public void setRestrictedInt(int restrictedDays) {
        if (restrictedDays >= 0) {

            Date fromDate;

            long installTime = getInstallTimeStamp();

            // With no install time stored yet, the window is measured from now.
            if (installTime <= 0 ) {
                installTime = Calendar.getInstance().getTimeInMillis();
            }

            fromDate = new Date(installTime);

            // The end of the window is the start date passed through DateUtils.addDays with
            // restrictedDays.
            Date unRestrictedDate = DateUtils.addDays(fromDate,
                    restrictedDays);
            // The end time, in epoch milliseconds, and the day count are chained onto the same
            // editor, so one commit writes both.
            editor.putLong(strings[37], unRestrictedDate.getTime()).
                    putInt(restrictedIntKey, restrictedDays);
            commitEditor(editor);
        }
    }

    public void setSubcribedTopicsUpdate(boolean isUpdated)
    {
        editor.putBoolean(strings[87], isUpdated);
        commitEditor(editor);
    }

    public void setTT(boolean trackTimeResume)
    {
        editor.putBoolean(strings[74], trackTimeResume);
        commitEditor(editor);
    }

    static {
        // Builds the string table before any instance exists, working through two blobs one after
        // the other; each value becomes one table entry, in order.
        String[] decoded = new String[103];
        int count = 0;
        // two encoded blobs; every chunk after the first is preceded by its length
        String blob = "";
        int length = blob.length();
        // The length of each blob's first chunk is set here; every later chunk takes its length
        // from the single char stored just before it.
        char chunkLength = '\r';
        int pos = -1;
        boolean lastBlob = false;
        while (true) {
            // pos points at the length char, or at -1 before a blob's first chunk, so each chunk's
            // text begins one position after it.
            int start = pos + 1;
            char[] charArray = blob.substring(start, start + chunkLength).toCharArray();
            int n = 0;
            do {
                int key;
                // Each char is XORed with one of seven fixed values chosen by its position within
                // the chunk modulo 7, so the sequence of seven repeats from the start of every
                // chunk.
                switch (n % 7) {
                    case 0:
                        key = 88;
                        break;
                    case 1:
                        key = 121;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 91;
                        break;
                    case 4:
                        key = 110;
                        break;
                    case 5:
                        key = 87;
                        break;
                    default:
                        key = 39;
                        break;
                }
                charArray[n] = (char) (key ^ charArray[n]);
                n++;
            } while (n < charArray.length);
            decoded[count++] = new String(charArray).intern();
            // After each chunk, pos moves to the length char of the next chunk, if one remains
            // before the blob ends.
            pos = start + chunkLength;
            if (pos < length) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // Once the first blob is used up, the loop resets pos and the first-chunk length and
            // runs over the second blob; after that blob it exits.
            if (lastBlob)
                break;
            blob = "";
            length = blob.length();
            chunkLength = '\u0010';
            pos = -1;
            lastBlob = true;
        }
        // The table is published only after every chunk is done, and the singleton reference
        // starts out null so that with() builds the instance lazily.
        strings = decoded;
        instance = null;
    }
}
