// Stand-in for the Facebook SDK 3 WebDialog (a sign-in/social service, not rebuilt here): the feed
// dialog shows the post's fields with "Publicar" / "Cancelar" and answers the OnCompleteListener.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * The feed dialog posts nothing: it lists the given parameters as text, and Publicar returns a
 * random post_id, unlike the Facebook SDK, whose WebDialog loads Facebook's page in a web view.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, Bundle parametros, final OnCompleteListener listener) {
		super(context);
		LinearLayout contenido = new LinearLayout(context);
		contenido.setOrientation(LinearLayout.VERTICAL);
		for (String clave : parametros.keySet()) {
			TextView linea = new TextView(context);
			linea.setText(clave + ": " + parametros.get(clave));
			contenido.addView(linea);
		}

		Button publicar = new Button(context);
		publicar.setText("Publicar");
		publicar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					Bundle valores = new Bundle();
					valores.putString("post_id", UUID.randomUUID().toString());
					listener.onComplete(valores, null);
				}
			}
		});
		contenido.addView(publicar);

		Button cancelar = new Button(context);
		cancelar.setText("Cancelar");
		cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		contenido.addView(cancelar);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onComplete(null, new FacebookOperationCanceledException());
				}
			}
		});
		setContentView(contenido);
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private final Bundle parametros;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parametros) {
			this.context = context;
			this.parametros = parametros;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, parametros, listener);
		}
	}
}
