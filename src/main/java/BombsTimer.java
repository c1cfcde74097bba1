/**
 * A thread that calls the canvas's Timer about once per second, looping while the canvas reference
 * is non-null.
 */
class BombsTimer
    extends Thread
    implements Runnable  {

    BombsCanvas  Bombsc;

public BombsTimer(BombsCanvas b) {
    Bombsc = b;
  }

public void run() {
    while (Bombsc != null) {
      Bombsc.Timer();
      try {
        sleep(1000);
      }
      catch (InterruptedException ie) { }
    }
  }
}
