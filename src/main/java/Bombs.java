/*
 * Runs the game as a MIDlet: the first start builds the canvas and starts a timer thread on it,
 * and destroying clears the timer's canvas field.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Bombs
    extends MIDlet {

    BombsCanvas  canvas;
    BombsTimer   timer;

public void startApp() {
    // Later starts, as after a pause, reuse both objects, so a second timer thread is never
    // started.
    if (canvas == null) {
      canvas = new BombsCanvas(this);
      timer = new BombsTimer(canvas);
      timer.start();
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

public void pauseApp() {
  }

public void destroyApp(boolean unconditional) {
    timer.Bombsc = null;
  }
}
