package py.com.roshka.j2me.bubbleCrash.persister;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Clase que representa la tabla de puntajes del juego.
 * Ofrece un punto de acceso a los puntajes almacenados desde la persistencia.
 * @see ScoreEntry
 */
public final class ScoreTable {

    /**
     * Puntaje nuevo a ingresar en la tabla.
     */
    public int score;

    /**
     * Nombre de usuario asociado al puntaje.
     */
    public String name;

    /**
     * Tabla de puntajes.
     */
    private Vector entries;

    /**
     * Constructor por defecto.
     */
    public ScoreTable() {
        // Entries start empty; loadEntries fills them from the "bubblepy" store.
        entries = new Vector();
    }

    /**
     * Guarda un puntaje en la persistencia.
     * @param entry puntaje a guardar.
     */
    private static void saveEntry(ScoreEntry entry) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("bubblepy", true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeUTF(entry.name + ";" + entry.score);
            dos.flush();
            byte[] rec = baos.toByteArray();

            // Always appends a record; addScore deletes the store first so the table is rewritten
            // from scratch.
            rs.addRecord(rec, 0, rec.length);

            dos.close();
            baos.close();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Elimina la tabla de puntajes de la persistencia.
     */
    private static void deleteStore() {
        // A missing store is ignored, so calling this before any score is saved is harmless.
        try {
            RecordStore.deleteRecordStore("bubblepy");
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Ordena la lista de puntajes.
     */
    private void sortEntries() {
        // Sorts by score, highest first, in place; an O(n^2) selection-style swap that suits the
        // five stored entries.
        ScoreEntry e1, e2;

        for (int i = 0; i < entries.size() - 1; i++) {
            for (int j = i + 1; j < entries.size(); j++) {
                e1 = (ScoreEntry) entries.elementAt(i);
                e2 = (ScoreEntry) entries.elementAt(j);
                if (e2.score > e1.score) {
                    entries.setElementAt(e2, i);
                    entries.setElementAt(e1, j);
                }
            }
        }
    }

    /**
     * Carga los datos de los puntajes desde la persistencia.
     */
    public final void loadEntries() {
        RecordStore rs = null;
        RecordEnumeration re = null;
        ScoreEntry e;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        String n;
        int s;

        try {
            rs = RecordStore.openRecordStore("bubblepy", true);

            // Clears earlier results so repeated loads do not duplicate entries.
            entries.removeAllElements();

            re = rs.enumerateRecords(null, null, false);

            while (re.hasNextElement()) {
                e = new ScoreEntry();
                byte[] rec = rs.getRecord(re.nextRecordId());

                try {
                    bais = new ByteArrayInputStream(rec);
                    dis = new DataInputStream(bais);
                    String nn = dis.readUTF();
                    try {
                        // Splits at the last ';', so a name may hold ';' and the rest must parse
                        // as the score.
                        int i = nn.lastIndexOf(';');
                        n = nn.substring(0, i);
                        s = Integer.parseInt(nn.substring(i + 1, nn.length()));
                        e.score = s;
                        e.name = n;
                    } catch (NumberFormatException nfe) {
                        // A score that does not parse becomes 0 and the name stays null, but the
                        // entry is still kept.
                        e.score = 0;
                    }

                    dis.close();
                    bais.close();

                    entries.addElement(e);
                } catch (IOException exc) {
                } finally {
                    try {
                        if (dis != null) {
                            dis.close();
                        }
                        if (bais != null) {
                            bais.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            re.destroy();
        } catch (RecordStoreFullException rsfe) {
            rsfe.printStackTrace();
        } catch (RecordStoreNotFoundException rsnfe) {
            rsnfe.printStackTrace();
        } catch (RecordStoreException rsex) {
            rsex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException rsnoe) {
                    rsnoe.printStackTrace();
                } catch (RecordStoreException rse) {
                    rse.printStackTrace();
                }
            }
        }
    }

    /**
     * Obtiene el indice en la tabla, donde se ingresara el nuevo puntaje.
     * @return indice.
     */
    public final int findInsertIndex() {
        // Reloads and sorts so the index is computed against the saved, descending table.
        loadEntries();
        sortEntries();

        int i = 0;
        ScoreEntry e;

        // Walks from the lowest score upward and stops at the first entry that beats or equals
        // the new score; ties go below existing entries. With scores 90, 50, 20 and a new score
        // 50, the result is 2.
        for (i = entries.size() - 1; i >= 0; i--) {
            e = (ScoreEntry) entries.elementAt(i);
            if (score <= e.score) {
                break;
            }
        }
        return (i + 1);
    }

    /**
     * Agrega el puntaje a la tabla.
     */
    public final void addScore() {
        loadEntries();
        sortEntries();

        ScoreEntry e = new ScoreEntry(this.name, this.score);

        // findInsertIndex reloads and sorts again, so the table used below matches the index.
        int ind = findInsertIndex();

        if (ind >= 0) {
            if (ind >= 0 && ind < entries.size()) {
                entries.insertElementAt(e, ind);
            } else {
                entries.addElement(e);
            }
            // The whole store is rebuilt so that only the top 5 entries stay saved.
            deleteStore();
            for (int i = 0; i < entries.size() && i < 5; i++) {
                e = (ScoreEntry) entries.elementAt(i);
                saveEntry(e);
            }
        }
    }

    /**
     * Obtiene los puntajes de la persistencia.
     * @return puntajes.
     */
    public final Vector getEntries() {
        loadEntries();
        sortEntries();
        return entries;
    }
}
