package py.com.roshka.j2me.bubbleCrash.persister;

/**
 * Clase que contiene un puntaje.
 * Contiene un nombre de usuario y un puntaje.
 * @see ScoreTable
 */
public final class ScoreEntry {

    /**
     * Nombre de usuario asociado al puntaje.
     */
    public String name;

    /**
     * Puntaje.
     */
    public int score;

    /**
     * Contructor por defecto.
     */
    public ScoreEntry() {
        // Leaves name null and score 0 until they are assigned.
        super();
    }

    /**
     * Constructor que recibe nombre y puntaje.
     * @param name nombre de usuario.
     * @param score puntaje.
     */
    public ScoreEntry(String name, int score) {
        // No check is made here; ScoreTable splits a stored entry at its last ';', so a name may
        // hold one.
        this.name = name;
        this.score = score;
    }
}
