// Stand-in for the GCM client library's GCMBaseIntentService (Google's push service is not rebuilt here):
// turns the platform's REGISTRATION / RECEIVE intents into the callbacks the app overrides.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Registration errors go straight to onError: onRecoverableError is never called and nothing is
 * retried, unlike the GCM library, which retries recoverable errors with backoff; the sender ids
 * are ignored.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onDeletedMessages(Context context, int total);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = this;
		String accion = intent.getAction();
		if (GCMRegistrar.ACCION_REGISTRO.equals(accion)) {
			String regId = intent.getStringExtra("registration_id");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String anterior = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, anterior);
			} else if (intent.getStringExtra("error") != null) {
				onError(context, intent.getStringExtra("error"));
			}
		} else if (GCMRegistrar.ACCION_MENSAJE.equals(accion)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				Object total = intent.getExtras().get("total_deleted");
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total.toString()));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
