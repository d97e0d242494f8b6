package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google App Invites (a service, not rebuilt here): the builder makes an Intent that
 * carries what it was given. a(CharSequence) message, a(String) email subject, b(String) email
 * HTML, b(CharSequence) call to action, a(Uri) deep link.
 */
public class AppInviteInvitation {
    public static final String ACTION = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION);

        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title);
        }

        public IntentBuilder a(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder a(String emailSubject) {
            intent.putExtra("emailSubject", emailSubject);
            return this;
        }

        public IntentBuilder b(String emailHtmlContent) {
            intent.putExtra("emailHtmlContent", emailHtmlContent);
            return this;
        }

        public IntentBuilder b(CharSequence callToActionText) {
            intent.putExtra("callToActionText", callToActionText);
            return this;
        }

        public IntentBuilder a(Uri deepLink) {
            intent.putExtra("deepLink", deepLink);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
