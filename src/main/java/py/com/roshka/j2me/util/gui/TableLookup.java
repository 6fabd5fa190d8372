package py.com.roshka.j2me.util.gui;

public final class TableLookup {

    /**
     * Whole pixels a shot moves sideways per frame at each angle. Angles are 0 to 35 in steps of
     * 5, then 42 to 77 in steps of 7; any other angle returns 0.
     */
    public static int stepX(int angle) {
        switch (angle) {
            case 0:
                return 0;
            case 5:
                return 0;
            case 10:
                return 1;
            case 15:
                return 1;
            case 20:
                return 2;
            case 25:
                return 2;
            case 30:
                return 3;
            case 35:
                return 3;
            case 42:
                return 4;
            case 49:
                return 4;
            case 56:
                return 4;
            case 63:
                return 5;
            case 70:
                return 5;
            case 77:
                return 5;
        }

        return 0;
    }

    /**
     * Whole pixels a shot moves up per frame, from 6 at angle 0 to 1 at angle 77; unknown angles
     * give 0.
     */
    public static int stepY(int angle) {
        switch (angle) {
            case 0:
                return 6;
            case 5:
                return 5;
            case 10:
                return 5;
            case 15:
                return 5;
            case 20:
                return 5;
            case 25:
                return 5;
            case 30:
                return 5;
            case 35:
                return 4;
            case 42:
                return 4;
            case 49:
                return 3;
            case 56:
                return 3;
            case 63:
                return 2;
            case 70:
                return 2;
            case 77:
                return 1;
        }

        return 0;
    }

    /**
     * Hundredths of a pixel a shot moves sideways per frame on top of stepX. Unknown angles return
     * 0, just like angles 0 and 30.
     */
    public static int fractionX(int angle) {
        switch (angle) {
            case 0:
                return 0;
            case 5:
                return 52;
            case 10:
                return 4;
            case 15:
                return 55;
            case 20:
                return 5;
            case 25:
                return 53;
            case 30:
                return 0;
            case 35:
                return 44;
            case 42:
                return 1;
            case 49:
                return 52;
            case 56:
                return 97;
            case 63:
                return 34;
            case 70:
                return 63;
            case 77:
                return 84;
        }

        return 0;
    }

    /**
     * Hundredths of a pixel a shot moves up per frame on top of stepY; only angle 0 and unknown
     * angles return 0.
     */
    public static int fractionY(int angle) {
        switch (angle) {
            case 0:
                return 0;
            case 5:
                return 97;
            case 10:
                return 90;
            case 15:
                return 79;
            case 20:
                return 63;
            case 25:
                return 43;
            case 30:
                return 19;
            case 35:
                return 91;
            case 42:
                return 45;
            case 49:
                return 93;
            case 56:
                return 35;
            case 63:
                return 72;
            case 70:
                return 5;
            case 77:
                return 34;
        }

        return 0;
    }
}
