package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google App Invites (a service, not rebuilt here): the builder makes an Intent that
 * carries what it was given.
 */
public class AppInviteInvitation {
    public static final String ACTION = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION);

        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title);
        }

        /**
         * Google's builder rejects messages over 100 characters; this stub takes any.
         */
        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setEmailSubject(String emailSubject) {
            intent.putExtra("emailSubject", emailSubject);
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String emailHtmlContent) {
            intent.putExtra("emailHtmlContent", emailHtmlContent);
            return this;
        }

        /**
         * Google's builder requires 2 to 20 characters; this stub checks none.
         */
        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            intent.putExtra("callToActionText", callToActionText);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra("deepLink", deepLink);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
