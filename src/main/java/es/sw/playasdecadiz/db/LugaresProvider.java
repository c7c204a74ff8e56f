package es.sw.playasdecadiz.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The user's own places, kept in the SQLite table lugar. CONTENT_URI/lugar addresses the whole
 * table and CONTENT_URI/lugar/<id> one row; a selection given with a row is added to its _id.
 */
public class LugaresProvider extends ContentProvider {

	public static final String AUTHORITY = "es.sw.playasdecadiz.lugares";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final String TABLA = "lugar";
	private static final int LUGARES = 1;
	private static final int LUGAR_ID = 2;
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, TABLA, LUGARES);
		uriMatcher.addURI(AUTHORITY, TABLA + "/#", LUGAR_ID);
	}

	private LugaresDbHelper dbHelper;

	private static class LugaresDbHelper extends SQLiteOpenHelper {

		LugaresDbHelper(Context context) {
			super(context, "lugares.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, "
					+ "descripcion TEXT, foto BLOB, latitud REAL, longitud REAL, favorito TEXT DEFAULT 'NO')");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLA);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		dbHelper = new LugaresDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case LUGARES:
			return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLA;
		case LUGAR_ID:
			return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + TABLA;
		default:
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int tipo = comprobarUri(uri);
		if (tipo == LUGAR_ID) {
			selection = conId(selection);
			selectionArgs = conId(uri, selectionArgs);
		}
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLA, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (comprobarUri(uri) != LUGARES)
			throw new IllegalArgumentException("URI no valida para insertar: " + uri);
		long id = dbHelper.getWritableDatabase().insert(TABLA, null, values);
		if (id == -1)
			return null;
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (comprobarUri(uri) == LUGAR_ID) {
			selection = conId(selection);
			selectionArgs = conId(uri, selectionArgs);
		}
		int filas = dbHelper.getWritableDatabase().update(TABLA, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return filas;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (comprobarUri(uri) == LUGAR_ID) {
			selection = conId(selection);
			selectionArgs = conId(uri, selectionArgs);
		}
		int filas = dbHelper.getWritableDatabase().delete(TABLA, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return filas;
	}

	private static int comprobarUri(Uri uri) {
		int tipo = uriMatcher.match(uri);
		if (tipo == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("URI desconocida: " + uri);
		return tipo;
	}

	/** The row's _id goes first as a parameter; any selection of the caller is added with AND. */
	private static String conId(String selection) {
		return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] conId(Uri uri, String[] selectionArgs) {
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0)
			System.arraycopy(selectionArgs, 0, args, 1, n);
		return args;
	}
}
