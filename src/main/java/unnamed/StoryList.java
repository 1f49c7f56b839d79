/*
 * Implicit list of story titles. fillList adds one row per decoded title on the first call and
 * selects the saved story index. While fewer than three stories have been opened in total,
 * selecting a row increments and saves the open count and chosen index, then asks the MIDlet to
 * open that story. After that, selections only show an alert. Other commands return to the main
 * menu, jump to the first or last row, or open the go-to form.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class StoryList extends List implements CommandListener{
  
  private Command mainMenuCommand = new Command("Main Menu", Command.BACK, 1);
  private Command moveFirstCommand = new Command("Move First", Command.SCREEN, 2);
  private Command moveLastCommand = new Command("Move Last", Command.SCREEN, 3);
  private Command goToCommand = new Command("Go To...", Command.SCREEN, 4);
  
  private InspiringStoriesMIDlet midlet;

  public Image fileIcon;
  
  public StoryList(InspiringStoriesMIDlet parent, Displayable returnTo) {
    super("Story List", List.IMPLICIT);
    // Empty title list.
    for (int i=0; i< this.size(); i++) {
      this.delete(i);
    }
    fileIcon = InspiringStoriesMIDlet.loadImage("file");
    midlet = parent;
    setCommandListener(this);
    addCommand(mainMenuCommand);
    addCommand(moveFirstCommand);
    addCommand(moveLastCommand);
    addCommand(goToCommand);
  }

  public final void fillList(){
    if (size() <= 0) {
      for (int i=0; i<midlet.titles.size();i++) {
         append((String)midlet.titles.elementAt(i), fileIcon);
      }
    }
    // Runs on every showStoryList, so the list returns to the zero-based index saved when a story
    // was last opened.
    this.setSelectedIndex(midlet.state.storyIndex, true);    
  }

  public final void commandAction(Command c, Displayable d){
    int index = 0;
    String text = null;
    if (c == List.SELECT_COMMAND) {
	   index = getSelectedIndex();
       // Trial version: only three stories can be opened.
       if (midlet.state.openCount < 3) {
            if (index < 0 || index >= size()) {
               return;
            }
            text = getString(index);
            // The count and index are saved before the story loads, so they persist even if
            // loading fails.
            midlet.state.openCount++;
            midlet.state.storyIndex = index;
            midlet.state.save();
            midlet.openStory(text, index, this);
       } else {
            midlet.showAlert(getTitle(), AlertType.INFO, "Please buy the full version today on www.handango.com. Using the full version you can view all of the stories for unlimited times.");
       }
	   return;
    }
    if (c == mainMenuCommand) {
		midlet.showMainMenu();
		return;
	}
	if (c == moveFirstCommand) {
		this.setSelectedIndex(0, true);
		return;
	}
	if (c == moveLastCommand) {
		this.setSelectedIndex(this.size() - 1, true);
		return;
	}
	if (c == goToCommand) {
		midlet.showGoTo();
	}
  }

}
