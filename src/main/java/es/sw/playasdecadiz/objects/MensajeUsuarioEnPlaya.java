package es.sw.playasdecadiz.objects;

/**
 * A chat message between two users at the same beach. fechaEntrada is yyyy-MM-dd HH:mm:ss.
 */
public class MensajeUsuarioEnPlaya {
    private int idUsuarioEmisor;
    private int idUsuarioReceptor;
    private String nombreEmisor;
    private String nombreReceptor;
    private int idPlaya;
    private String textoMensaje;
    private String fechaEntrada;

    public MensajeUsuarioEnPlaya(int idUsuarioEmisor, int idUsuarioReceptor, String nombreEmisor, String nombreReceptor,
                                 int idPlaya, String textoMensaje, String fechaEntrada) {
        super();
        this.idUsuarioEmisor = idUsuarioEmisor;
        this.idUsuarioReceptor = idUsuarioReceptor;
        this.nombreEmisor = nombreEmisor;
        this.nombreReceptor = nombreReceptor;
        this.idPlaya = idPlaya;
        this.textoMensaje = textoMensaje;
        this.fechaEntrada = fechaEntrada;
    }

    public int getIdUsuarioEmisor() {
        return idUsuarioEmisor;
    }

    public String getTextoMensaje() {
        return textoMensaje;
    }

    public String getFechaEntrada() {
        return fechaEntrada;
    }
}
