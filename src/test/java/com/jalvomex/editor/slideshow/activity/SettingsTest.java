/*
 * Checks that SettingActivity's choice dialogs store their values in AppPrefs and that a freshly
 * built activity shows them again. It also checks that sign-out clears the user session, and that
 * the help, terms and tips entries lead to their asset pages or screen. Dialog choices are found
 * by their shown text through a depth-first search of the dialog's view tree, so the tests follow
 * visible labels rather than view ids.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings: choices saved and read back; help, terms and editing-tip pages come from the assets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static RadioButton option(Dialog dialog, String text) {
        // The search starts at the decor view, so radio buttons anywhere in the dialog's window
        // are found.
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first: the view itself is checked first, then each child in order. The first match
     * wins, and null means no radio button in that subtree has the text.
     */
    private static RadioButton find(View view, String text) {
        // contentEquals compares against the button's CharSequence text without converting it to a
        // String.
        if (view instanceof RadioButton && text.contentEquals(((RadioButton) view).getText())) {
            return (RadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioButton found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void exportQualityAndWatermarkAreSavedAndShownAgain() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ln_setting_editor).performClick();
        option(ShadowDialog.getLatestDialog(), settings.getString(R.string.export_mode_hd)).performClick();
        // The HD choice is stored as export type 2; the 0 is the default returned when nothing is
        // stored.
        assertEquals(2, AppPrefs.getExportType(settings, 0));

        settings.findViewById(R.id.ln_setting_watermark).performClick();
        option(ShadowDialog.getLatestDialog(), settings.getString(R.string.setting_watermark_close)).performClick();
        // Turning the watermark off stores 1.
        assertEquals(1, AppPrefs.getWatermarkOpenTheme3d(settings));

        // A new activity instance reads the stored values, so its subtitle proves the choice was
        // persisted and not only shown.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(again.getString(R.string.export_mode_hd),
                ((TextView) again.findViewById(R.id.tv_setting_quality_subtitle)).getText().toString());
    }

    @Test
    public void outputPathLanguageAndSwitchesAreSavedAndReadBack() {
        Locale device = Locale.getDefault();
        // The default is set to German so that choosing English is a change of locale. The
        // previous default is restored in finally, so later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // The second entry of the path list is the choice stored as type 1.
            String sdCard = settings.getResources().getStringArray(R.array.set_path_list)[1];
            settings.findViewById(R.id.ln_setting_path).performClick();
            option(ShadowDialog.getLatestDialog(), sdCard).performClick();
            assertEquals(1, AppPrefs.getOutputPathType(settings, 0));

            settings.findViewById(R.id.ln_setting_language).performClick();
            option(ShadowDialog.getLatestDialog(), settings.getString(R.string.setting_language_english)).performClick();
            assertEquals(Locale.ENGLISH, settings.getResources().getConfiguration().locale);
            // Runs the posted work that finishes the activity before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(settings.isFinishing()); // closed, to be opened again in the new language

            ((CompoundButton) settings.findViewById(R.id.bt_setting_wifi_switch)).setChecked(true);

            // The wifi switch was changed on the finishing instance; this new instance shows
            // whether the value was stored.
            SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals(sdCard, ((TextView) again.findViewById(R.id.tv_setting_export_subtitle)).getText().toString());
            assertTrue(((CompoundButton) again.findViewById(R.id.bt_setting_wifi_switch)).isChecked());
            again.findViewById(R.id.ln_setting_language).performClick();
            // The language dialog marks the saved language as checked.
            assertTrue(option(ShadowDialog.getLatestDialog(), again.getString(R.string.setting_language_english)).isChecked());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void signOutLeavesNoUserLoggedIn() {
        // A user logged in earlier: the session and its stored entries.
        com.jalvomex.editor.VsCommunity.Api.VscUserinfoSession.setVSC_LoginType(1);
        com.jalvomex.editor.VsCommunity.Api.VscUserinfoSession.setUserID(42);
        com.jalvomex.editor.VsCommunity.Api.VscUserinfoSession.setLoginRequestId("login-42");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ln_setting_sign_out).performClick();
        // Sign-out resets the user ID to 0 and empties the login request ID.
        assertEquals(0, com.jalvomex.editor.VsCommunity.Api.VscUserinfoSession.getUserID());
        assertTrue(android.text.TextUtils.isEmpty(com.jalvomex.editor.VsCommunity.Api.VscUserinfoSession.getLoginRequestId()));
        // The login type is set back to 0 because the session values outlive this test.
        com.jalvomex.editor.VsCommunity.Api.VscUserinfoSession.setVSC_LoginType(0);
    }

    @Test
    public void helpTermsAndEditingTipsOpenTheirAssetPages() {
        SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
        // Runs posted work before the WebView's last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView helpView = help.findViewById(R.id.webview);
        // Only the prefix is fixed; the rest of the help file name is left open.
        assertTrue(shadowOf(helpView).getLastLoadedUrl().startsWith("file:///android_asset/help/setting_help_"));

        SettingTermsPrivacyActivity terms = Robolectric.buildActivity(SettingTermsPrivacyActivity.class).setup().get();
        WebView termsView = terms.findViewById(R.id.webview);
        assertEquals("file:///android_asset/help/setting_terms_privacy.html", shadowOf(termsView).getLastLoadedUrl());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ln_setting_tips).performClick();
        // The tips entry starts the editing-skill screen instead of loading a page.
        assertEquals(SettingEditSkillActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
