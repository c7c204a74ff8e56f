/*
 * Plain holder for one record pairing a user id and name with an idPlaya value, a codigoC2DM
 * string and a fechaLlegada string. It has no parcel support and no behaviour beyond getters and
 * setters.
 */
package es.sw.playasdecadiz.objects;

public class UsuarioEnPlaya {
    /**
     * The fields are public, so they can be read or written directly, bypassing the setters; the
     * setters add no checks either way.
     */
    public int idUsuario;
    public int idPlaya;
    public String nombreUsuario;
    public String codigoC2DM;
    public String fechaLlegada;

    public String getCodigoC2DM() {
        return codigoC2DM;
    }

    public void setCodigoC2DM(String codigoC2DM) {
        this.codigoC2DM = codigoC2DM;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    public int getIdPlaya() {
        return idPlaya;
    }

    public void setIdPlaya(int idPlaya) {
        this.idPlaya = idPlaya;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public String getFechaLlegada() {
        return fechaLlegada;
    }

    public void setFechaLlegada(String fechaLlegada) {
        this.fechaLlegada = fechaLlegada;
    }

    /**
     * This is the only constructor, so all five values must be supplied; there is no no-argument
     * form.
     */
    public UsuarioEnPlaya(int idUsuario, int idPlaya, String nombreUsuario, String codigoC2DM, String fechaLlegada) {
        super();
        this.idUsuario = idUsuario;
        this.idPlaya = idPlaya;
        this.nombreUsuario = nombreUsuario;
        this.codigoC2DM = codigoC2DM;
        this.fechaLlegada = fechaLlegada;
    }
}
