/*
 * A numeric entry form that jumps the story list to a chosen story. On OK, it parses the field and
 * selects the matching row in the MIDlet's story list, then returns to the screen given at
 * construction. An empty or out-of-range entry shows an error alert and leaves the form up. Cancel
 * returns without changing the selection.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class GoToForm extends Form implements CommandListener{

  private Command okCommand = new Command("OK", Command.OK, 1);
  private Command cancelCommand = new Command("Cancel", Command.BACK, 2);
  /**
   * The maximum size of 4 lets a sign plus three digits fit; the 1-103 range is checked again on
   * OK.
   */
  private TextField numberField = new TextField("Enter Story Index (1-103):", "", 4, TextField.NUMERIC);

  private Displayable returnTo;
  private InspiringStoriesMIDlet midlet;

  public GoToForm(InspiringStoriesMIDlet parent, Displayable returnTo) {
    super("Go To...");
    
    midlet = parent;
    this.returnTo = returnTo;
    setCommandListener(this);

    addCommand(okCommand);
    addCommand(cancelCommand);

    numberField.setString("");
    append(numberField);
  }

  public final void commandAction(Command c, Displayable d) {
    String text;
    if (c == okCommand) {
      text = numberField.getString();
      text = text.trim();      
      if (text.length() > 0) {
          // The numeric constraint keeps the text to an optional sign and digits, and at most 4
          // characters fit in int. A sign alone is no number and counts as out of range.
          int index = 0;
          try {
              index = Integer.parseInt(text);
          } catch (NumberFormatException e) {
          }
          if (index > 0 && index <=103) {
              // The entry is one-based and list rows are zero-based, so typing 1 selects row 0 and
              // 103 selects row 102.
              midlet.storyList.setSelectedIndex(index - 1, true);
              midlet.show(returnTo);
          } else {
              midlet.showAlert(getTitle(), AlertType.ERROR, "Enter number (1-103)");
          }
      } else {
	 midlet.showAlert(getTitle(), AlertType.ERROR, "Enter number (1-103)");
      }
      // Returning here keeps an OK press from also reaching the cancel check.
      return;
    }
    if (c == cancelCommand) {
	 midlet.show(returnTo);
    }
  }

}
