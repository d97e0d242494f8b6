/*
 * Runs the message library against an Activity under Robolectric, using server, activity,
 * preferences and the setup helpers inherited from MessageFixture. After a message and a version
 * file are prepared, one PDMSMessage shows a message dialog and an update dialog. The two are told
 * apart by their positive buttons and clicked, and the URIs they open and the server's requests
 * are printed. AppInvites then shows the invite prompt and, twice, the share dialog. The run ends
 * with the analytics log lines.
 */
package com.zenlator.messagelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenlator.testing.MainLooper;
import com.zenlator.testing.PageFinishingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The message library's example, with an Activity as its caller: a remote message, the update
 * check, the invite prompt, both share choices and the analytics events.
 * Run: mvn -B -q test -Dtest=MessagesExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageFinishingWebView.class)
public class MessagesExample extends MessageFixture {
    /**
     * Index of the next shown dialog to print; each printNextDialog call advances it by one.
     */
    private int dialogsSeen;

    @Test
    public void run() throws Exception {
        System.out.println("Message and update servers' stand-in at 127.0.0.1:" + server.port() + " (the JVM's HTTP proxy)");
        message(true);
        // The version file offers 21 for x86 and 20 for arm; the line below prints 21 next to the
        // app's versionCode.
        write(versionXml, "<versions><arm>20</arm><x86>21</x86></versions>");
        announceMessage(System.currentTimeMillis());
        System.out.println("Remote config announces a newer message_timestamp");

        PDMSMessage pdms = new PDMSMessage(activity, true, true);
        System.out.println("The update check runs too: the server has version 21, the app "
                + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        // The two dialogs can appear in either order, so the one whose positive button reads Open
        // is taken as the message and the other as the update.
        AlertDialog first = printNextDialog("Dialog");
        AlertDialog second = printNextDialog("Dialog");
        AlertDialog message = first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("Open") ? first : second;
        AlertDialog update = message == first ? second : first;
        System.out.println("  message text: " + pdms.message.getText() + " / html: " + pdms.message.getHtmlText());
        // click idles the looper, so the activity the button starts is already queued when it is
        // read.
        click(update, DialogInterface.BUTTON_POSITIVE);
        System.out.println("  update button opens: " + shadowOf(activity).getNextStartedActivity().getDataString());
        click(message, DialogInterface.BUTTON_POSITIVE);
        System.out.println("  message button opens: " + shadowOf(activity).getNextStartedActivity().getDataString());
        // Every request the server received during both checks.
        for (String uri : server.requests()) {
            System.out.println("  server asked: " + uri);
        }

        // 3 × 86,400,000 ms = 259,200,000 ms before now, the first-run age the next label calls
        // three days. It is set before AppInvites is built.
        preferences.setAppInviteFirstTime(System.currentTimeMillis() - 3 * 86400000L);
        AppInvites invites = new AppInvites(activity);
        AlertDialog invite = printNextDialog("Invite prompt (first run three days ago)");
        click(invite, DialogInterface.BUTTON_POSITIVE);
        // Invite Now starts an activity for a result, so the intent is read from the for-result
        // queue.
        printIntent("  Invite Now starts", shadowOf(activity).getNextStartedActivityForResult().intent);

        // Each pass opens a fresh share dialog and picks item 0, then item 1. Item 0 starts an
        // activity for a result; item 1 starts a plain one whose EXTRA_INTENT holds a second
        // intent, printed on its own line.
        for (int choice = 0; choice < 2; choice++) {
            invites.showShareDialog("Floods in the north", "<b>Rivers rise</b>", Uri.parse("http://example.com/floods"));
            AlertDialog share = printNextDialog("Share dialog");
            ListView items = share.getListView();
            System.out.println("  choice " + choice + ": " + items.getAdapter().getItem(choice));
            shadowOf(share).clickOnItem(choice);
            Intent started = choice == 0 ? shadowOf(activity).getNextStartedActivityForResult().intent : shadowOf(activity).getNextStartedActivity();
            printIntent("  starts", started);
            if (choice == 1) {
                printIntent("  which offers", started.getParcelableExtra(Intent.EXTRA_INTENT));
            }
        }

        System.out.println("Analytics events:");
        // Log lines under FirebaseAnalytics.TAG, in the order they were logged during the whole
        // run.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseAnalytics.TAG)) {
            System.out.println("  " + item.msg);
        }
    }

    private AlertDialog printNextDialog(String what) {
        // Waits until more dialogs have been shown than printed, then takes the next one in show
        // order.
        MainLooper.idleUntil(() -> ShadowDialog.getShownDialogs().size() > dialogsSeen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(dialogsSeen++);
        CharSequence text = shadowOf(dialog).getMessage();
        // The message part is left out when the dialog has no message text.
        System.out.println(what + ": \"" + shadowOf(dialog).getTitle() + "\""
                + (text == null || text.length() == 0 ? "" : " \"" + text + "\"") + buttons(dialog));
        return dialog;
    }

    /**
     * Lists the positive, then the negative button label in brackets, skipping a missing button or
     * one with empty text. A dialog with only an Open button gives " [Open]".
     */
    private static String buttons(AlertDialog dialog) {
        StringBuilder text = new StringBuilder();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which) != null && dialog.getButton(which).getText().length() > 0) {
                text.append(" [").append(dialog.getButton(which).getText()).append(']');
            }
        }
        return text.toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so the click's effects, such as a started activity, are visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printIntent(String what, Intent intent) {
        // Prints the action, then the data Uri if set, then each extra on its own indented line.
        StringBuilder text = new StringBuilder(what).append(": ").append(intent.getAction());
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // EXTRA_INTENT is left out because the share loop prints the inner intent
                // separately. Newlines in values are flattened so each extra stays on one line.
                if (!Intent.EXTRA_INTENT.equals(key)) {
                    text.append("\n      ").append(key).append(" = ").append(String.valueOf(extras.get(key)).replace("\n", " "));
                }
            }
        }
        System.out.println(text);
    }
}
