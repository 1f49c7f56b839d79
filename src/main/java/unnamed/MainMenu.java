/*
 * Implicit list serving as the main menu. Items are appended on the first fillMenu call; the story
 * item borrows the story list's icon. A selection is dispatched by matching the item's text
 * against labels, leading to the story list, help, about or exit.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {

	private InspiringStoriesMIDlet midlet;
	private String[] labels = { "Story List", "Help", "About", "Quit" };

	private Image helpIcon;
	private Image aboutIcon;
	private Image quitIcon;

	public MainMenu(InspiringStoriesMIDlet parent, Displayable returnTo) {
		super("Main Menu", List.IMPLICIT);
        // Empty menu list.
        for (int i=0; i< this.size(); i++) {
        	this.delete(i);
        }
        // A failed image load leaves the icon null, which gives a text-only item.
        helpIcon = InspiringStoriesMIDlet.loadImage("help");
        aboutIcon = InspiringStoriesMIDlet.loadImage("about");
        quitIcon = InspiringStoriesMIDlet.loadImage("quit");

		midlet = parent;
		setCommandListener(this);
	}

	public final void fillMenu() {
		// Only an empty list is filled, so calling showMainMenu repeatedly never duplicates items.
		if (size() <= 0) {
                    append(labels[0], midlet.storyList.fileIcon);
                    append(labels[1], helpIcon);
                    append(labels[2], aboutIcon);
                    append(labels[3], quitIcon);
		}
	}

	public final void commandAction(Command c, Displayable d) {
        int index = 0;
        String text = null;

		if (c == List.SELECT_COMMAND) {
            index = getSelectedIndex();
            // With no selection, getSelectedIndex returns -1, which is ignored here.
            if (index < 0 || index >= size()) {
               return;
            }
            // Dispatch goes by item text, so labels defines both the item strings and which action
            // each one triggers.
            text = getString(index);
            if (text.compareTo(labels[0]) == 0) {
            	midlet.showStoryList();
                return;
            }
            if (text.compareTo(labels[1]) == 0) {
            	midlet.showHelp();
            	return;
            }
            if (text.compareTo(labels[2]) == 0) {
            	midlet.showAbout();
            	return;
            }
            if (text.compareTo(labels[3]) == 0) {
                midlet.exitApp();
                return;
            }
		}
	}

}
