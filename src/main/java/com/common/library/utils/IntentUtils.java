package com.common.library.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

    /** The intent made explicit for the one service that answers it, or null when not exactly one does. */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // Since Android 5.0, bindService rejects implicit intents, hence this explicit form. Zero
        // or several matches give null rather than a pick.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (services == null || services.size() != 1) {
            return null;
        }
        ResolveInfo info = services.get(0);
        // The copy keeps the action, data and extras, and implicitIntent itself stays unchanged.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        return explicitIntent;
    }
}
