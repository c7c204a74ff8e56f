// Stand-in for the GCM client library's GCMBroadcastReceiver (Google's push service is not rebuilt here):
// hands the platform's intents to <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent servicio = new Intent(intent);
		servicio.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(servicio);
	}
}
