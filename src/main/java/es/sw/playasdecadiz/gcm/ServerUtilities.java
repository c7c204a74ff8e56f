package es.sw.playasdecadiz.gcm;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import android.content.Context;
import android.util.Log;

import es.sw.playasdecadiz.webservice.json.JSONParser;

/**
 * Comunicación con el servidor de demostración de GCM (CommonUtilities.SERVER_URL).
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	/**
	 * Da de baja el dispositivo en el servidor: envía por POST el campo regId a SERVER_URL/unregister
	 * (a la base de la propiedad playas.servidor si está puesta, ver JSONParser.urlReal).
	 */
	public static void unregister(final Context context, final String regId) {
		Log.i(TAG, "unregistering device (regId = " + regId + ")");
		String serverUrl = JSONParser.urlReal(CommonUtilities.SERVER_URL + "/unregister");
		HttpURLConnection conn = null;
		try {
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes(StandardCharsets.UTF_8);
			conn = (HttpURLConnection) new URL(serverUrl).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status != 200) {
				Log.e(TAG, "Unregister failed with error code " + status);
			}
		} catch (Exception e) {
			Log.e(TAG, "Unregister failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
