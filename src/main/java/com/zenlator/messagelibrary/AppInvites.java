/*
 * Prompts the user once to invite friends, and offers invite and share actions through app invite
 * intents or a system chooser. The constructor stores a first-seen time when none is recorded.
 * Once the interval has passed and the shown flag is still clear, it sets the flag and posts
 * inviteDialogTask, whose positive button calls sendInvite with an empty message so the default
 * text is built. showShareDialog posts a list dialog whose first item leads to sendHtmlInvite and
 * any other to shareViaChooser. Failures to start these intents are printed rather than thrown.
 */
package com.zenlator.messagelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class AppInvites implements GoogleApiClient.OnConnectionFailedListener {
    private Activity activity;
    private PreferenceHolder preferences;
    private long inviteIntervalMillis = 172800000; // 2880 minutes = two days

    /**
     * This must be an Activity, because dialogs are built on it and the invite intents are started
     * for a result.
     */
    public AppInvites(Activity context) {
        this.activity     = context;
        this.preferences  = new PreferenceHolder(activity);

        long currentTimestamp  = System.currentTimeMillis();
        long loadInviteTimeout = preferences.getAppInviteFirstTime();

        // Zero means no first time is stored, so the current time is saved and the interval starts
        // from this construction; e.g. first seen at T, the prompt becomes due on a construction
        // at or after T + 172800000 ms.
        if (loadInviteTimeout == 0) {
            loadInviteTimeout = currentTimestamp;
            preferences.setAppInviteFirstTime(currentTimestamp);
        }

        // The flag is set before posting, so later constructions skip the prompt even if this one
        // never appears.
        if (!preferences.isInviteMessageShown() && (currentTimestamp >= loadInviteTimeout + inviteIntervalMillis)) {
            preferences.setInviteMessageShown(true);
            // new Handler() binds to the constructing thread's Looper, so that thread needs one,
            // and posting runs the dialog after the constructor returns. inviteDialogTask is
            // already set here because field initializers run before the constructor body.
            new Handler().post(inviteDialogTask);
        }
    }

    protected Runnable inviteDialogTask = new Runnable() {
        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(R.string.invitation_title)
                .setMessage("Invite your friends to use this wonderful app.")
                .setPositiveButton("Invite Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendInvite("");
                    }
                });

            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });

            // With SYSTEM_ALERT_WINDOW granted, the dialog is shown as a system alert window type;
            // otherwise it is an ordinary dialog on the activity.
            if (activity.getPackageManager().checkPermission("android.permission.SYSTEM_ALERT_WINDOW", activity.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                Dialog dialog = builder.create();
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            } else {
                builder.show();
            }
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only logged at debug level.
        Log.d("AppInvite", "onConnectionFailed:" + connectionResult);
    }

    public void showShareDialog(final String subject, final String text, final Uri uri) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.share)
                        .setItems(R.array.invite_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index picked from invite_array: 0 sends the HTML
                                // invite, and 1 or any other index opens the chooser.
                                switch (which) {
                                    case 0:
                                        sendHtmlInvite(subject, text);
                                        break;

                                    case 1:
                                    default:
                                        shareViaChooser(subject, text, uri);
                                        break;
                                }
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * subject and html are inserted into the email HTML unescaped, inside a right-to-left block,
     * and subject also ends the email subject line.
     */
    public void sendHtmlInvite(String subject, String html)
    {
        String message     = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "</head>\n" +
                "   <body>\n" +
                "       <div style='direction:rtl;'>\n" +
                "       <h1>" + subject + "</h1>\n" +
                html + "\n" +
                "       </div>\n" +
                "       <div\n>" +
                "       via <a href='https://twitter.com/search?f=tweets&vertical=default&q=%23DailyHeadlines&src=typd'>#DailyHeadlines</a> app by <a href='https://www.facebook.com/examplesoft'>#Examplesoft</a>" +
                "       </div>\n" +
                "       <div>\n" +
                "       <a href='https://play.google.com/store/apps/details?id=com.example.headlines&hl=en'><img src='https://play.google.com/intl/en_us/badges/images/generic/en_badge_web_generic.png' style='padding-left:1px;' height='33%' width='33%'/></a>\n" +
                "<br>" +
                "       <a href='https://itunes.apple.com/pk/app/daily-headlines/id000000000?mt=8'><img src='https://upload.wikimedia.org/wikipedia/commons/thumb/3/3c/Download_on_the_App_Store_Badge.svg/640px-Download_on_the_App_Store_Badge.svg.png' style='padding-left:8px;' height='31%' width='29%'/></a>\n" +
                "       </div>\n" +
                "   </body>\n" +
                "</html>";

        String shortMessage = "via @DailyHeadlines - " + subject;

        // The title and deep link come from string resources; the result returns to the activity's
        // onActivityResult with request code 2211.
        Intent invitation = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invitation_title))
                .setEmailHtmlContent(message)
                .setEmailSubject(shortMessage)
                .setMessage(" ")
                .setDeepLink(Uri.parse(activity.getString(R.string.invitation_deep_link)))
                .build();

        try {
            // Any failure to start the invite, such as no activity to handle it, is printed and
            // swallowed.
            activity.startActivityForResult(invitation, 2211);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void shareViaChooser(String subject, String text, Uri uri) {
        // Html.fromHtml runs twice: the first pass strips tags and decodes entities, and the
        // second strips markup those entities produced, e.g. &lt;b&gt;hi&lt;/b&gt; becomes
        // <b>hi</b> and then hi.
        text = subject + "\n\n" + Html.fromHtml(Html.fromHtml(text).toString()).toString();
        text = text + "\n\nvia #DailyHeadlines app by #Examplesoft" +
                "\nhttps://play.google.com/store/apps/details?id=com.example.headlines";

        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            // uri must be non-null; toString on null throws inside the try, the exception is
            // printed and no chooser opens.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri.toString()));
            sharingIntent.setType("text/plain");

            activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendInvite(String message) {
        String appName = activity.getString(activity.getApplicationInfo().labelRes);

        // A null or empty message is replaced by the app label followed by the invitation_message
        // resource.
        if (message == null || message.isEmpty()) {
            message = appName + " " + activity.getString(R.string.invitation_message);
        }

        Intent invitation = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invitation_title))
            .setMessage(message)
            .setDeepLink(Uri.parse(activity.getString(R.string.invitation_deep_link)))
            .setCallToActionText(activity.getString(R.string.invitation_cta))
            .build();

        try {
            activity.startActivityForResult(invitation, 2211);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
