/*
 * Exercises the library's PDMSMessage, UpdateCheck, AppInvites and AnalyticsHit classes against
 * the files MessageFixture serves. Results are checked where the user would meet them: dialogs,
 * started intents and analytics entries. Background work is waited out with MainLooper.idleUntil
 * when a result is expected, and with settle when a test must show that nothing happened. Request
 * counts come from the URIs the server recorded, and analytics are read from the newest ShadowLog
 * entry under FirebaseAnalytics.TAG, with PageFinishingWebView installed as the WebView shadow
 * throughout.
 */
package com.zenlator.messagelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenlator.testing.MainLooper;
import com.zenlator.testing.PageFinishingWebView;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageFinishingWebView.class)
public class MessageLibraryTest extends MessageFixture {

    /**
     * A dialog can exist before show is called, so this waits until the latest alert is both
     * created and showing.
     */
    private static AlertDialog shownDialog() {
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs the work the button posted, such as starting an activity,
        // before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives background work about half a second with no condition, idling every 50 ms; used before
     * asserting that nothing happened, which idleUntil cannot wait for.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private long messageRequests() {
        // Only requests for the message host count, because version files come through the same
        // proxy from another host.
        return server.requests().stream().filter(uri -> uri.startsWith("http://messages.example/")).count();
    }

    /**
     * Returns the newest entry under the analytics tag; with no entries logged, get throws.
     */
    private static String lastAnalytics() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void newerRemoteMessageIsDownloadedShownAndOpened() throws Exception {
        message(true);
        // Timestamp 5 is newer than anything stored yet, so the library downloads and shows the
        // message.
        announceMessage(5);
        PDMSMessage pdms = new PDMSMessage(activity, true, true);
        AlertDialog dialog = shownDialog();

        assertEquals("Eid greetings", shadowOf(dialog).getTitle().toString());
        // The HTML and plain fields come back percent-decoded from the file.
        assertEquals("<b>Eid Mubarak</b>", pdms.message.getHtmlText());
        assertEquals("Eid Mubarak", pdms.message.getText());
        assertTrue(pdms.message.isUrgent());
        // The announced timestamp is saved, which is what stops the same announcement from causing
        // another download.
        assertEquals(5, preferences.getFirebaseTimeStamp());
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://example.com/eid", shadowOf(activity).getNextStartedActivity().getDataString());
        // The positive button opens the message url and logs a hit with item Message and type
        // Download.
        assertTrue(lastAnalytics().contains("item_id=Message") && lastAnalytics().contains("content_type=Download"));
    }

    @Test
    public void arabicReaderGetsTheArabicFieldsAndCloseIsLogged() throws Exception {
        Locale locale = Locale.getDefault();
        // With an Arabic default locale the dialog takes its title and button from the _ar fields.
        Locale.setDefault(new Locale("ar"));
        try {
            message(true);
            announceMessage(5);
            PDMSMessage pdms = new PDMSMessage(activity, true, true);
            AlertDialog dialog = shownDialog();
            assertEquals("\u0639\u064a\u062f", shadowOf(dialog).getTitle().toString());
            assertEquals("\u0627\u0641\u062a\u062d", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("<b>\u0639\u064a\u062f</b>", pdms.message.getHtmlTextAr());
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            // The negative button closes the dialog and logs type Cancel.
            assertTrue(lastAnalytics().contains("content_type=Cancel"));
        } finally {
            // Restoring the locale in finally keeps the other tests in this JVM in their own
            // language even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void timestampNotNewerDownloadsNothing() throws Exception {
        message(true);
        announceMessage(5);
        // A stored timestamp equal to the announced one counts as nothing new.
        preferences.setFirebaseTimeStamp(5);
        new PDMSMessage(activity, true, true);
        settle();
        assertEquals(0, messageRequests());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ordinaryMessageWaitsOutTheIntervalSinceItsDownload() throws Exception {
        message(false);
        announceMessage(5);
        new PDMSMessage(activity, true, true);
        // A non-urgent message is fetched, two message requests in all, yet no dialog follows.
        MainLooper.idleUntil(() -> messageRequests() == 2);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Half a day later the same message, unchanged on the server, is shown from the stored file.
        preferences.setLastDownloadedMessageTime(System.currentTimeMillis() - 13 * 3600 * 1000L);
        // Backdating the last download by 13 hours passes the interval; the count rising from two
        // to three shows one more request on this run.
        new PDMSMessage(activity, true, true);
        assertEquals("Eid greetings", shadowOf(shownDialog()).getTitle().toString());
        assertEquals(3, messageRequests());
    }

    @Test
    public void anApplicationContextRunsTheLibrary() throws Exception {
        message(false);
        announceMessage(5);
        // With the application context rather than the Activity, the test only waits for the
        // parsed title to be set.
        PDMSMessage pdms = new PDMSMessage(activity.getApplicationContext(), true, true);
        MainLooper.idleUntil(() -> "Eid greetings".equals(pdms.message.getTitle()));
    }

    @Test
    public void newerVersionShowsTheUpdateDialogOncePerDay() throws Exception {
        // Entries above the app's own version, plus a third api14 entry, make an update available.
        write(versionXml, "<versions><arm>20</arm><x86>21</x86><api14>5</api14></versions>");
        UpdateCheck check = new UpdateCheck(activity, true);
        check.checkForUpdate();
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.UpdateTitle), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store listing for this package through a market URI.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        check.checkForUpdate();
        settle();
        // A second check on the same day fetches nothing, so the only request is the first version
        // file, whose path includes debug and the package name.
        assertEquals(Arrays.asList("http://updates.example/a/update/debug/" + activity.getPackageName() + ".xml"), server.requests());
    }

    @Test
    public void versionsAreReadInOrderAndTheSameVersionIsNoUpdate() throws Exception {
        UpdateCheck check = new UpdateCheck(activity, false);
        // parseVersions returns the element values as integers in document order.
        assertEquals(Arrays.asList(20, 21, 5), check.parseVersions(new ByteArrayInputStream(
                "<versions><arm>20</arm><x86>21</x86><api14>5</api14></versions>".getBytes())));

        // Both entries at 12 match the app's version, so the file is fetched once and no dialog
        // appears.
        write(versionXml, "<versions><arm>12</arm><x86>12</x86></versions>");
        check.checkForUpdate();
        MainLooper.idleUntil(() -> server.requests().size() == 1);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void invitePromptComesOnceTwoDaysAfterTheFirstRun() throws Exception {
        // The first run only records the current time as the first-run moment and shows nothing.
        new AppInvites(activity);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(System.currentTimeMillis() - preferences.getAppInviteFirstTime() < 60000);

        // Backdating the first run by three days passes the two-day wait.
        preferences.setAppInviteFirstTime(System.currentTimeMillis() - 3 * 86400000L);
        new AppInvites(activity);
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.invitation_title), shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The invite is started for a result with the AppInviteInvitation action and a message
        // that starts with a fixed app name.
        Intent invitation = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppInviteInvitation.ACTION, invitation.getAction());
        assertEquals("Bangla News " + activity.getString(R.string.invitation_message), invitation.getCharSequenceExtra("message").toString());

        // Once the prompt has been shown it does not return, so the latest dialog is still the
        // earlier one.
        new AppInvites(activity);
        settle();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareOffersTheHtmlInviteAndTheChooser() throws Exception {
        AppInvites invites = new AppInvites(activity);
        invites.showShareDialog("Floods", "<b>Rivers rise</b>", Uri.parse("http://example.com/floods"));
        AlertDialog dialog = shownDialog();
        // Item 0 builds an app invite whose email HTML puts the title in an h1 above the body and
        // whose subject adds a fixed prefix to the title.
        shadowOf(dialog).clickOnItem(0);
        Intent invitation = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(invitation.getStringExtra("emailHtmlContent").contains("<h1>Floods</h1>\n<b>Rivers rise</b>"));
        assertEquals("via @DailyHeadlines - Floods", invitation.getStringExtra("emailSubject"));

        invites.showShareDialog("Floods", "<b>Rivers rise</b>", Uri.parse("http://example.com/floods"));
        AlertDialog second = shownDialog();
        // Each showShareDialog call builds a new dialog instead of reusing the first one.
        assertNotSame(dialog, second);
        // Item 1 wraps a plain-text ACTION_SEND in a chooser: the subject is the title, the text
        // is the title, a blank line and the body without tags, and the uri is in EXTRA_STREAM.
        shadowOf(second).clickOnItem(1);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Floods", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Floods\n\nRivers rise"));
        assertEquals(Uri.parse("http://example.com/floods"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void analyticsEventsReachTheService() {
        // Building an AnalyticsHit logs an Initilize select_content event at once, and each later
        // call adds a newer entry for lastAnalytics to read.
        AnalyticsHit hit = new AnalyticsHit(activity, true, true);
        assertTrue(lastAnalytics().contains("select_content") && lastAnalytics().contains("item_id=Initilize"));
        hit.logPageHit();
        assertTrue(lastAnalytics().contains("item_id=hitPage"));
        hit.logContentSelection("Message", "Download", "Eid greetings");
        assertTrue(lastAnalytics().contains("item_name=Eid greetings") && lastAnalytics().contains("content_type=Download"));
    }
}
