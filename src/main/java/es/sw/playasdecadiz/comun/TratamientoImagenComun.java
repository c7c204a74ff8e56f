package es.sw.playasdecadiz.comun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for images loaded from the server.
 */
public class TratamientoImagenComun {

	/**
	 * Downloads the image at url (mapped as JSONParser.urlReal maps every request) and decodes it sampled down by a
	 * power of two, so it stays at least reqWidth x reqHeight. Returns null on any failure. It
	 * blocks, so call it off the UI thread.
	 */
	public static Bitmap decodeSampledBitmapFromUri(String url, int reqWidth, int reqHeight) {
		try {
			byte[] datos = descargar(JSONParser.urlReal(url));

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(datos, 0, datos.length, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(datos, 0, datos.length, options);
		} catch (Exception e) {
			return null;
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Halves while the next halving still leaves both sides at least the requested size.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}

	private static byte[] descargar(String url) throws Exception {
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conexion.getInputStream();
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = in.read(buffer)) != -1)
				salida.write(buffer, 0, leidos);
			in.close();
			return salida.toByteArray();
		} finally {
			conexion.disconnect();
		}
	}
}
