/*
 * Text canvas that first shows a loading message and then a story's title and content.
 * shownCommand records which back command is attached: 1 for Cancel while loading and 2 for Close
 * once a story is shown, so showLoading can swap them back. Both commands return to returnTo. line
 * is the row number passed to addText and newLine; it restarts at 0 after each clear.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import textview.TextCanvas;

public final class StoryView extends TextCanvas implements CommandListener {

  private Command closeCommand = new Command("Close", Command.BACK, 1);
  private Command cancelCommand = new Command("Cancel", Command.BACK, 1);
  private InspiringStoriesMIDlet midlet;
  public Displayable returnTo;

  private int line = 0;
  private char shownCommand = 0;

  StoryView(InspiringStoriesMIDlet parent, Displayable returnTo) {
	super(null);
        setStyle(Font.STYLE_BOLD | Font.STYLE_ITALIC);
        setMargin(8);
        attach(this);
	midlet = parent;
	this.returnTo = returnTo;
	setCommandListener(this);

        shownCommand = 1;

        addCommand(cancelCommand);
  }


  public final void showLoading() {
    clear();
    line = 0;
    int scroll = 0;
    // After a story has been shown, Close is swapped back to Cancel; on the first load, Cancel is
    // already attached.
    if (shownCommand == 2) {
        removeCommand(closeCommand);
        shownCommand = 1;
        addCommand(cancelCommand);
    }
    beginUpdate();
    // The current scroll is read and restored, so adding the loading text leaves the view's
    // position unchanged.
    scroll = getScroll();
    addText("Please wait...", 0x008000, Font.STYLE_PLAIN, line);
    newLine(line);
    setScroll(scroll);
    endUpdate();
    line++;
  }

  public final void showStory(String title, String content) {
    clear();
    line = 0;

    appendEntry("Title: ", title);
    appendEntry("Content: ", content);
    // From here on, the view offers Close instead of Cancel until the next showLoading.
    removeCommand(cancelCommand);
    shownCommand = 2;
    addCommand(closeCommand);
  }

private void appendEntry(String label, String text) {
    beginUpdate();        

        // Each entry uses three rows: the label, the text, and a blank separator row.
        addText(label, 0xFF8040, Font.STYLE_BOLD, line);
        newLine(line);
	line++;

        addText(text, 0x008000, Font.STYLE_PLAIN, line);
        newLine(line);
	line += 1;
        newLine(line);
    	// Scrolling resets to the top after each entry, so a story opens at its title.
    	setScroll(0);
    endUpdate();
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == closeCommand) {
        midlet.show(returnTo);
        return;
    }
    if (c == cancelCommand) {
        midlet.show(returnTo);
        return;
    }
  }

}
