/*
 * Follows the FAQ from the OTC menu to a question read aloud by text-to-speech. After a fresh
 * sign-in, the OTC screen's FAQ entry starts FAQActivity. Its RecyclerView is laid out by hand so
 * that its view holders exist. The shadow TextToSpeech is then initialised, a row's play icon is
 * clicked, and utterance callbacks are fired to check that the icon switches between stop and
 * play. A callback from another thread must change the icon only once the main looper runs. Last,
 * a screen destroyed while its request is held must not leave its progress dialog showing.
 */
package com.garnenix.membersapp.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.SplashActivity;
import com.garnenix.membersapp.StandIn;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.otc.OTCMainActivity;
import com.ixderen.pinlocklib.PinLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import standin.server.StandInServer;

/** Issue 8, FAQ: the OTC menu opens the questions from FAQInterface, and a row is read aloud. */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Returns the resource id that the row's play drawable was created from, so icon changes
     * compare as drawable ids. The row must be laid out first, or findViewHolderForAdapterPosition
     * returns null.
     */
    private static int icon(RecyclerView rows, int row) {
        ImageView play = ((FAQAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(row)).iv_play_audio;
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void otcMenuOpensTheQuestionsAndARowIsReadAloud() throws InterruptedException {
        StandIn.server();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashActivity.class)).setup();
        StandIn.waitFor(() -> Helper.getProvidersDirectoryUrl(app) != null); // settings 103 stored, as the OTC screens need
        PinLockActivity.logout(app);
        CaregiverManager.getInstance().setMemberProfileId(null, app);
        StandIn.signIn("ana.rivera", "Member#101"); // feature 15086: the FAQ entry
        while (shadowOf(app).getNextStartedActivity() != null) { }

        // The static selectedCatalog is set before OTCMainActivity is built, so the screen opens
        // on the OTC catalog whose FAQ entry is clicked next.
        OTCMainActivity.selectedCatalog = OTCMainActivity.MembersCatalogs.OTC_CATALOG;
        OTCMainActivity otc = Robolectric.buildActivity(OTCMainActivity.class).setup().get();
        otc.findViewById(R.id.menuOTCFAQ).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), intent.getComponent().getClassName());

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.faq_otc_title_header), ((TextView) faq.findViewById(R.id.tv_titleHeader)).getText().toString());
        RecyclerView rows = faq.findViewById(R.id.rv_faqs);
        StandIn.waitFor(() -> rows.getAdapter() != null);
        // Measuring and laying out the list at 480 by 1600 creates view holders for both rows,
        // which findViewHolderForAdapterPosition and icon need.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        assertEquals(2, rows.getAdapter().getItemCount());
        FAQAdapter.ViewHolder second = (FAQAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(1);
        assertEquals("When does my balance renew?", second.tv_question.getText().toString());
        assertEquals("On the first day of each quarter.", second.tv_answer.getText().toString());

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Success is delivered to the init listener by hand, and the activity then sets its
        // language.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.US, tts.getCurrentLanguage()); // English app
        second.iv_play_audio.performClick();
        // The spoken text is the question followed directly by the answer with no separator, and
        // itemPlayingId becomes the row position, 1.
        assertEquals("When does my balance renew?On the first day of each quarter.", tts.getLastSpokenText());
        assertEquals(1, FAQActivity.itemPlayingId);
        // Start and done callbacks with the utterance id TEXT-TO-SPEECH switch the row's icon to
        // stop and back to play.
        tts.getUtteranceProgressListener().onStart("TEXT-TO-SPEECH");
        assertEquals(R.drawable.ic_stop_black_24dp, icon(rows, 1));
        tts.getUtteranceProgressListener().onDone("TEXT-TO-SPEECH");
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, icon(rows, 1));
        shadowOf(Looper.getMainLooper()).idle(); // the rows are bound again
        // A start delivered off the main thread must be posted rather than applied at once.
        // Joining the thread ensures the callback has returned before the icon is read.
        Thread engine = new Thread(() -> tts.getUtteranceProgressListener().onStart("TEXT-TO-SPEECH")); // the engine's own thread
        engine.start();
        engine.join();
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, icon(rows, 1)); // the view is not touched there
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_stop_black_24dp, icon(rows, 1)); // but on the main thread

        ActivityController<FAQActivity> left;
        // While this lock is held the FAQ request stays unanswered, so the screen runs its whole
        // lifecycle to destroy with the request pending. Its progress dialog must not still be
        // showing afterwards.
        synchronized (StandInServer.start().router()) { // the FAQ request waits in the stand-in
            left = Robolectric.buildActivity(FAQActivity.class, intent).setup().pause().stop().destroy();
        }
        assertFalse(left.get().progressDialog.isShowing());
    }
}
