package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import textview.TextCanvas;

/**
 * Text screen that shows "Please wait..." while a story loads, then the title and the content.
 */
public final class StoryView extends TextCanvas implements CommandListener {

  private Command closeCommand = new Command("Close", Command.BACK, 1);
  private Command cancelCommand = new Command("Cancel", Command.BACK, 1);
  private InspiringStoriesMIDlet midlet;
  public Displayable returnTo;

  private int line = 0;
  /**
   * The value 1 means the Cancel command is attached, and 2 means Close is attached. This keeps
   * exactly one of the two on screen.
   */
  private char titleBar = (char)0;

  StoryView(InspiringStoriesMIDlet parent, Displayable returnTo) {
	super(null);
        setStyle(3);
        setMargin(8);
        attach(this);
	midlet = parent;
	this.returnTo = returnTo;
	setCommandListener(this);

        titleBar = (char)1;

        addCommand(cancelCommand);
  }


  public final void showLoading() {
    clear();
    line = 0;
    int mh = 0;
    if (titleBar == (char)2) {
        removeCommand(closeCommand);
        titleBar = (char)1;
        addCommand(cancelCommand);
    }
    beginUpdate();
    mh = getScroll();
    // The argument 32768 is a colour value, as in showStory.
    addText("Please wait...", 32768, 0, line);
    newLine(line);
    // The scroll position is kept while the placeholder text is added.
    setScroll(mh);
    endUpdate();
    line++;
  }

  public final void showStory(String title, String content) {
    clear();
    line = 0;

    appendEntry("Title: ", title);
    appendEntry("Content: ", content);
    removeCommand(cancelCommand);
    titleBar = (char)2;
    addCommand(closeCommand);
  }

private void appendEntry(String label, String text) {
    beginUpdate();        

    byte mode = 1;

        // The value 16744512 is 0xFF8040, the colour used for labels.
        int color = 16744512;

        addText(label, color, mode, line);
        newLine(line);
	line++;

        // The value 128 << 8 is 0x008000, the colour used for the body text.
        int textColor = 128 << 8;                
        addText(text, textColor, 0, line);
        newLine(line);
	line += 1;
        newLine(line);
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
