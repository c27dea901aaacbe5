// Stand-in for play-services-appinvite's AppInviteInvitation, which is not served here: builds the
// intent that starts the invitation screen with its texts, and reads the ids that screen returns.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

public final class AppInviteInvitation {
    private static final String PREFIX = "com.google.android.gms.appinvite.";

    private AppInviteInvitation() {
    }

    /** The ids of the invitations sent; none when the screen was cancelled. */
    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = resultCode == Activity.RESULT_OK && data != null
                ? data.getStringArrayExtra(PREFIX + "RESULT_INVITATION_IDS") : null;
        return ids == null ? new String[0] : ids;
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(PREFIX + "ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra(PREFIX + "TITLE", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(PREFIX + "MESSAGE", message);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            intent.putExtra(PREFIX + "CALL_TO_ACTION_TEXT", callToActionText);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
