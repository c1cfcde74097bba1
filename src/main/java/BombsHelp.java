/*
 * Shows a fixed text of the key controls in an alert with no timeout, so it stays until the user
 * dismisses it. The class is static-only, because its constructor is private.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class BombsHelp {
    private static String mytext = "  Look for bombs and live away.\n\n"
                    +"Control:\n 4-left\n 6-right\n 2-up\n 8-down\n 5-search\n"
                    +" *-flag\n #-exit\n\nFreeware\nby\nauthor@mail.example"
                    ;

    private Displayable previous;

    private BombsHelp() {
    }

    /**
     * Passing the Alert to setCurrent returns to the previously current screen once the alert is
     * dismissed.
     */
    public static void showHelp(final Display mydpy) {
        final Alert hlpalert = new Alert("Help");
        hlpalert.setTimeout(Alert.FOREVER);
        hlpalert.setString(mytext);
        mydpy.setCurrent(hlpalert);
    }
}
