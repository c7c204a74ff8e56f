/*
 * Holds the data of one place (name, city, description, coordinates, rating and vote count,
 * several descriptive strings, and per-user rating, date and favourite/visited ids) and lets it
 * travel inside an Android Parcel. writeToParcel writes the fields in a fixed sequence, and the
 * Parcel constructor, reached through CREATOR, hands off to readfromParcel, which reads them back
 * in that same sequence. The two lists must be edited together, or every later field is read from
 * the wrong bytes. The remaining constructors, getters and setters only copy values in and out of
 * the fields.
 */
package es.sw.playasdecadiz.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Lugar implements Parcelable {

    /**
     * Android finds this static field by the name CREATOR when rebuilding a Lugar from a parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls of the requested length.
     */
    public static final Parcelable.Creator<?> CREATOR = new Parcelable.Creator<Lugar>() {
        public Lugar createFromParcel(Parcel in) {
            return new Lugar(in);
        }

        public Lugar[] newArray(int arg0) {
            return new Lugar[arg0];
        }
    };
    private int _id;
    private String nombre;
    private int idCiudad;
    private String descripcion;
    /**
     * Latitude, longitude, rating and user rating are boxed wrappers. They stay null after the
     * no-argument or two-string constructor until a setter assigns them.
     */
    private Double latitud;
    private Double longitud;
    private Float valoracion;
    private int numVotos;
    private String tipoArena;
    private String gradoUrba;
    private String gradoOcupa;
    private String condicionesAgua;
    private String longitudPlaya;
    private String anchuraMedia;
    private String imagenPrevia;
    private String nombreCiudad;
    private Double valUser;
    private String fechaUser;
    private String idFavorita;
    private String idVisitada;

    public Lugar() {
    }

    /**
     * The parameter order differs from both the field order and the parcel order, with
     * nombreCiudad fourth here. Callers must pass arguments by position exactly as declared.
     */
    public Lugar(int _id, String nombre, int idCiudad, String nombreCiudad, String descripcion,
                 Double latitud, Double longitud, Float valoracion, int numVotos, String tipoArena, String gradoUrba, String gradoOcupa,
                 String condicionesAgua, String longitudPlaya, String anchuraMedia, String imagenPrevia, Double valUser, String fechaUser,
                 String idFavorita, String idVistadas) {
        super();
        this._id = _id;
        this.nombre = nombre;
        this.idCiudad = idCiudad;
        this.descripcion = descripcion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.valoracion = valoracion;
        this.numVotos = numVotos;
        this.tipoArena = tipoArena;
        this.gradoUrba = gradoUrba;
        this.gradoOcupa = gradoOcupa;
        this.condicionesAgua = condicionesAgua;
        this.longitudPlaya = longitudPlaya;
        this.anchuraMedia = anchuraMedia;
        this.imagenPrevia = imagenPrevia;
        this.nombreCiudad = nombreCiudad;
        this.valUser = valUser;
        this.fechaUser = fechaUser;
        this.idFavorita = idFavorita;
        this.idVisitada = idVistadas;
    }

    /**
     * COPIA
     *
     * @param lugar
     */
    public Lugar(Lugar lugar) {
        // Copies every field through its getter. All fields are primitives, Strings or boxed
        // numbers, which are immutable, so later setter calls on either object do not affect the
        // other.
        this._id = lugar.get_id();
        this.nombre = lugar.getNombre();
        this.idCiudad = lugar.getIdCiudad();
        this.nombreCiudad = lugar.getNombreCiudad();
        this.descripcion = lugar.getDescripcion();
        this.latitud = lugar.getLatitud();
        this.longitud = lugar.getLongitud();
        this.valoracion = lugar.getValoracion();
        this.numVotos = lugar.getNumVotos();
        this.tipoArena = lugar.getTipoArena();
        this.gradoUrba = lugar.getGradoUrba();
        this.gradoOcupa = lugar.getGradoOcupa();
        this.condicionesAgua = lugar.getCondicionesAgua();
        this.longitudPlaya = lugar.getLongitudPlaya();
        this.anchuraMedia = lugar.getAnchuraMedia();
        this.imagenPrevia = lugar.getImagenPrevia();
        this.valUser = lugar.getValUser();
        this.fechaUser = lugar.getFechaUser();
        this.idFavorita = lugar.getIdFavorita();
        this.idVisitada = lugar.getIdVisitada();
    }

    /**
     * Sets only name and description. The int fields stay 0 and every other reference field stays
     * null, so writeToParcel would throw on such an object until the four boxed numbers are set.
     */
    public Lugar(String nombre, String descripcion) {
        super();
        this.nombre = nombre;
        this.descripcion = descripcion;
    }


    /**
     * Used by CREATOR. this() runs the empty constructor first, then readfromParcel fills every
     * field from the parcel's current position.
     */
    public Lugar(Parcel in) {
        this();
        this.readfromParcel(in);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel written by this class carries no special objects such as file
        // descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: id, name, description, city id, latitude, longitude, rating, votes, the
        // seven descriptive strings, city name, user rating, user date, favourite id, visited id;
        // readfromParcel must mirror it. writeDouble and writeFloat take primitives, so a null
        // latitud, longitud, valoracion or valUser is unboxed and throws NullPointerException.
        // String fields may be null, since writeString accepts null.
        dest.writeInt(this.get_id());
        dest.writeString(this.getNombre());
        dest.writeString(this.getDescripcion());
        dest.writeInt(this.getIdCiudad());
        dest.writeDouble(this.getLatitud());
        dest.writeDouble(this.getLongitud());
        dest.writeFloat(this.getValoracion());
        dest.writeInt(this.getNumVotos());
        dest.writeString(this.getTipoArena());
        dest.writeString(this.getGradoUrba());
        dest.writeString(this.getGradoOcupa());
        dest.writeString(this.getCondicionesAgua());
        dest.writeString(this.getLongitudPlaya());
        dest.writeString(this.getAnchuraMedia());
        dest.writeString(this.getImagenPrevia());
        // nombreCiudad goes after imagenPrevia here, even though the constructors set it earlier.
        // Only the order shared with readfromParcel matters.
        dest.writeString(this.getNombreCiudad());
        dest.writeDouble(this.getValUser());
        dest.writeString(this.getFechaUser());
        dest.writeString(this.getIdFavorita());
        dest.writeString(this.getIdVisitada());
    }

    private void readfromParcel(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; reading a wrong type or skipping a field
        // would shift every later field. The primitive doubles and float read here are autoboxed
        // into the wrapper fields, so after a round trip those four fields are never null.
        this.set_id(in.readInt());
        this.setNombre(in.readString());
        this.setDescripcion(in.readString());
        this.setIdCiudad(in.readInt());
        this.setLatitud(in.readDouble());
        this.setLongitud(in.readDouble());
        this.setValoracion(in.readFloat());
        this.setNumVotos(in.readInt());
        this.setTipoArena(in.readString());
        this.setGradoUrba(in.readString());
        this.setGradoOcupa(in.readString());
        this.setCondicionesAgua(in.readString());
        this.setLongitudPlaya(in.readString());
        this.setAnchuraMedia(in.readString());
        this.setImagenPrevia(in.readString());
        this.setNombreCiudad(in.readString());
        this.setValUser(in.readDouble());
        this.setFechaUser(in.readString());
        this.setIdFavorita(in.readString());
        this.setIdVisitada(in.readString());
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public int getIdCiudad() {
        return idCiudad;
    }

    public void setIdCiudad(int idCiudad) {
        this.idCiudad = idCiudad;
    }

    public String getNombreCiudad() {
        return nombreCiudad;
    }

    public void setNombreCiudad(String nombreCiudad) {
        this.nombreCiudad = nombreCiudad;
    }

    public Float getValoracion() {
        return valoracion;
    }

    public void setValoracion(Float valoracion) {
        this.valoracion = valoracion;
    }

    public int getNumVotos() {
        return numVotos;
    }

    public void setNumVotos(int numVotos) {
        this.numVotos = numVotos;
    }

    public String getTipoArena() {
        return tipoArena;
    }

    public void setTipoArena(String tipoArena) {
        this.tipoArena = tipoArena;
    }

    public String getGradoUrba() {
        return gradoUrba;
    }

    public void setGradoUrba(String gradoUrba) {
        this.gradoUrba = gradoUrba;
    }

    public String getGradoOcupa() {
        return gradoOcupa;
    }

    public void setGradoOcupa(String gradoOcupa) {
        this.gradoOcupa = gradoOcupa;
    }

    public String getCondicionesAgua() {
        return condicionesAgua;
    }

    public void setCondicionesAgua(String condicionesAgua) {
        this.condicionesAgua = condicionesAgua;
    }

    public String getLongitudPlaya() {
        return longitudPlaya;
    }

    public void setLongitudPlaya(String longitudPlaya) {
        this.longitudPlaya = longitudPlaya;
    }

    public String getAnchuraMedia() {
        return anchuraMedia;
    }

    public void setAnchuraMedia(String anchuraMedia) {
        this.anchuraMedia = anchuraMedia;
    }

    public String getImagenPrevia() {
        return imagenPrevia;
    }

    public void setImagenPrevia(String imagenPrevia) {
        this.imagenPrevia = imagenPrevia;
    }

    public Double getValUser() {
        return valUser;
    }

    public void setValUser(Double valUser) {
        this.valUser = valUser;
    }

    public String getFechaUser() {
        return fechaUser;
    }

    public void setFechaUser(String fechaUser) {
        this.fechaUser = fechaUser;
    }

    public String getIdFavorita() {
        return idFavorita;
    }

    public void setIdFavorita(String idFavorita) {
        this.idFavorita = idFavorita;
    }

    public String getIdVisitada() {
        return idVisitada;
    }

    public void setIdVisitada(String idVistadas) {
        this.idVisitada = idVistadas;
    }


}
