/*
 * Implements a minesweeper game on a grid of 8-pixel cells sized to fit the screen, with a
 * 16-pixel status strip at the top. The grid is the byte array level, holding one cell code per
 * cell. resetgame clears the grid and places bombs. Key presses then move the cursor (plx, ply),
 * toggle flags through Flag, or reveal a cell through Step. Step flood-fills empty areas by
 * calling itself, and ends the game on a bomb or when it finds a win. paint draws each cell's code
 * as the matching image. Timer adds one second per call while a game runs.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class BombsCanvas
    extends Canvas
    implements CommandListener {

    MIDlet midlet;
    Display dpy;
    Random rand;

    Image    item[];

    Command  exit_cmd;
    Command  reset_cmd;
    Command  flag_cmd;
    Command  help_cmd;

    /**
     * sw, sh are the screen size; lw, lh are the grid size in cells; sx, sy centre the grid in the
     * leftover pixels. For a 128x160 screen: lw=16, lh=144>>3=18, sx=0, sy=16, and bdb=288>>3=36
     * bombs.
     */
    int   sw,sh,lw,lh;
    int   sx,sy;
    int   plx,ply;
    /**
     * Shows 888 before the first game; resetgame sets it to 0.
     */
    int   time = 888;
    /**
     * Bomb count for the next game, starting at one-eighth of the cells.
     */
    int   bdb;

    // cell codes: 0-8 revealed neighbour count, 9 hidden, 10 flagged,
    // 11 shown bomb, 12 exploded bomb, 13 flagged bomb shown,
    // 14 hidden bomb, 15 flagged hidden bomb
    byte  level[][];

    boolean  run = false;
    // true when every safe cell has been revealed
    boolean  kesz = false;

public BombsCanvas(MIDlet midlet) {
    this.midlet = midlet;
    dpy = Display.getDisplay(this.midlet);
    rand = new Random();
    sw = getWidth();
    sh = getHeight();
    lw = sw>>3;
    lh = (sh-16)>>3;
    sx = (sw&7)>>1;
    sy = 16+((sh&7)>>1);
    bdb = (lw*lh)>>3;
    plx = lw>>1;
    ply = lh>>1;
    addCommand( exit_cmd = new Command("Exit", Command.EXIT, 1));
    addCommand( reset_cmd = new Command("Start", Command.OK,1));
    addCommand( help_cmd = new Command("Help", Command.SCREEN, 1));
    flag_cmd = new Command("Flag", Command.OK,1);
    setCommandListener(this);
    int x,y;
    level = new byte[lw][lh];
    for (x=0; x<lw; x++)
      for (y=0; y<lh; y++)
         level[x][y]=9;
    try {
      // Indices 0-15 match the cell codes, and 14 and 15 reuse the hidden and flag images so bombs
      // stay unseen. Indices 16-18 are the status icons for won, not running, and running.
      item = new Image[19];
      item[0] = Image.createImage("/0.png");
      item[1] = Image.createImage("/1.png");
      item[2] = Image.createImage("/2.png");
      item[3] = Image.createImage("/3.png");
      item[4] = Image.createImage("/4.png");
      item[5] = Image.createImage("/5.png");
      item[6] = Image.createImage("/6.png");
      item[7] = Image.createImage("/7.png");
      item[8] = Image.createImage("/8.png");
      item[9] = Image.createImage("/a.png");
      item[10] = Image.createImage("/b.png");
      item[11] = Image.createImage("/c.png");
      item[12] = Image.createImage("/d.png");
      item[13] = Image.createImage("/e.png");
      item[14] = Image.createImage("/a.png");
      item[15] = Image.createImage("/b.png");
      item[16] = Image.createImage("/w.png");
      item[17] = Image.createImage("/l.png");
      item[18] = Image.createImage("/g.png");
    } catch (IOException e) { }
  }

/**
 * Toggles a flag only on hidden cells, and keeps a bomb under the flag: 9 becomes 10 and 14
 * becomes 15. Other codes are left as they are.
 */
public void Flag() {
    if (!run) return;
    switch (level[plx][ply]) {
      case 9:
        level[plx][ply] = 10;
        break;
      case 10:
        level[plx][ply] = 9;
        break;
      case 14:
        level[plx][ply] = 15;
        break;
      case 15:
        level[plx][ply] = 14;
        break;
    }
  }

public void commandAction(Command command,Displayable displayable) {
    if (command == exit_cmd)
       midlet.notifyDestroyed();
    else if (command == reset_cmd)
       resetgame();
    else if (command == flag_cmd){
       Flag();
       repaint();
    }
    else if (command == help_cmd)
       BombsHelp.showHelp(dpy);
  }

/**
 * Swaps the Start command for Flag, recentres the cursor, and lays bdb bombs on distinct cells.
 */
public void resetgame() {
    removeCommand(reset_cmd);
    addCommand(flag_cmd);
    kesz = false;
    time = 0;
    plx = lw>>1;
    ply = lh>>1;
    int x,y;
    for (x=0; x<lw; x++)
      for (y=0; y<lh; y++)
         level[x][y]=9;
    int i;
    for (i=0; i<bdb; i++) {
      do {
         // nextInt()%lw can be negative, so it is negated to give 0..lw-1. The retry loop only
         // ends if bdb is below lw*lh; the cap on bdb keeps that true.
         x = rand.nextInt()%lw;
         if (x<0) x = -x;
         y = rand.nextInt()%lh;
         if (y<0) y = -y;
      } while (level[x][y]!=9);
      level[x][y] = 14;
    }
    repaint();
    run = true;
  }

