// Stand-in for the Facebook SDK 3 Session (a sign-in/social service, not rebuilt here):
// a session opens when asked and calls its StatusCallback with OPENED.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Opening shows no login and cannot fail: abrir goes straight to OPENED, adds the requested
 * permissions and calls the callback at once, unlike the Facebook SDK, which logs the user in and
 * reports later.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		private StatusCallback callback;
		private List<String> permisos = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permisos) {
			this.permisos = permisos;
			return this;
		}
	}

	private static Session sesionActiva;

	private SessionState estado = SessionState.CREATED;
	private final List<String> permisos = new ArrayList<String>();

	public Session(Context context) {
	}

	public static void setActiveSession(Session session) {
		sesionActiva = session;
	}

	public static Session getActiveSession() {
		return sesionActiva;
	}

	/** Crea una sesión nueva, la hace activa y la abre. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.abrir(new ArrayList<String>(), callback);
		return session;
	}

	public SessionState getState() {
		return estado;
	}

	public boolean isOpened() {
		return estado == SessionState.OPENED;
	}

	public boolean isClosed() {
		return estado == SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return permisos;
	}

	public void openForRead(OpenRequest request) {
		abrir(request.permisos, request.callback);
	}

	public void openForPublish(OpenRequest request) {
		abrir(request.permisos, request.callback);
	}

	private void abrir(List<String> nuevos, StatusCallback callback) {
		estado = SessionState.OPENING;
		permisos.addAll(nuevos);
		estado = SessionState.OPENED;
		if (callback != null) {
			callback.call(this, estado, null);
		}
	}
}
