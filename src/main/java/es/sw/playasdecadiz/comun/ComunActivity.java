/*
 * Static helpers that move place records between the UI and the LugaresProvider content provider.
 * findLugar builds a Lugar from a cursor row by column position. The date helpers convert a
 * DatePicker value to a compact yyyyMMdd string and turn such a string back into yyyy/MM/dd. The
 * insert, update, favourite, delete and bulk-delete helpers each build a URI under
 * LugaresProvider.CONTENT_URI, "lugar" plus the row id for row-level changes, and pass it to the
 * given ContentResolver.
 */
package es.sw.playasdecadiz.comun;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.DatePicker;

import es.sw.playasdecadiz.db.LugaresProvider;
import es.sw.playasdecadiz.objects.Lugar;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ComunActivity {
	
	/**
	 * Reads the row at posicion, relying on the cursor's column order: id, name, description,
	 * photo blob, latitude, longitude, favourite flag. It returns null when the cursor cannot move
	 * to that position, for example an empty cursor or an out-of-range index.
	 */
	public static Lugar findLugar (Cursor cursor,int posicion){
		Lugar lugar=null;
		int _id=0;
		String nombre=new String();
		String descripcion=new String();
		Bitmap foto;
		Double longitud=new Double(0);
		Double latitud=new Double(0);
		String favorito=new String();
		
		if(cursor.moveToPosition(posicion)){
			_id=cursor.getInt(0);
			nombre=cursor.getString(1);
			descripcion=cursor.getString(2);
			byte[] bb = cursor.getBlob(3);
			// Column 3 must hold a non-null blob; a null value would make bb.length throw
			// NullPointerException.
			foto=BitmapFactory.decodeByteArray(bb, 0, bb.length);  
			latitud=cursor.getDouble(4);
			longitud=cursor.getDouble(5);
			favorito=cursor.getString(6);
			// Only id, name, description, latitude and longitude reach the Lugar; the other
			// constructor arguments are zero or null.
			lugar=new Lugar(_id, nombre, 0, null, descripcion, latitud, longitud, 0f, 0, null, null, null, null, null, null, null, 0d, null, null, null);
		}
		
		return lugar;
	}
	
	//funcion que devuelve la fecha a formato cadena para la consulta de tabla.
	   public static String formatearFecha(DatePicker fechaPicker){
		   String fecha=new String();
		   String anho=String.valueOf(fechaPicker.getYear());
		   // DatePicker months are zero-based, so adding 1 turns March (2) into 3, which is padded
		   // to "03". For example, 2014, month index 2 and day 5 produce "20140305".
		   String mes=corregirValor(fechaPicker.getMonth()+1);
		   String dia=corregirValor(fechaPicker.getDayOfMonth());
		   
		   fecha=anho+mes+dia;
		   return fecha;
	   }
	   
	   /**
	    * Expects at least eight characters laid out as yyyyMMdd and inserts slashes, so "20140305"
	    * becomes "2014/03/05". A shorter string makes substring throw
	    * StringIndexOutOfBoundsException.
	    */
	   public static String formatearFecha(String fecha){
		  String fechaformateada=new String();
			   String anho=fecha.substring(0, 4);
			   String mes=fecha.substring(4, 6);
			   String dia=fecha.substring(6, 8);
			   
			   fechaformateada=anho+"/"+mes+"/"+dia;
		   return fechaformateada;
	   }
	   
	   /**
	    * Left-pads values from 1 to 9 with a zero so month and day are always two digits. Zero and
	    * negative values are returned unpadded, for example 0 gives "0".
	    */
	   private static String corregirValor(Integer valor){
		   String valorString=new String();
		   if(valor>0 && valor <10)
			   valorString="0" + valor.toString();
		   else
		   valorString=valor.toString();
		   return valorString;
	   }
	   
	   /**
	    * 
	    * @param resolver ContentResolver
	    * @param tipoConsulta el tipo de consulta la ruta del URI
	    * @param projection columnas que queremos mostrar
	    * @param sql condiciones de consulta.
	    * @return cursor con el resultado de la consulta
	    */
	   public static Cursor mostrarPorCriterio (ContentResolver resolver, String tipoConsulta, String[] projection, String sql){
		
		   Uri universalResourceIdentifier=Uri.parse(LugaresProvider.CONTENT_URI+"/"+tipoConsulta);
		   // sql is passed as the raw selection with no selection arguments and no sort order, so
		   // any values must already be embedded in the string.
		   Cursor cursor=resolver.query(universalResourceIdentifier, projection, sql, null, null);
		   
		   return cursor;
		   
		   }
	   
	   public static void insertarRegistro(Lugar lugar,ContentResolver resolver){
		   //inserta en la tabla lugar
		   Uri universalResourceIdentifier=Uri.parse(LugaresProvider.CONTENT_URI+"/"+"lugar");
		   ContentValues nuevoRegistro=new ContentValues();
		   ByteArrayOutputStream salida=new ByteArrayOutputStream();
		   nuevoRegistro.put("nombre", lugar.getNombre());
		   nuevoRegistro.put("descripcion", lugar.getDescripcion());
		   nuevoRegistro.put("latitud", lugar.getLatitud());
		   nuevoRegistro.put("longitud", lugar.getLongitud());
		   nuevoRegistro.put("foto", salida.toByteArray());
		   // New places always start unmarked as favourites.
		   nuevoRegistro.put("favorito", "NO");
		   resolver.insert(universalResourceIdentifier, nuevoRegistro);
	   }
	   
	   public static void updateRegistro(Lugar lugar, ContentResolver resolver, String where, String[] selectionArgs, String id){
		  
		   Uri universalResourceIdentifier=Uri.parse(LugaresProvider.CONTENT_URI+"/"+"lugar"+"/"+id);
		   ContentValues nuevoRegistro=new ContentValues();
		   ByteArrayOutputStream salida=new ByteArrayOutputStream();
		   nuevoRegistro.put("nombre", lugar.getNombre());
		   nuevoRegistro.put("descripcion", lugar.getDescripcion());
		   nuevoRegistro.put("latitud", lugar.getLatitud());
		   nuevoRegistro.put("longitud", lugar.getLongitud());
		   nuevoRegistro.put("foto", salida.toByteArray());

		   // The favourito column is not part of these values, so an edit keeps whatever favourite
		   // flag the row already had.
		   resolver.update(universalResourceIdentifier, nuevoRegistro, where, selectionArgs);
		   
	   }
	   
	   public static void setFavorito (String favorito,ContentResolver resolver, String where, String[] selectionArgs,String id){
			  
		   Uri universalResourceIdentifier=Uri.parse(LugaresProvider.CONTENT_URI+"/"+"lugar"+"/"+id);
		   ContentValues nuevoRegistro=new ContentValues();
		   // Only the favourite flag is written, leaving every other column of the row unchanged.
		   nuevoRegistro.put("favorito", favorito);
		   resolver.update(universalResourceIdentifier, nuevoRegistro, where, selectionArgs);
		 }
	   
	   public static void eliminarRegistro(ContentResolver resolver,String where, String[] selectionArgs,String id){
		   Uri universalResourceIdentifier=Uri.parse(LugaresProvider.CONTENT_URI+"/"+"lugar"+"/"+id);
		   resolver.delete(universalResourceIdentifier, where, selectionArgs);
	   }
	   
	   public static void eliminarListaRegistros(ContentResolver resolver,String[] selectionArgs, List<Lugar> listaBorrados){
		   for (Lugar lugar : listaBorrados) {
			// Issues one delete per place, each targeting that place's id URI with no extra where
			// clause but the same selectionArgs. An empty list performs no deletes.
			eliminarRegistro(resolver, null, selectionArgs, String.valueOf(lugar.get_id()));
		}
	   }

}
