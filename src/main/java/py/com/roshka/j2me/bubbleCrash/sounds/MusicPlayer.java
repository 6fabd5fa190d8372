package py.com.roshka.j2me.bubbleCrash.sounds;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Contiene los sonidos del juego.
 */
public final class MusicPlayer {

    /**
     * Reproductor de musica.
     */
    private Player gameOverPlayer;
    /**
     * Reproductor de musica.
     */
    private Player backgroundPlayer;
    /**
     * Indica si se debe ejecutar sonido o no.
     */
    private boolean soundEnabled;

    /**
     * Carga los sonidos.     
     */
    public MusicPlayer() {
        try {
            gameOverPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gameover.mid"), "audio/midi");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // gameOverPlayer is still null when createPlayer throws, so this cleanup finds nothing
            // to close.
            if (gameOverPlayer != null) {
                gameOverPlayer.close();
                gameOverPlayer = null;
            }
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    /**
     * Ejecuta el sonido cuando se pierde el juego.     	
     */
    public final void playGameOver() {
        try {
            // If creation failed, gameOverPlayer is null and there is nothing to play.
            if (gameOverPlayer != null) {
                gameOverPlayer.start();
            }
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    /**
     * Inicia el sonido ambiente del juego.     	
     */
    public final void playBackground() {
        try {
            // Each call builds a new player without closing an earlier one, so call stopBackground
            // first.
            backgroundPlayer = Manager.createPlayer(getClass().getResourceAsStream("/beatles.mid"), "audio/midi");
            // A loop count of -1 repeats the music until the player is stopped or closed.
            backgroundPlayer.setLoopCount(-1);
            backgroundPlayer.start();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (backgroundPlayer != null) {
                backgroundPlayer.close();
                backgroundPlayer = null;
            }
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    /**
     * Para el sonido ambiente del juego.     	
     */
    public final void stopBackground() {
        // Closing also releases the player, so the next playBackground has to create a new one.
        if (backgroundPlayer != null) {
            backgroundPlayer.close();
            backgroundPlayer = null;
        }
    }

    /**
     * Libera el reproductor de sonido ambiente.     	
     */
    public final void releaseBackground() {
        if (backgroundPlayer != null) {
            backgroundPlayer.close();
            backgroundPlayer = null;
        }
    }

    /**
     * Activa el sonido.
     * @param enabled <code>true</code> para activar el sonido, <code>false</code> para desactivarlo.     	
     */
    public final void setSoundEnabled(boolean enabled) {
        // Only stores the flag; none of the play methods here check it.
        this.soundEnabled = enabled;
    }

    /**
     * Devuelve si el sonido esta activado o no.
     * @return el sonido esta activado o no.     	
     */
    public final boolean isSoundEnabled() {
        return soundEnabled;
    }
}
