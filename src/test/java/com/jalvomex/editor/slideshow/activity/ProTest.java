/*
 * Exercises the pro purchase screen and the Be-Pro task screens. The purchase test checks that the
 * buy button starts a store view intent while the pro flag stays off. The Be-Pro test walks the
 * task list and checks each task's intent. It then views every editing-skill GIF and confirms
 * learning, after which a pause and resume of the task screen enable its activate button.
 */
package com.jalvomex.editor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;

import org.junit.Test;
import org.xvideo.videoeditor.database.ConfigServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The pro purchase screen (billing unpaid) and the Be-Pro tasks. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {

    @Test
    public void buyingOpensTheProAppsStorePageAndLeavesTheUserUnpaid() {
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        buy.findViewById(R.id.tv_vip_buy).performClick();
        Intent store = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is the package name plus .pro, followed by a referrer parameter.
        assertTrue(store.getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=" + buy.getPackageName() + ".pro&referrer="));
        // Opening the store grants nothing: the app still reports no pro version.
        assertFalse(VideoEditorApplication.isProVersion());
    }

    @Test
    public void beProTasksOpenTheirPagesAndTheirDoneRowsEnableActivation() {
        ActivityController<BeProActivity> controller = Robolectric.buildActivity(BeProActivity.class).setup();
        BeProActivity bePro = controller.get();
        ListView tasks = bePro.findViewById(R.id.list_task);
        Button activate = bePro.findViewById(R.id.bt_bepro_activate);
        assertFalse(activate.isEnabled());

        // Positions 0, 1 and 2 are the skill, share and view tasks, in that order.
        tasks.performItemClick(null, 0, 0);
        assertEquals(BeProEditingSkillActivity.class.getName(),
                shadowOf(bePro).getNextStartedActivity().getComponent().getClassName());
        tasks.performItemClick(null, 1, 1);
        // The share task starts a chooser, and the send intent is its EXTRA_INTENT.
        Intent send = shadowOf(bePro).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.jalvomex.editor.slideshow"));
        tasks.performItemClick(null, 2, 2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(bePro).getNextStartedActivity().getAction());

        // Pause and resume make the screen check its tasks again; opening the tasks alone does not
        // enable activation.
        controller.pause().resume();
        assertFalse(activate.isEnabled());

        BeProEditingSkillActivity skills = Robolectric.buildActivity(BeProEditingSkillActivity.class).setup().get();
        ListView skillList = skills.findViewById(R.id.list_skill);
        Button learned = skills.findViewById(R.id.bt_bepro_activate);
        for (int i = 0; i < BeProEditingSkillActivity.SKILL_GIFS.length; i++) {
            // The learned button stays disabled while any skill before this one is still unseen.
            assertFalse(learned.isEnabled());
            skillList.performItemClick(null, i, i);
            Dialog gif = ShadowDialog.getLatestDialog();
            WebView page = gif.findViewById(R.id.webview_skill);
            // Each dialog's WebView loads HTML that contains the GIF's URL, built from the
            // server's GIF base and the skill's file name.
            assertTrue(shadowOf(page).getLastLoadData().data
                    .contains(ConfigServer.getEditGifUrl() + BeProEditingSkillActivity.SKILL_GIFS[i]));
            gif.dismiss();
        }
        learned.performClick();
        assertTrue(skills.isFinishing());

        controller.pause().resume();
        // Once every skill was viewed and confirmed, the next resume enables activation.
        assertTrue(activate.isEnabled());
    }
}
