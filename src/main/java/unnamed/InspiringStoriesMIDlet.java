/*
 * MIDlet entry point and hub for switching screens. The constructor shows the splash canvas, which
 * later calls initComponents to decode the title list and build the state store and all screens,
 * and then calls showMainMenu. Screens call back into show, showAlert and openStory. openStory
 * shows a loading message, stores the title and file name in fields, and starts a thread whose run
 * decodes that story resource and hands the first decoded segment to the story view.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class InspiringStoriesMIDlet extends MIDlet implements Runnable {

    private SplashCanvas splash;
    public StoryList storyList;
    private MainMenu mainMenu;
    public StateStore state;
    private StoryView storyView;
    private GoToForm goTo;

    private boolean started = false;
    
    /**
     * Titles decoded from titles.dat, split at newlines; StoryList reads this to fill its rows.
     */
    public Vector titles;
    /**
     * The same Vector is reused for every story; setSource clears it before each decode, so
     * element 0 always belongs to the newest load.
     */
    private Vector stories;
    private static String helpText = "The software contains 102 very nice and interesting stories to read, especially for those who are moslem."; 

    private String storyTitle;    
    private String storyFile;
    
    public void initComponents() {        
        stories = new Vector();
        titles = new Vector();

        loadCompressed("titles.dat", titles, '\n');

        // Order matters: StoryView and GoToForm receive storyList as the screen to return to, so
        // it must be built first. Also, fillList needs both titles and state.
        state = new StateStore();
        storyList = new StoryList(this, null);
        mainMenu = new MainMenu(this, null);
        storyView = new StoryView(this, storyList);
        goTo = new GoToForm(this, storyList);
    }

    public InspiringStoriesMIDlet() {
        splash = new SplashCanvas(this);
        show(splash);
    }

    protected void startApp() throws MIDletStateChangeException {
        // startApp can be called again after a pause; this flag stops a second splash thread from
        // starting once the first has finished and cleared its reference.
        if (started) return;
        try {
            splash.start();
            started = true;
        } catch (SecurityException e) {
            e.printStackTrace();
            System.out.println("Exception during startApp()");
            throw new MIDletStateChangeException("Failed to startup!");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception during startApp()");
            throw new MIDletStateChangeException("Failed to startup!");
        }
    }

    public final void show(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
    
    public final void showHelp() {
    	showAlert("Help", AlertType.INFO, helpText);
    }
    
    public final void showAbout() {
    	showAlert("About", AlertType.INFO, "1001 Inspiring Stories\nTrial Version 1.1\nDeveloped by Alex Porter\nEnglish translation by Sam Carter");
    }

    public final void showGoTo() {
    	show(goTo);
    }

    public final void showMainMenu() {
        mainMenu.fillMenu();
        show(mainMenu);
    }

    public final void showStoryList() {
        storyList.fillList();
        show(storyList);
    }

    public final void openStory(String title, int index, Displayable returnTo) {   
        storyView.showLoading();

        // A null returnTo keeps whatever return screen the view already had.
        if (returnTo != null) {
            storyView.returnTo = returnTo;
        }
        
        show(storyView);
        storyTitle = title;
        // Rows are zero-based and files start at 1, so row 0 loads story1.dat and row 102 loads
        // story103.dat.
        storyFile = "story" + (index + 1) + ".dat";
        // Decoding runs on a new thread, so the calling command handler returns while the loading
        // text is shown.
        new Thread(this).start();
    }

    /**
     * Uses the storyTitle and storyFile fields set by openStory. Loader threads take turns, so
     * they never share the stories Vector, and the last one shows the last story opened.
     */
    public synchronized void run() {
        try {
            loadCompressed(storyFile, stories, '|');

            // A story file is split at '|' and only its first segment is shown. An empty result
            // throws here, the exception is swallowed, and the loading text stays.
            String story = (String) stories.elementAt(0);
            storyView.showStory(storyTitle, story);
        } catch (Exception e) {
        }
    }

    private void loadCompressed(String file, Vector v, int sep) {
        // A missing resource gives null; the first read in readCode then throws, which is caught
        // and ends decoding with an empty result.
        InputStream is = getClass().getResourceAsStream(file);
        LzwDecoder d = new LzwDecoder();
        d.setSource(is, v, sep);
        d.decode();
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    public static Image loadImage(String file) {
        Image image = null;
        try {
            // Images are looked up at the jar root as name.png. An IOException yields null, which
            // callers pass on as an absent icon or logo.
            image = Image.createImage("/" + file + ".png");
        } catch (IOException e) {
            System.out.println("Image " + file + " could not be loaded.");
        }
        return image;
    }

    /**
     * Draws the logo clipped to a 128x128 box at (x, y), then resets the clip to the whole
     * canvas.
     */
    public static void drawLogo(Canvas c, Graphics g, int x, int y, int xloc, int yloc, Image logo, int offx, int offy) {
        g.setClip(x, y, 128, 128);
        g.drawImage(logo, x, y, (Graphics.TOP | Graphics.LEFT));
        g.setClip(0, 0, c.getWidth(), c.getHeight());
    }

    public final void showAlert(String title, AlertType type, String text) {
        Alert alert = new Alert(title, text, null, type);
        // With FOREVER the alert stays until dismissed, after which the display goes back to the
        // screen that was current before it.
        alert.setTimeout(Alert.FOREVER);
        show(alert);
    }
    
}
