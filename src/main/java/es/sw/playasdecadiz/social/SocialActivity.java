/*
 * Static helpers that let the app share content and show an ad. It can share text through the
 * system chooser, email, the Facebook feed dialog or one chosen app, and it can share the current
 * image of an ImageView. It can also open a URL and add a banner ad. compartir routes a menu
 * position to email, Facebook or app-targeted sharing. For images, shareImage asks
 * initializeCacheDir to write the bitmap as a JPEG into a cache directory, then shares that file's
 * URI. The Facebook path runs createFacebookConnection, which opens or reuses a session, and then
 * publishFeedDialog. The two static fields record the cache directory found on the last image
 * write.
 */
package es.sw.playasdecadiz.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import es.sw.playasdecadiz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SocialActivity {

	/**
	 * Set by each initializeCacheDir call; false until a call finds its cache directory present.
	 */
	private static boolean sIsDiskCacheAvailable = false;
	/**
	 * Last cache directory chosen by initializeCacheDir, or null before the first successful
	 * lookup.
	 */
	private static File sRootDir = null;
	
	public static void share(Context ctx,String subject, String texto ) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
		// createChooser forces the picker to appear even when the user has a default app for
		// text/plain sends.
		ctx.startActivity(Intent.createChooser(sendIntent,ctx.getString(R.string.eti_share)));
	}

	
	public static void compartir(Activity activity, int pos, String subject, String texto){
		
		// 0 sends email, 1 posts to Facebook, and any other value, including negatives, goes to
		// shareApp with a hard-coded app-name substring and no image.
		if (pos == 0)
			sendemail(activity,new String(),subject,texto);
		else if (pos == 1)
			createFacebookConnection(activity, subject, texto);
		else
			shareApp(activity, "twitter", null, subject, texto);

	}
	
	// ---------------------------------- EMAIL -----------------------------------

	public static void sendemail (final Activity activity,final String email, final String btn_nombre, final String texto_email){
							
			// No chooser wraps this intent, so when nothing handles it, startActivity throws
			// ActivityNotFoundException, which the catch below turns into a toast.
			Intent intentEmail = new Intent(Intent.ACTION_SEND);
			intentEmail.setType("text/html");
			intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			intentEmail.putExtra(Intent.EXTRA_SUBJECT, btn_nombre);
			intentEmail.putExtra(Intent.EXTRA_TEXT, texto_email);
												
			// Enviar e-mail
			try {
				activity.startActivity (intentEmail);
			}
			catch (Exception e){
				// Muestra mensaje error si al no existe un cliente de email disponible 
				Toast.makeText(activity, "Necesitas configurar una cuenta de correo", Toast.LENGTH_SHORT).show();
			}												

												
	}


	// ---------------------------------- BROWSER -----------------------------------

	public static void openBrowser(Activity activity, String url){
		// A url with no scheme, such as "www.example.com", gets "http://" put before it.
		if (!url.contains("://"))
			url = "http://" + url;
		// A missing browser is not caught here and surfaces as an exception to the caller.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}


	// ---------------------------------- FACEBOOK -----------------------------------

	public static void createFacebookConnection(final Activity activity, final String titulo, final String texto){
		
		// A new Session is created on every call and made the active one, replacing any earlier
		// active session.
		Session session = new Session(activity);
		Session.setActiveSession(session);
		
		// Runs on each session state change, both after the initial open and after the
		// publish-permission request below, which registers this same callback.
		Session.StatusCallback statusCallback = new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, final Exception exception) {
				
				String message = "Facebook session status changed - "
						+ session.getState() + " - Exception: " + exception;
				
				Log.w("Facebook test", message);
								
				if( session.isOpened() || session.getPermissions().contains("publish_actions") ) {
					
					Bundle postParams = new Bundle();
					
					postParams.putString("name", titulo);
					postParams.putString("caption", activity.getResources().getString(R.string.texto_social_caption));
					postParams.putString("description", texto);
					postParams.putString("link", "http://short-link.example/3tzve");
					postParams.putString("picture", "http://beach-app.example/app/ic_launcher.png");
										
					publishFeedDialog(activity, postParams);
								
				} else if( session.isOpened() ) {
					// necesito pedir permisos
					Session.OpenRequest open = new Session.OpenRequest(activity)
					.setCallback(this);
					
					List<String> permission = new ArrayList<String>();
					permission.add("publish_actions");
					
					open.setPermissions(permission);
					
					Log.w("Facebook test", "Open for publish");
					// Reusing this callback means the session's next state change comes back into
					// call().
					session.openForPublish(open);
				}
				
			}
			
		};
		
		// There are three paths: an already open session posts at once; a session that is neither
		// opened, closed nor opening is opened for read with the callback; otherwise
		// openActiveSession opens one with login UI allowed (true).
		if (session.isOpened()) {
			// sesion ya abierta no necesito abrirla otra vez
			Bundle postParams = new Bundle();
			postParams.putString("name", titulo);
			postParams.putString("caption", activity.getResources().getString(R.string.texto_social_caption));
			postParams.putString("description", texto);
			postParams.putString("link", "www.beach-app.example");
			postParams.putString("picture", "http://beach-app.example/app/ic_launcher.png");
			publishFeedDialog(activity, postParams);
		}
		else if (!session.isOpened() && !session.isClosed()
				&& session.getState() != SessionState.OPENING ) {
			// para abrir una nueva sesion si no hay una activa 
			Session.OpenRequest open = new Session.OpenRequest(activity).setCallback(statusCallback);
			
			session.openForRead(open);
		} else {
			Log.w("Facebook test", "Open active session");
			Session.openActiveSession(activity, true, statusCallback);
		}
		
		
	}
	
	/**
	 * The dialog uses the session made active in createFacebookConnection. On completion, success
	 * with a post id shows a thank-you toast, a cancel is silent, and any other error shows an
	 * error toast.
	 */
	private static void publishFeedDialog(final Activity activity, Bundle postParams) {
		
		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(activity,
						Session.getActiveSession(),
						postParams)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
							
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								if( error == null ) {
									//when the story is posted, echo the success
									//and the post id
									final String postId = values.getString("post_id");
									// Completion without an error can still carry no post_id, and
									// then nothing is shown.
									if (postId != null) {
										Toast.makeText(activity, "Gracias por compartir!", Toast.LENGTH_LONG).show();
									}
								}
								else if (error instanceof FacebookOperationCanceledException) {
									// User clicked the "x" button
								}
								else
								{
									Toast.makeText(activity.getApplicationContext(),
											"Ha ocurrido un error. Intentalo m\ufffds tarde por favor", Toast.LENGTH_LONG).show();
								}
							}
						})
						.build();
		feedDialog.show();
	}
	
	// -------------------------------- Share App ----------------------------------------
	
	public static void shareApp(final Activity activity, final String nameApp, 
			final String imagePath, final String subject, final String texto){
	
		// Becomes true once at least one installed activity matches nameApp; this is what decides
		// between the chooser and the install toast.
		boolean app = false;
	    final List<Intent> targetedShareIntents = new ArrayList<Intent>();
	    Intent share = new Intent(android.content.Intent.ACTION_SEND);
	    share.setType("text/plain");
	    // Candidates are activities that accept text/plain sends, but each targeted intent built
	    // below is typed image/jpeg.
	    List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);
	    // With no text/plain handlers at all, the method returns without a toast or a chooser.
	    if (!resInfo.isEmpty()){
	        for (ResolveInfo info : resInfo) {
	            Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
	            targetedShare.setType("image/jpeg");
	            // Only the package and class names are lowercased, so nameApp must be lowercase to
	            // match. For example, "abc" matches package "com.Abc.client", but "Abc" does not.
	            if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
	                targetedShare.putExtra(Intent.EXTRA_TEXT, texto);
	                if (imagePath != null)
	                	targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
	                // setPackage pins each intent to one app, so the chooser lists only the
	                // matched apps.
	                targetedShare.setPackage(info.activityInfo.packageName);
	                targetedShareIntents.add(targetedShare);
	                app = true;
	            }
	        }
	        if (app){
	        // app being true guarantees the list is non-empty, so remove(0) is valid. The first
	        // match becomes the chooser's main intent, and the rest ride along as
	        // EXTRA_INITIAL_INTENTS so that every match appears.
	        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
	        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
	        activity.startActivity(chooserIntent);
	        }
	        else
	        	Toast.makeText(activity, "Necesita instalar la app de " + nameApp +" para compartir", Toast.LENGTH_SHORT).show();
	    }
	}
	
	
	// -------------------------------- Share Image ----------------------------------------
	
	public static void shareImage(Activity activity, ImageView image){
		final ProgressDialog pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Comprimiendo imagen...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // The view must hold a BitmapDrawable; any other drawable type makes this cast throw
        // ClassCastException.
        Bitmap bm = ((BitmapDrawable)image.getDrawable()).getBitmap();
        // Null here means either no usable cache directory or a failed JPEG write.
        File pictureFile = initializeCacheDir(activity,bm);
        if (pictureFile != null) {
        	Uri uri = Uri.fromFile(pictureFile);
        	
        	share.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.compartir_texto));
        	share.putExtra(Intent.EXTRA_STREAM, uri);
        	activity.startActivity(Intent.createChooser(share, "Compartir v\ufffda"));
        }
        else
        	Toast.makeText(activity, "No se ha podido acceder a la cache para compartir la fotograf\ufffda.", Toast.LENGTH_LONG).show();

		// All the work above runs on the calling thread, so the dialog is dismissed as soon as the
		// chooser has been launched.
		pDialog.dismiss();
	}
	
	/**
	 * Writes bm to a fixed file name in the chosen cache directory, so each call overwrites the
	 * previously shared picture.
	 */
	public static File initializeCacheDir(Activity activity, Bitmap bm) {
		Context appContext = activity.getApplicationContext();
		File rootDir = null;
		File picture = null;

		// The external cache is used when storage is mounted, otherwise the internal cache. A null
		// cache directory (either one) marks the disk cache unavailable and returns null.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			rootDir = appContext.getExternalCacheDir();
		} else {
			rootDir = appContext.getCacheDir();
		}
		if (rootDir == null) {
			sIsDiskCacheAvailable = false;
			return null;
		}

		FileOutputStream fos = null;
		sRootDir = rootDir;
		// mkdirs() returns true only when it creates the directory, so the .nomedia marker, which
		// keeps media scanners out, is made only on first creation.
		if (sRootDir.mkdirs()) {
			File nomedia = new File(sRootDir.getAbsolutePath(), ".nomedia");
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				Log.e(SocialActivity.class.getSimpleName(),
						"Fallo guardando imagen", e);
			}
		}
		// exists() covers both a directory that was already there and one that was just created.
		sIsDiskCacheAvailable = sRootDir.exists();

		if (!sIsDiskCacheAvailable) {
			Log.w(SocialActivity.class.getSimpleName(),
					"Fallo creando directorio de cache "
							+ sRootDir.getAbsolutePath());
			Toast.makeText(activity, "No se ha podido acceder a la cache para compartir la fotograf\ufffda.", Toast.LENGTH_LONG).show();
		} else {
			Log.d(SocialActivity.class.getSimpleName(),
					"Cache habilitada en: " + sRootDir.getAbsolutePath());

			try {
				picture = new File(sRootDir.getAbsolutePath() + "/playasdecadiztmp.jpg");
				fos = new FileOutputStream(picture);
				// JPEG quality 90 out of 100. A false return from compress means nothing usable
				// was written, so picture is nulled.
				if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, fos))
					picture = null;
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				picture = null;
			} catch (IllegalArgumentException e) {
				picture = null;
			} catch (final Exception e) {
				picture = null;
			} finally {
				try {
					// The stream may already be closed by the try block; the finally block still
					// closes it when an exception skipped that close.
					if (fos != null)
						fos.close();
				} catch (IOException e) {
				}
			}
		}
		
		// This is null when the cache is unavailable or the image could not be written.
		return picture;
	}
	
	public static AdView startAdview(Activity activity) {
		
		// The ad uses the fixed BANNER size.
		AdView adView = new AdView(activity, AdSize.BANNER,
				"YOUR_ADMOB_PUBLISHER_ID");

		adView.setGravity(0x0E);
		// The current layout must contain a LinearLayout with id adview; otherwise layout is null
		// and addView throws.
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.adview);
		layout.addView(adView);
		// loadAd starts the request. The view is returned so that the caller keeps a reference to
		// it.
		adView.loadAd(new AdRequest());
		
		return adView;

	}	



}
