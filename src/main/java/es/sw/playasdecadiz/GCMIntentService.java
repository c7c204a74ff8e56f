/*
 * Handles push messaging callbacks from the GCM library: registration results, errors, incoming
 * messages and deleted-message notices. The registration id and the last error are stored in the
 * MisPreferencias preferences; registration sets the error key to "0" and an error sets the id to
 * "0". An incoming message that carries id_emisor is treated as a chat message. It is broadcast
 * locally when the chat screen is in front, and in every case it becomes a system notification
 * that opens the chat with the sender's data. Other messages and deleted-message notices produce a
 * generic notification that opens the received-messages list.
 */
package es.sw.playasdecadiz;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import es.sw.playasdecadiz.gcm.CommonUtilities;
import es.sw.playasdecadiz.gcm.ServerUtilities;
import es.sw.playasdecadiz.menu.options.ListaMensajesRecibidosActivity;
import es.sw.playasdecadiz.mostrar.ChatUsuariosPlayaActivity;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.List;

import org.json.JSONArray;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	JSONParser jsonParser = new JSONParser();
	// lista de envios PUSH Json
	JSONArray usuario = null;

	public GCMIntentService() {
		// The sender id given to the base class identifies the project whose messages this service
		// receives.
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * Method called on device registered
	 * */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
		PreferenciasUtils.saveStringAtribute(context, "MisPreferencias","id_push",registrationId);
		PreferenciasUtils.saveStringAtribute(context, "MisPreferencias","id_push_error","0");
	}

	/**
	 * Method called on device unregistered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// The server is told to drop the id only when it was registered there; otherwise the
		// callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		PreferenciasUtils.saveStringAtribute(context, "MisPreferencias","id_push_error",errorId);
		PreferenciasUtils.saveStringAtribute(context, "MisPreferencias","id_push","0");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
				errorId));
		PreferenciasUtils.saveStringAtribute(context, "MisPreferencias","id_push_error",errorId);
		PreferenciasUtils.saveStringAtribute(context, "MisPreferencias","id_push","0");
		// The base class's answer decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Method called on receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message, title;
		Class<?> cls = null;

		Log.i(TAG, "Received message");
		// getSerializable only tests whether id_emisor is present; the values themselves are read
		// with getString.
		if (intent.getExtras()!=null && intent.getExtras().getSerializable("id_emisor")!=null){
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			Log.d("Current activity", "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName() + "   Package Name :  " +componentInfo.getPackageName());
			String idEmisor    = intent.getExtras().getString("id_emisor");
			String idReceptor  = intent.getExtras().getString("id_receptor");
			String titulo      = intent.getExtras().getString("nombre_emisor");
			String idplaya     = intent.getExtras().getString("id_playa");
			// %14s pads the text on the left with spaces to at least 14 characters, so "Hola"
			// becomes ten spaces followed by Hola, while longer texts are left unchanged.
			String message_aux = String.format("%14s",intent.getExtras().getString("message"));
			// Class.toString yields "class " plus the full name, so this check holds when the
			// front activity's class name is contained in it, which means the chat screen is open.
			if(ChatUsuariosPlayaActivity.class.toString().contains(taskInfo.get(0).topActivity.getClassName())){ // activity se esta ejecutando en el movil
				sendMessage(idEmisor,idReceptor,titulo,idplaya,message_aux);
			}
			//
			Intent notificationIntent;
			cls = ChatUsuariosPlayaActivity.class;
			notificationIntent = new Intent(context, ChatUsuariosPlayaActivity.class);
			// The ids arrive as strings and are passed on as Integer extras; Integer.valueOf
			// throws NumberFormatException if one of them is not a decimal number.
			notificationIntent.putExtra("id_emisor_push", Integer.valueOf(idEmisor));
			notificationIntent.putExtra("id_receptor_push", Integer.valueOf(idReceptor));
			notificationIntent.putExtra("nombre_emisor_push", titulo);
			notificationIntent.putExtra("id_playa_push", Integer.valueOf(idplaya));
			notificationIntent.putExtra("pushmsg", 1);
			// notifica de mundo
			CommonUtilities.displayMessage(context, message_aux);
	        // notifica en el SO
	        generateNotification(context, titulo, message_aux, cls, notificationIntent);

		}else{
			// notificaciones sin datos del emisor
			message = getString(R.string.gcm_message);
			title   = getString(R.string.app_tittle);
			cls = ListaMensajesRecibidosActivity.class;
			// notifica de mundo
			CommonUtilities.displayMessage(context, message);
	        // notifica en el SO
	        generateNotification(context, title, message, cls, null);
		}
    }
	/**
	 * Delivers the message to receivers inside this app process through LocalBroadcastManager,
	 * under the EVENTO_RECIBIR_MENSAJE action and with the ids converted to Integer.
	 */
	private void sendMessage(String idEmisor, String idReceptor, String nombre, String idplaya, String message) {
	    Log.d("sender", "Broadcasting message");
	    Intent intent = new Intent(CommonUtilities.EVENTO_RECIBIR_MENSAJE);
	    // You can also include some extra data.
	    intent.putExtra("message", "This is my message!");
	    intent.putExtra("id_emisor", Integer.valueOf(idEmisor));
	    intent.putExtra("id_receptor", Integer.valueOf(idReceptor));
	    intent.putExtra("nombre", nombre);
	    intent.putExtra("id_playa", Integer.valueOf(idplaya));
	    // This second put under the message key replaces the earlier constant text, so receivers
	    // get the formatted message.
	    intent.putExtra("message", message);      
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	  }
 
	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// total is the number of messages the server discarded, and it is inserted into the
		// gcm_deleted string.
		String message = getString(R.string.gcm_deleted, total);
		String title = getString(R.string.app_tittle);
		Class<?> cls = ListaMensajesRecibidosActivity.class;
		// notifica de mundo
		CommonUtilities.displayMessage(context, message);
        // notifica en el SO
        generateNotification(context, title, message, cls, null);
	}


    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private  static void generateNotification(Context context, String title, String message, 
        Class<?> cls, Intent notificationIntent) {
        int icon = R.drawable.ic_home_title;

        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when);
        
        notification.setDefaults(Notification.DEFAULT_ALL);
        // When no prepared intent is given, a plain one that opens cls is built.
        if (notificationIntent==null){
        	notificationIntent = new Intent(context, cls);
        }
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target back to the
        // front and hands it the intent, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                   Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is always 0, so FLAG_CANCEL_CURRENT drops the previous pending intent
        // and the new extras take effect.
        PendingIntent intent =
                PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
     

        notification.setContentTitle(title).setContentText(message).setContentIntent(intent);
        // Notification id 0 is used every time, so each new notification replaces the previous one
        // instead of adding another.
        notificationManager.notify(0, notification.build());
 
      
    }
}
