/*
 * Stand-in for com.marvinlabs.intents.PhoneIntents, which no registry here serves. Written from its caller.
 */
package com.marvinlabs.intents;

import android.content.Intent;
import android.net.Uri;

public class PhoneIntents {

    /** Opens the dialer with the number filled in. */
    public static Intent newDialNumberIntent(String phoneNumber) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.replace(" ", "")));
    }
}
