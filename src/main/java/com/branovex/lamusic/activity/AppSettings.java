/*
 * Reads and writes the app's settings as key-value pairs in the default SharedPreferences of
 * whatever Context each call is given. Every getter fetches those preferences again and returns
 * the stored value, or a fixed default when the key is absent. Every setter opens an editor, puts
 * one value and commits it before returning. The cloud flags depend on each other:
 * setIsCloudEnabled(true) also sets a stored latch, and getIsCloudEnabled reports true while that
 * latch is set unless force-disable is on. Otherwise it falls back to the stored cloud-enabled
 * flag.
 */
package com.branovex.lamusic.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {

    /**
     * Each getter reassigns this right before reading, so it only holds the preferences fetched
     * most recently, and no state passes between calls through it.
     */
    SharedPreferences preference;

    /**
     * Preference key names. Stored values persist across launches, so renaming a key leaves the
     * old value unreachable and its getter returns the default instead.
     */
    String isRateOnDownloadPref = "thirdy_download_rate";
    String isRateOnSearchPref = "thirdy_search_rate";

    //for promo
    String promoURL = "thirdy_promoURL";
    String promoTitle = "thirdy_promoTitle";
    String promoMessage = "thirdy_promoMessage";
    String promoYes = "thirdy_promoYes";
    String promoNo = "thirdy_promoNo";
    String hasPromotion = "thirdy_hasPromotion";


    //for ads
    String enableAdmob = "thirdy_enableAdmob";
    String manyAds = "thirdy_manyAds";

    String isCloudOnlypref = "thirdy_cloudonly";
    String isCloudEnabledpref = "thirdy_cloudenabled";
    String cloudidPref = "thirdy_cloudid";
    /**
     * Default for the cloud ID, so getCloudID returns an empty string until setCloudId stores one.
     */
    String cloudDefault = "";

    String serverListKey = "servers";
    String apiServerURLKey = "api_server_url";
    String emptyString = "";

    /**
     * Returns the empty string until setServerURL has stored a value.
     */
    public String getServerURL(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(apiServerURLKey, emptyString);
    }

    public void setServerURL(Context context, String serverURL) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(apiServerURLKey, serverURL);
        // commit writes synchronously on the calling thread, so a getter called right afterwards
        // sees the new value.
        editor.commit();
    }

    public String getPromoURL(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(promoURL, "");
    }

    public void setPromoURL(Context context, String promo) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(promoURL, promo);
        editor.commit();
    }

    public String getPromoTitle(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(promoTitle, "");
    }

    public void setPromoTitle(Context context, String promo) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(promoTitle, promo);
        editor.commit();
    }

    public String getPromoMessage(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(promoMessage, "");
    }

    public void setPromoMessage(Context context, String promo) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(promoMessage, promo);
        editor.commit();
    }

    public String getPromoYes(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "Yes" (and getPromoNo to "No") so the promotion dialog's buttons have labels
        // even when none were stored.
        return preference.getString(promoYes, "Yes");
    }

    public void setPromoYes(Context context, String promo) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(promoYes, promo);
        editor.commit();
    }

    public String getPromoNo(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(promoNo, "No");
    }

    public void setPromoNo(Context context, String promo) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(promoNo, promo);
        editor.commit();
    }

    public Boolean getHasPromotion(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        // False by default, so no promotion is flagged until setHasPromotion(true) is stored.
        return preference.getBoolean(hasPromotion, false);
    }

    /**
     * putBoolean unboxes the Boolean, so passing null throws NullPointerException; the same holds
     * for every Boolean setter here.
     */
    public void setHasPromotion(Context context, Boolean allow) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(hasPromotion, allow);
        editor.commit();
    }

    public Boolean getEnableAdmob(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, unlike the other flags, so ads count as enabled until false is
        // explicitly stored.
        return preference.getBoolean(enableAdmob, true);
    }

    public void setEnableAdmob(Context context, Boolean allow) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(enableAdmob, allow);
        editor.commit();
    }

    public String getCloudID(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(cloudidPref, cloudDefault);
    }

    public Boolean getIsCloudEnabled(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        // A set latch without force-disable wins over the stored flag. Example: after
        // setIsCloudEnabled(true) then setIsCloudEnabled(false), the flag is false but the latch
        // is true, so this returns true; once setForceDisable(true) is stored, it returns the
        // flag, false.
        if (getIsCloudAlreadyEnabled(context) && (!getForceDisable(context))) return true;
        else return preference.getBoolean(isCloudEnabledpref, false);
    }

    public Boolean getRateOnDownload(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean(isRateOnDownloadPref, false);
    }

    public void setRateOnDownload(Context context, Boolean allow) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(isRateOnDownloadPref, allow);
        editor.commit();
    }


    public Boolean getRateOnSearch(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean(isRateOnSearchPref, false);
    }

    public void setRateOnSearch(Context context, Boolean allow) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(isRateOnSearchPref, allow);
        editor.commit();
    }

    public void setIsCloudOnly(Context context, Boolean cloudOnly) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(isCloudOnlypref, cloudOnly);
        editor.commit();
    }

    public void setCloudId(Context context, String id) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(cloudidPref, id);
        editor.commit();
    }

    /**
     * The latch is set to true only from setIsCloudEnabled. Nothing in this class clears it except
     * calling this method with false.
     */
    public void setIsCloudAlreadyEnabled(Context context, Boolean alreadyEnabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The key is a literal rather than a field, so getIsCloudAlreadyEnabled must use exactly
        // the same string to see this value.
        editor.putBoolean("fmd_alreadyenabled", alreadyEnabled);
        editor.commit();
    }

    public Boolean getIsCloudAlreadyEnabled(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean("fmd_alreadyenabled", false);
    }

    /**
     * While this is true, getIsCloudEnabled ignores the latch and setIsCloudEnabled(true) no
     * longer sets it. A latch set earlier stays stored and takes effect again once this goes back
     * to false.
     */
    public void setForceDisable(Context context, Boolean forceDisable) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("fmd_ForceDisable", forceDisable);
        editor.commit();
    }

    public Boolean getForceDisable(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean("fmd_ForceDisable", false);
    }

    public void setIsShowRateDialog(Context context, Boolean showRateDialog) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("fmd_rate_dialog", showRateDialog);
        editor.commit();
    }

    public Boolean getIsShowRateDialog(Context context) {
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        // False by default, so the rate dialog stays off until setIsShowRateDialog(true) is
        // stored.
        return preference.getBoolean("fmd_rate_dialog", false);
    }

    public void setIsCloudEnabled(Context context, Boolean isCloud) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(isCloudEnabledpref, isCloud);
        editor.commit();
        // This runs after the flag's commit and checks force-disable at call time. Passing false
        // never clears the latch, which is why getIsCloudEnabled can stay true after disabling.
        if (isCloud && !getForceDisable(context)) setIsCloudAlreadyEnabled(context, true);
    }


}
