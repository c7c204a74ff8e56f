package es.sw.playasdecadiz.gps.utils;

import android.location.Location;
import android.location.LocationListener;

/**
 * Implementations return the last known Location within the minDistance and minTime bounds, notify
 * the listener when the provider changes, and stop updates on cancel.
 */
public interface ILastLocationFinder {
	/**
	 * Recuperar última ubicación conocida, que obedece a la distancia y el tiempo paramaters.
	 * @param minDistance parametro minima de última ubicación Distancia válida
	 * @param minTime parametro mínimo de última ubicación Time válida
	 */
	Location getLastBestLocation(int minDistance, long minTime);

	/** Establece un oyente que será activado cuando la ubicación se ha cambiado proveedor. */
	void setChangedLocationListener(LocationListener l);

	/** Cancelar último Finder Ubicación y detener actualizaciones */
	void cancel();
}
