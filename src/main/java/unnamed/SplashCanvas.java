/*
 * Shows the logo centred on white while a background thread repaints about every 20 ms. Each paint
 * adds the time since the previous frame to elapsed. After 500 ms, a paint builds the MIDlet's
 * components once. After 3000 ms, or on any key or pointer press once those components exist,
 * stopped is set. The loop then ends, clears the thread reference and opens the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

	private InspiringStoriesMIDlet midlet;
    private Image logo = null;
    private Thread animator;

    private long lastTime;
    private long frameTime;

    private long elapsed;
    private boolean completed;
    private boolean stopped;

	public SplashCanvas(InspiringStoriesMIDlet midlet) {
		super();
		this.midlet = midlet;
		
		completed = false;
		stopped = false;
		
		elapsed = 0;
		animator = null;
		logo = InspiringStoriesMIDlet.loadImage("app_logo");
	}

    public final synchronized void start() {
    	if (animator == null) {
            elapsed = 0;
            completed = false;
            stopped = false;
            animator = new Thread(this);
            animator.start();
    	}
    }

    private synchronized void stopThread() {
    	animator = null;
    }

	protected final void paint(Graphics g) {
		elapsed += frameTime;
		// completed makes initComponents run only once. Because skipSplash does nothing before
		// then, the menu never opens without its data. If elapsed jumps past 3000 on one frame,
		// that frame initializes and the next one stops.
		if (elapsed > 500 && !completed) {
			midlet.initComponents();
			completed = true;
		} else if (elapsed > 3000) {
			skipSplash();
		}
		int w = getWidth(), h = getHeight();
		// Centres the 128-pixel logo; on a 176x208 screen it lands at (24, 40).
		int x = (w - 128) / 2;
		int y = (h - 128) / 2;
		
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, w, h);
		
		InspiringStoriesMIDlet.drawLogo(this, g, x, y, 128, 128, logo, 0, 0);
	}

    public final void run() {
    	try{
            long sleepTime = 20; //in milliseconds

            lastTime = System.currentTimeMillis();
            while (!stopped) {                
               long timeNow = System.currentTimeMillis();
               frameTime = timeNow - lastTime;

               // Frames with zero length are skipped, so each paint adds a nonzero interval.
               if (frameTime != 0) {
                  lastTime = timeNow;
                  repaint(0, 0, getWidth(), getHeight());
                  serviceRepaints();

                  // Waits out the rest of the 20 ms budget; a 5 ms frame waits 15 ms.
                  if (frameTime < sleepTime) {
                     synchronized(this) {
                        wait(sleepTime - frameTime);
                     }
                  } else if (animator != null) {
                     Thread.yield();
                  }
               }
            }
    	} catch(InterruptedException ie) {
    	}
    	
        // Runs on the splash thread after the loop ends, whether it stopped or was interrupted.
        stopThread();
        midlet.showMainMenu();
    }
    
    protected final void keyPressed(int keyCode) {
    	skipSplash();
    }

    protected final void pointerPressed(int x, int y) {
    	skipSplash();
    }
    
    private void skipSplash() {
    	if (completed) {
            stopped = true;
    	}
    }
}
