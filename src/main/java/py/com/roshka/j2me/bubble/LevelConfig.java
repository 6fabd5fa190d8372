package py.com.roshka.j2me.bubble;

public final class LevelConfig {

    /**
     * Computes the delay for the given level.
     *
     * @param level the level
     * @return Computed delay
     */
    public static long getLevelDelay (int level) {
        long limitDelay = 5000;
        int initialDelay = 35000;
        int decrement = 5000;
        long calcDelay = initialDelay - ((level - 1) * decrement);

        return calcDelay > limitDelay ? calcDelay : limitDelay;
    }

    /**
     * The level argument is ignored: every level starts with 3 rows and scrolls 13 pixels at a
     * time.
     */
    public static int getRows (int level) {
        return  3;
    }                                                                    

    public static int getDropPixels(int level) {
        return 13;
    }
}