public void paint(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0,0,sw,sh);
    int x,y;
    for (x=0; x<lw; x++)
      for (y=0; y<lh; y++)
         g.drawImage(item[level[x][y]],(x<<3)+sx,(y<<3)+sy,Graphics.TOP|Graphics.LEFT);
    g.setColor(0xFFFF00);
    // The 8x8 frame around the cursor cell sits one pixel outside the 8-pixel cell.
    g.drawRect((plx<<3)+sx-1,(ply<<3)+sy-1,8,8);
    if (kesz)
       g.drawImage(item[16],(sw>>1)-8,0,Graphics.TOP|Graphics.LEFT);
    else if (run)
       g.drawImage(item[18],(sw>>1)-8,0,Graphics.TOP|Graphics.LEFT);
    else
       g.drawImage(item[17],(sw>>1)-8,0,Graphics.TOP|Graphics.LEFT);
    g.setColor(0xFFFF00);
    g.drawString(Integer.toString(time),10,2,Graphics.TOP|Graphics.LEFT);
    g.drawString(Integer.toString(bdb),sw-25,2,Graphics.TOP|Graphics.LEFT);
  }

/**
 * A no-op before a game starts and after a loss or win.
 */
public void Timer() {
    if (!run || kesz) return;
    time++;
    repaint();
  }

/**
 * Counts 1 for codes 14 and 15 (bombs). Step only asks one cell past the edge, so checking -1, lw
 * and lh is enough.
 */
public byte getNum(int x,int y) {
    if ((x==-1) || (x==lw) || (y==-1) || (y==lh)) return 0;
    if (level[x][y]>13) return 1;
    return 0;
  }

/**
 * Only code 9 qualifies, so the flood fill skips flagged and revealed cells and never enters a
 * bomb (code 14).
 */
public boolean hide(int x,int y) {
    if ((x==-1) || (x==lw) || (y==-1) || (y==lh)) return false;
    if (level[x][y]==9) return true;
    return false;
  }

public void Step() {
    // Stepping on a bomb marks it exploded, reveals the other bombs, ends the game and offers
    // Start again.
    if (level[plx][ply]==14) {
      level[plx][ply] = 12;
      int x,y;
      for (x=0; x<lw; x++)
         for (y=0; y<lh; y++)
            switch (level[x][y]) {
              case 14:
                level[x][y] = 11;
                break;
              case 15:
                level[x][y] = 13;
                break;
            }
      run = false;
      removeCommand(flag_cmd);
      addCommand(reset_cmd);
      return;
    }
    if ((level[plx][ply]==10) || (level[plx][ply]==15)) return;
    // Sums the eight neighbours. For example, two neighbours holding 14 or 15 make this cell 2.
    byte num = (byte)( getNum(plx+1,ply) + getNum(plx-1,ply) +
                       getNum(plx+1,ply+1) + getNum(plx-1,ply-1) +
                       getNum(plx+1,ply-1) + getNum(plx-1,ply+1) +
                       getNum(plx,ply+1) + getNum(plx,ply-1) );
    level[plx][ply] = num;
    // For a zero cell, each hidden neighbour is revealed by moving the cursor onto it, recursing
    // and moving back, so plx and ply are unchanged on return.
    if (num==0) {
      if (hide(plx+1,ply)) { plx++; Step(); plx--; }
      if (hide(plx-1,ply)) { plx--; Step(); plx++; }
      if (hide(plx+1,ply+1)) { plx++; ply++; Step(); plx--; ply--; }
      if (hide(plx-1,ply-1)) { plx--; ply--; Step(); plx++; ply++; }
      if (hide(plx+1,ply-1)) { plx++; ply--; Step(); plx--; ply++; }
      if (hide(plx-1,ply+1)) { plx--; ply++; Step(); plx++; ply--; }
      if (hide(plx,ply+1)) { ply++; Step(); ply--; }
      if (hide(plx,ply-1)) { ply--; Step(); ply++; }
    }
    // A win found by a nested call is already counted.
    if (kesz) return;
    kesz = true;
    int x,y;
    // The game is won when no cell still holds code 9 or 10.
    for (x=0; x<lw; x++)
      for (y=0; y<lh; y++)
         if ((level[x][y]==9) || (level[x][y]==10)) kesz = false;
    if (kesz){
      // Each win adds one-sixteenth of the cells to the next game's bombs, e.g. 36 to 54 on 16x18.
      // Reaching the cell total resets bdb to lw+lh.
      bdb += (lw*lh)>>4;
      if (bdb>=lw*lh) bdb = lw+lh;
      removeCommand(flag_cmd);
      addCommand(reset_cmd);
    }
  }

/**
 * Keys are ignored unless a game is running and not yet won.
 */
public void keyPressed(int keyCode) {
    if (!run || kesz) return;
    switch (keyCode) {
      case '2':
        if (ply>0) ply--;
        break;
      case '4':
        if (plx>0) plx--;
        break;
      case '5':
        Step();
        break;
      case '6':
        if (plx<lw-1) plx++;
        break;
      case '8':
        if (ply<lh-1) ply++;
        break;
      case '*':
        Flag();
        break;
      case '#':
        midlet.notifyDestroyed();
        break;
      default:
        // Other keys fall back to the device's game actions, with FIRE doing the same as 5.
        switch (getGameAction(keyCode)) {
          case Canvas.LEFT:
            if (plx>0) plx--;
            break;
          case Canvas.RIGHT:
            if (plx<lw-1) plx++;
            break;
          case Canvas.UP:
            if (ply>0) ply--;
            break;
          case Canvas.DOWN:
            if (ply<lh-1) ply++;
            break;
          case Canvas.FIRE:
            Step();
            break;
        }
        break;
    }
    repaint();
  }

}
