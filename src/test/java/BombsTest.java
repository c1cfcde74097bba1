import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Bombs MIDlet in MicroEmulator's headless emulator and drives its canvas as the phone
 * does. Exit ends the MIDlet, so its test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BombsTest {

    static Bombs midlet;
    static BombsCanvas c;

@BeforeClass
public static void start() throws Exception {
    Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Bombs"});
    midlet = (Bombs) MIDletBridge.getCurrentMIDlet();
    c = (BombsCanvas) current(BombsCanvas.class);
  }

// the displayable current on the MIDlet's display, once it is of the kind k
static Displayable current(Class k) throws Exception {
    for (int i=0; i<100 && !k.isInstance(Display.getDisplay(midlet).getCurrent()); i++)
      Thread.sleep(50);
    return Display.getDisplay(midlet).getCurrent();
  }

static Vector commands() throws Exception {
    java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    return (Vector) m.invoke(c);
  }

static void keys(int... codes) {
    for (int i=0; i<codes.length; i++)
      c.keyPressed(codes[i]);
  }

static void cursorAt(int x,int y) {
    assertEquals(x, c.plx);
    assertEquals(y, c.ply);
  }

static void newGame() {
    c.commandAction(c.reset_cmd, c);
  }

// a new game with every cell set to code and the cursor at x,y
static void setGame(int code,int x,int y) {
    newGame();
    for (int i=0; i<c.lw; i++)
      for (int j=0; j<c.lh; j++)
        c.level[i][j] = (byte)code;
    c.plx = x;
    c.ply = y;
  }

static int count(int code) {
    int n = 0;
    for (int x=0; x<c.lw; x++)
      for (int y=0; y<c.lh; y++)
        if (c.level[x][y]==code) n++;
    return n;
  }

@Test
public void t01Start() throws Exception {
    assertSame(midlet.canvas, c);
    assertEquals(c.getWidth()/8, c.lw);
    assertEquals((c.getHeight()-16)/8, c.lh);
    assertEquals(c.lw*c.lh, count(9));
    assertEquals(888, c.time);
    assertFalse(c.run);
    // idle: keys and the clock do nothing
    keys('6', '5', '#');
    c.Timer();
    cursorAt(c.lw>>1, c.lh>>1);
    assertEquals(c.lw*c.lh, count(9));
    assertEquals(888, c.time);
    assertSame(midlet, MIDletBridge.getCurrentMIDlet());
    // back from a pause: the same canvas and timer
    BombsTimer t = midlet.timer;
    midlet.pauseApp();
    midlet.startApp();
    assertSame(c, midlet.canvas);
    assertSame(t, midlet.timer);
    assertSame(c, Display.getDisplay(midlet).getCurrent());
    // the event thread shows the canvas again; commands changed before that race the emulator
    final boolean[] shown = {false};
    Display.getDisplay(midlet).callSerially(() -> shown[0] = true);
    for (int i=0; i<100 && !shown[0]; i++)
      Thread.sleep(50);
  }

@Test
public void t02NewGame() throws Exception {
    newGame();
    assertEquals(0, c.time);
    assertTrue(c.run);
    assertEquals(c.bdb, count(14));
    assertEquals(c.lw*c.lh-c.bdb, count(9));
    cursorAt(c.lw>>1, c.lh>>1);
    assertTrue(commands().contains(c.flag_cmd));
    assertFalse(commands().contains(c.reset_cmd));
  }

@Test
public void t03Move() {
    int left = c.getKeyCode(Canvas.LEFT), right = c.getKeyCode(Canvas.RIGHT);
    int up = c.getKeyCode(Canvas.UP), down = c.getKeyCode(Canvas.DOWN);
    setGame(9, 2, 2);
    keys('4', '2');
    cursorAt(1, 1);
    keys(left, up, '4', '2', left, up);
    cursorAt(0, 0);
    keys('6', '8', right, down);
    cursorAt(2, 2);
    c.plx = c.lw-1;
    c.ply = c.lh-1;
    keys('6', '8', right, down);
    cursorAt(c.lw-1, c.lh-1);
  }

@Test
public void t04Search() {
    setGame(9, 1, 0);
    c.level[0][0] = 14;
    c.level[2][0] = 15;
    for (int y=0; y<c.lh; y++)
      c.level[3][y] = 10;
    keys('5');
    assertEquals(2, c.level[1][0]);
    // a cell with no bomb around opens its neighbours, up to the flags
    c.ply = c.lh-1;
    keys(c.getKeyCode(Canvas.FIRE));
    assertEquals(0, c.level[0][c.lh-1]);
    assertEquals(0, c.level[2][c.lh-1]);
    assertEquals(1, c.level[0][1]);
    assertEquals(2, c.level[1][1]);
    assertEquals(1, c.level[2][1]);
    assertEquals(14, c.level[0][0]);
    assertEquals(10, c.level[3][1]);
    assertEquals(9, c.level[4][1]);
    assertTrue(c.run);
    assertFalse(c.kesz);
  }

@Test
public void t05Flag() {
    setGame(9, 0, 0);
    keys('*', '5');
    assertEquals(10, c.level[0][0]);
    keys('*');
    assertEquals(9, c.level[0][0]);
    c.level[0][0] = 14;
    c.commandAction(c.flag_cmd, c);
    keys('5');
    assertEquals(15, c.level[0][0]);
    assertTrue(c.run);
    c.commandAction(c.flag_cmd, c);
    assertEquals(14, c.level[0][0]);
    c.level[0][0] = 3;
    keys('*');
    assertEquals(3, c.level[0][0]);
  }

@Test
public void t06Bomb() throws Exception {
    setGame(9, 0, 0);
    c.level[0][0] = 14;
    c.level[5][5] = 14;
    c.level[6][6] = 15;
    keys('5');
    assertEquals(12, c.level[0][0]);
    assertEquals(11, c.level[5][5]);
    assertEquals(13, c.level[6][6]);
    assertFalse(c.run);
    assertTrue(commands().contains(c.reset_cmd));
    assertFalse(commands().contains(c.flag_cmd));
  }

@Test
public void t07Win() throws Exception {
    // one search opens every cell but a bomb, and the win is counted once
    setGame(9, 0, 0);
    c.level[c.lw-1][c.lh-1] = 14;
    int bdb = c.bdb;
    keys('5');
    assertTrue(c.kesz);
    assertEquals(bdb+(c.lw*c.lh>>4), c.bdb);
    assertTrue(commands().contains(c.reset_cmd));
    assertFalse(commands().contains(c.flag_cmd));
    // keys and the clock stop
    int t = c.time;
    keys('6');
    c.Timer();
    cursorAt(0, 0);
    assertEquals(t, c.time);
    // a count that would reach the cell count goes back to lw+lh
    setGame(0, 0, 0);
    c.bdb = c.lw*c.lh-(c.lw*c.lh>>4);
    c.level[0][0] = 9;
    c.level[1][1] = 14;
    keys('5');
    assertTrue(c.kesz);
    assertEquals(c.lw+c.lh, c.bdb);
  }

@Test
public void t08Clock() throws Exception {
    newGame();
    for (int i=0; i<60 && c.time==0; i++)
      Thread.sleep(50);
    assertTrue(c.time>0);
  }

@Test
public void t09Draw() {
    setGame(9, 2, 3);
    Image img = Image.createImage(c.getWidth(), c.getHeight());
    c.paint(img.getGraphics());
    // the frame's corners, one pixel outside the cell
    int[] px = new int[2];
    img.getRGB(px, 0, 1, (2<<3)+c.sx-1, (3<<3)+c.sy-1, 1, 1);
    img.getRGB(px, 1, 1, (2<<3)+c.sx+7, (3<<3)+c.sy+7, 1, 1);
    assertEquals(0xFFFF00, px[0]&0xFFFFFF);
    assertEquals(0xFFFF00, px[1]&0xFFFFFF);
  }

@Test
public void t10Help() throws Exception {
    c.commandAction(c.help_cmd, c);
    Alert a = (Alert) current(Alert.class);
    assertEquals(Alert.FOREVER, a.getTimeout());
    assertTrue(a.getString().indexOf("5-search")>0);
  }

@Test
public void t11Exit() throws Exception {
    c.commandAction(c.exit_cmd, c);
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    // destroying the MIDlet stops its clock
    midlet.destroyApp(true);
    midlet.timer.join(3000);
    assertFalse(midlet.timer.isAlive());
    // '#' during a game ends a MIDlet started anew
    start();
    newGame();
    keys('#');
    assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  }
}
