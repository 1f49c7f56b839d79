/*
 * Drives the MIDlet in MicroEmulator the way a user would, then checks what each screen holds.
 * `start` launches it and sets `midlet`, which every other helper reads, so each test calls
 * `start` (directly or through `menu`/`storyList`) first. Waits poll the current displayable.
 * Commands are fired through the screen's own `CommandListener`. Keys go through the display
 * access. Painting uses a recording `Graphics`, so tests can check the text, colours and positions
 * drawn. The last test packs codes into the decoder's byte format and checks what it writes out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator, headless and in-process, and works it as the device does. */
public class InspiringStoriesTest {

    /**
     * Set by `start` from the bridge's current MIDlet; `current`, `display` and `keys` all resolve
     * the screen through it.
     */
    private InspiringStoriesMIDlet midlet;

    /** Starts the MIDlet with a record store kept in memory or in files, and waits for the splash. */
    private void start(String rms) throws Exception {
        // `--rms file` keeps the record store on disk between starts, which the persistence test
        // relies on; `memory` starts each run empty.
        Headless.main(new String[] {"--rms", rms, "--usesystemclassloader", "unnamed.InspiringStoriesMIDlet"});
        midlet = (InspiringStoriesMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor(SplashCanvas.class);
    }

    /** A fresh start, with the splash skipped by key presses once it allows. */
    private MainMenu menu() throws Exception {
        start("memory");
        // Up to 200 presses 50 ms apart, about ten seconds, before `waitFor` makes the final
        // assertion.
        for (int i = 0; i < 200 && !(current() instanceof MainMenu); i++) {
            display().keyPressed(Canvas.KEY_NUM5);
            Thread.sleep(50);
        }
        return waitFor(MainMenu.class);
    }

    private StoryList storyList() throws Exception {
        // Entry 0 of the main menu is "Story List".
        select(menu(), 0);
        return waitFor(StoryList.class);
    }

    /** Types the number into Go To's field and chooses OK. */
    private void goTo(StoryList list, String number) throws Exception {
        press(list, "Go To...");
        GoToForm form = waitFor(GoToForm.class);
        ((TextField) form.get(0)).setString(number);
        press(form, "OK");
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    private <T> T waitFor(Class<T> type) throws InterruptedException {
        // Polls up to 200 times at 50 ms, so a screen that never appears fails after about ten
        // seconds, naming the expected type and the screen actually shown.
        for (int i = 0; i < 200 && !type.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        assertTrue(type.getSimpleName() + " expected, not " + current(), type.isInstance(current()));
        return type.cast(current());
    }

    private void select(List list, int index) {
        // Selects the row and then sends `SELECT_COMMAND`, as the device does on a press; the cast
        // assumes the list is its own listener.
        list.setSelectedIndex(index, true);
        ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
    }

    /** Chooses the command with this label among those on the screen. */
    private void press(Displayable d, String label) throws Exception {
        // Displayable keeps its commands behind a declared method, so it is reached by reflection
        // with access checks turned off.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            // The first command whose label matches exactly is fired; if none matches, the test
            // fails.
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) d).commandAction((Command) c, d);
                return;
            }
        }
        fail(label + " is not on " + d);
    }

    /** Presses the key of a game action on the canvas on show, and waits until the host has handled it. */
    private void keys(int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // `getKeyCode` maps the game action to this device's key code, so the test does not
            // depend on the key layout.
            display().keyPressed(((Canvas) current()).getKeyCode(gameAction));
        }
        CountDownLatch handled = new CountDownLatch(1);
        // `callSerially` runs after the events queued before it, so once the latch opens every key
        // pressed above has been handled.
        Display.getDisplay(midlet).callSerially(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
    }

    private Alert alert(String text) throws Exception {
        Alert alert = waitFor(Alert.class);
        // The alert text is the failure message, so a wrong alert shows what it said.
        assertTrue(alert.getString(), alert.getString().contains(text));
        return alert;
    }

    /** Opens a story and waits until it is shown. */
    private StoryView open(StoryList list, int index) throws Exception {
        select(list, index);
        StoryView view = waitFor(StoryView.class);
        // Waits for "Content:" to appear, because the view can be on show before its story text is
        // painted.
        for (int i = 0; i < 200 && !drawn().contains("Content:"); i++) {
            Thread.sleep(50);
        }
        return view;
    }

    /** One string that the screen on show drew: its colour, place and text. */
    private static final class Drawn {
        int color, x, y;
        String text;
    }

    /**
     * Refilled by each `drawn()` call; `first` searches only what the last paint recorded, so
     * `drawn()` must run first.
     */
    private final ArrayList<Drawn> drawn = new ArrayList<Drawn>();

    /** Paints the screen on show as the host does, and returns what it wrote, each string then a space. */
    private String drawn() {
        drawn.clear();
        // Only colour and font are tracked. Fills, translation and clipping are ignored, since the
        // tests check only strings and images.
        Graphics g = new Graphics() {
            int color;
            Font font = Font.getDefaultFont();
            public void setColor(int rgb) { color = rgb; }
            public void setFont(Font f) { font = f; }
            public void fillRect(int x, int y, int w, int h) { }
            public void translate(int x, int y) { }
            public void setClip(int x, int y, int w, int h) { }
            public void drawImage(Image image, int x, int y, int anchor) {
                assertNotNull(image);
                add("image", x, y);
            }
            public void drawString(String s, int x, int y, int anchor) {
                // Each string must sit at least 8 pixels from both edges; on a 240-pixel screen it
                // must start at x ≥ 8 and end by x 232.
                assertTrue(s + " overruns the margin", x >= 8 && x + font.stringWidth(s) <= current().getWidth() - 8);
                add(s, x, y);
            }
            void add(String s, int x, int y) {
                Drawn one = new Drawn();
                one.color = color;
                one.x = x;
                one.y = y;
                one.text = s;
                drawn.add(one);
            }
        };
        // Paints whatever displayable is current, as the host would.
        display().paint(g);
        StringBuffer text = new StringBuffer();
        for (Drawn one : drawn) {
            // Each string is followed by a space, so a single string "Please wait..." yields
            // "Please wait... ".
            text.append(one.text).append(' ');
        }
        return text.toString();
    }

    private Drawn first(String text) {
        for (Drawn one : drawn) {
            if (one.text.equals(text)) {
                return one;
            }
        }
        fail(text + " not drawn");
        // Unreachable, because `fail` throws; the return only satisfies the compiler.
        return null;
    }

    @Test
    public void startShowsTheSplashThenTheMainMenuWithIcons() throws Exception {
        start("memory");
        drawn();
        // The splash image is expected centred as a 128-pixel square: on a 240 by 320 screen, at x
        // 56 and y 96.
        assertEquals((current().getWidth() - 128) / 2, first("image").x);
        assertEquals((current().getHeight() - 128) / 2, first("image").y);
        MainMenu menu = waitFor(MainMenu.class);
        assertEquals(4, menu.size());
        String[] labels = {"Story List", "Help", "About", "Quit"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], menu.getString(i));
            assertNotNull(menu.getImage(i));
        }
    }

    @Test
    public void helpShowsItsText() throws Exception {
        select(menu(), 1);
        assertEquals(AlertType.INFO, alert("stories to read").getType());
    }

    @Test
    public void aboutShowsItsText() throws Exception {
        select(menu(), 2);
        assertEquals(AlertType.INFO, alert("Trial Version 1.1").getType());
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        MainMenu menu = menu();
        select(menu, 3);
        // Waits about five seconds for the bridge to stop reporting this MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void storyListHoldsTheTitles() throws Exception {
        StoryList list = storyList();
        // 103 titles, so the last one is at index 102.
        assertEquals(103, list.size());
        assertEquals("Story 1: The Gift of Kindness", list.getString(0));
        assertEquals("Story 103: The Reward of Generosity", list.getString(102));
        assertNotNull(list.getImage(102));
        assertEquals(0, list.getSelectedIndex());
        press(list, "Main Menu");
        waitFor(MainMenu.class);
    }

    @Test
    public void moveLastAndMoveFirstSelectTheEnds() throws Exception {
        StoryList list = storyList();
        press(list, "Move Last");
        assertEquals(102, list.getSelectedIndex());
        press(list, "Move First");
        assertEquals(0, list.getSelectedIndex());
    }

    @Test
    public void goToSelectsTheNumberedTitle() throws Exception {
        StoryList list = storyList();
        goTo(list, "5");
        // Story numbers are one-based: typing 5 selects index 4. Cancel afterwards leaves the
        // selection unchanged.
        assertEquals(4, waitFor(StoryList.class).getSelectedIndex());
        press(list, "Go To...");
        press(waitFor(GoToForm.class), "Cancel");
        assertEquals(4, waitFor(StoryList.class).getSelectedIndex());
    }

    @Test
    public void goToTakesOneToOneHundredThreeAndNothingElse() throws Exception {
        StoryList list = storyList();
        // An empty field, 0 and 104 each raise the range alert. `show(list)` then returns to the
        // list, whose selection stays at 0.
        String[] wrong = {"", "0", "104"};
        for (int i = 0; i < wrong.length; i++) {
            goTo(list, wrong[i]);
            alert("Enter number (1-103)");
            midlet.show(list);
        }
        assertEquals(0, list.getSelectedIndex());
        goTo(list, "103");
        assertEquals(102, waitFor(StoryList.class).getSelectedIndex());
    }

    @Test
    public void aStoryShowsItsTitleAndTextAndScrolls() throws Exception {
        StoryList list = storyList();
        StoryView view = open(list, 0);
        String text = drawn();
        assertTrue(text, text.startsWith("Title: Story 1: The Gift of Kindness Content: This is placeholder story number 1,"));
        // Labels and title are drawn in different colours, so the test checks one word of each.
        assertEquals(0xFF8040, first("Content:").color);
        assertEquals(0x008000, first("Kindness").color);
        // Title label, story title and content label fall on rows in that order, from top to
        // bottom.
        assertTrue(first("Title:").y < first("Story").y && first("Story").y < first("Content:").y);
        // "Sentence" starts a row, so it sits exactly at the 8-pixel margin.
        assertEquals(8, first("Sentence").x);

        keys(Canvas.DOWN, 1);
        assertTrue(view.getScroll() > 0);
        // 500 presses run far past the text height, so the scroll ends clamped at its lowest
        // value.
        keys(Canvas.DOWN, 500);
        int bottom = view.getScroll();
        drawn();
        Drawn last = drawn.get(drawn.size() - 1);
        assertEquals("scroll.", last.text);
        // At the bottom the last word, "scroll.", is drawn inside the screen.
        assertTrue(last.y >= 0 && last.y < view.getHeight());
        // One more Down at the bottom leaves the scroll where it is, and enough Up presses bring
        // it back to 0.
        keys(Canvas.DOWN, 1);
        assertEquals(bottom, view.getScroll());
        keys(Canvas.UP, 500);
        assertEquals(0, view.getScroll());

        press(view, "Close");
        waitFor(StoryList.class);
        view = open(list, 102);
        assertTrue(drawn().contains("placeholder story number 103,"));
        // While loading, the view draws only the wait message, and its Cancel command returns to
        // the list.
        view.showLoading();
        assertEquals("Please wait... ", drawn());
        press(view, "Cancel");
        waitFor(StoryList.class);
    }

    @Test
    public void theTrialOpensThreeStoriesAndNoMore() throws Exception {
        StoryList list = storyList();
        // Opens stories at indexes 1 to 3, closing each; selecting index 4 then hits the trial
        // limit.
        for (int i = 1; i <= 3; i++) {
            press(open(list, i), "Close");
            waitFor(StoryList.class);
        }
        select(list, 4);
        alert("Please buy the full version");
        // A newly built `StateStore` reports the three opens.
        assertEquals(3, new StateStore().openCount);
    }

    @Test
    public void theNextStartReadsBackTheSavedStoryAndCount() throws Exception {
        // Removes the file-backed store under the user's home, so the first start below finds no
        // saved state.
        new File(System.getProperty("user.home"), ".microemulator/suite-null/nvist.dat.rs").delete();
        start("file");
        select(waitFor(MainMenu.class), 0);
        // Opening index 6 is what the second start is expected to restore, together with an open
        // count of 1.
        open(waitFor(StoryList.class), 6);
        start("file");
        select(waitFor(MainMenu.class), 0);
        assertEquals(6, waitFor(StoryList.class).getSelectedIndex());
        assertEquals(1, midlet.state.openCount);
    }

    @Test
    public void theDecoderKeepsItsRecordRules() {
        // A leading separator adds nothing; the character before a separator is dropped; an odd
        // count of codes ends on two bytes.
        assertEquals("[ab]", decode(new int[] {'\n', 'a', 'b', 'c', '\n'}).toString());
        // 256 is read before it is in the dictionary: the previous string and its first character.
        assertEquals("[aaa]", decode(new int[] {'a', 256, 'x', '\n'}).toString());
    }

    private static Vector<Object> decode(int[] codes) {
        // Two 12-bit codes share three bytes, so 5 codes need (15 + 1) / 2 = 8 bytes.
        byte[] packed = new byte[(codes.length * 3 + 1) / 2];
        for (int i = 0; i < codes.length; i++) {
            int at = i / 2 * 3;
            if (i % 2 == 0) {
                // An even code fills the first byte and the high half of the second: 'a' (0x61)
                // gives 0x06 then 0x10.
                packed[at] = (byte) (codes[i] >> 4);
                packed[at + 1] = (byte) (codes[i] << 4);
            } else {
                // An odd code adds its top four bits to the low half of the middle byte and puts
                // its low eight bits in the third: 256 gives 0x01 and 0x00.
                packed[at + 1] |= (byte) (codes[i] >> 8);
                packed[at + 2] = (byte) codes[i];
            }
        }
        Vector<Object> out = new Vector<Object>();
        LzwDecoder decoder = new LzwDecoder();
        // '\n' is the separator, so each decoded record ends where that code appears.
        decoder.setSource(new ByteArrayInputStream(packed), out, '\n');
        decoder.decode();
        return out;
    }
}
