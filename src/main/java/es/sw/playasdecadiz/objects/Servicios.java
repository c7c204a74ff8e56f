/*
 * Holds one service record: an id, an idPlaya integer, name, description, address, phone, email,
 * web, an image string and coordinates. It carries the record through an Android Parcel.
 * writeToParcel and readfromParcel (reached through CREATOR and the Parcel constructor) share one
 * fixed field order, which differs from the declaration order, so both must change together. The
 * other constructors and accessors just move values in and out of the fields.
 */
package es.sw.playasdecadiz.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Servicios implements Parcelable {

    public static final Parcelable.Creator<?> CREATOR = new Parcelable.Creator<Servicios>() {
        public Servicios createFromParcel(Parcel in) {
            return new Servicios(in);
        }

        public Servicios[] newArray(int arg0) {
            return new Servicios[arg0];
        }
    };
    private int _id;
    private int idPlaya;
    private String nombreServ;
    private String descServ;
    private String direccion;
    private String telefono;
    private Double latitud;
    private Double longitud;
    private String email;
    private String web;
    private String img;

    public Servicios() {
    }

    /**
     * The second parameter is the service name and the third is idPlaya, while the field block and
     * the parcel put idPlaya before the name. telefono also comes after the coordinates here,
     * unlike in the parcel.
     */
    public Servicios(int _id, String nombreServicio, int idPlaya, String descServ, String direccion, Double latitud,
                     Double longitud, String telefono, String email, String web, String img) {
        super();
        this._id = _id;
        this.idPlaya = idPlaya;
        this.nombreServ = nombreServicio;
        this.descServ = descServ;
        this.direccion = direccion;
        this.telefono = telefono;
        this.latitud = latitud;
        this.longitud = longitud;
        this.email = email;
        this.web = web;
        this.img = img;
    }

    /**
     * COPIA
     *
     * @param servicio
     */
    public Servicios(Servicios servicio) {
        // Field-by-field copy. Every field is an int, String or Double, all immutable, so the copy
        // is independent of the source.
        this._id = servicio.get_id();
        this.nombreServ = servicio.getNombreServ();
        this.idPlaya = servicio.getIdPlaya();
        this.descServ = servicio.getDescServ();
        this.direccion = servicio.getDireccion();
        this.telefono = servicio.getTelefono();
        this.email = servicio.getEmail();
        this.web = servicio.getWeb();
        this.latitud = servicio.getLatitud();
        this.longitud = servicio.getLongitud();
        this.img = servicio.getImg();
    }

    /**
     * Only name and description are set. latitud and longitud stay null, so writeToParcel would
     * throw NullPointerException when unboxing them until they are set.
     */
    public Servicios(String nombre, String descripcion) {
        super();
        this.nombreServ = nombre;
        this.descServ = descripcion;
    }

    /**
     * Entry point for CREATOR: the empty constructor runs, then readfromParcel consumes the fields
     * in write order.
     */
    public Servicios(Parcel in) {
        this();
        this.readfromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: id, idPlaya, name, description, address, phone, email, web, latitude, longitude,
        // image; readfromParcel must read the same types in the same order. Null strings pass
        // through writeString, but the two Double coordinates are unboxed and must not be null.
        dest.writeInt(this.get_id());
        dest.writeInt(this.getIdPlaya());
        dest.writeString(this.getNombreServ());
        dest.writeString(this.getDescServ());
        dest.writeString(this.getDireccion());
        dest.writeString(this.getTelefono());
        dest.writeString(this.getEmail());
        dest.writeString(this.getWeb());
        dest.writeDouble(this.getLatitud());
        dest.writeDouble(this.getLongitud());
        dest.writeString(this.getImg());
    }

    private void readfromParcel(Parcel in) {
        // Mirrors writeToParcel step for step. The coordinates come back from readDouble as
        // primitives and are boxed, so they are non-null after reading.
        this.set_id(in.readInt());
        this.setIdPlaya(in.readInt());
        this.setNombreServ(in.readString());
        this.setDescServ(in.readString());
        this.setDireccion(in.readString());
        this.setTelefono(in.readString());
        this.setEmail(in.readString());
        this.setWeb(in.readString());
        this.setLatitud(in.readDouble());
        this.setLongitud(in.readDouble());
        this.setImg(in.readString());
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getNombreServ() {
        return nombreServ;
    }

    public void setNombreServ(String nombreServ) {
        this.nombreServ = nombreServ;
    }

    public int getIdPlaya() {
        return idPlaya;
    }

    public void setIdPlaya(int idPlaya) {
        this.idPlaya = idPlaya;
    }

    public String getDescServ() {
        return descServ;
    }

    public void setDescServ(String descServ) {
        this.descServ = descServ;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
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

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }


}
