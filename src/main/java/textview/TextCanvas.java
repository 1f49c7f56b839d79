package textview;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas of coloured text runs. The runs are wrapped at spaces within the width less the
 * margins, and the Up and Down keys scroll text taller than the screen.
 */
public class TextCanvas extends Canvas {

    /** A run as added, or one laid-out word with its place in the whole text. */
    private static final class Piece {
        String text;
        Font font;
        int color;
        int x;
        int y;
    }

    /** The canvas the text is laid out for and repainted on. */
    private Canvas canvas;
    private int style;
    private int margin;
    private int scroll;
    private boolean updating;

    private Vector runs = new Vector();
    private Vector pieces = new Vector();
    private int rowHeight;
    private int textHeight;

    public TextCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public final void attach(Canvas canvas) {
        this.canvas = canvas;
    }

    /** The Font style bits of all the text; a run's mode is OR-ed onto them. */
    public final void setStyle(int style) {
        this.style = style;
    }

    public final void setMargin(int margin) {
        this.margin = margin;
    }

    public final void clear() {
        runs.removeAllElements();
        changed();
    }

    /**
     * Adds a run after the text so far, which already places it on the caller's logical line
     * {@code line}. A '\n' in the text starts a new row.
     */
    public final void addText(String text, int color, int mode, int line) {
        Piece run = new Piece();
        run.text = text;
        run.color = color;
        // The font is fixed when the run is added, so a later setStyle changes only runs added
        // after it.
        run.font = Font.getFont(Font.FACE_SYSTEM, style | mode, Font.SIZE_MEDIUM);
        runs.addElement(run);
        changed();
    }

    /** Ends logical line {@code line}: what follows starts on a new row. */
    public final void newLine(int line) {
        addText("\n", 0, 0, line);
    }

    /** No repaint until the matching endUpdate. */
    public final void beginUpdate() {
        updating = true;
    }

    public final void endUpdate() {
        updating = false;
        changed();
    }

    public final int getScroll() {
        return scroll;
    }

    /** Sets the scroll position, in pixels from the top, bounded by the text's top and bottom. */
    public final void setScroll(int y) {
        // Min comes first: for text shorter than the screen the bound is negative and max lifts it
        // to 0. With 300 px of text on a 200 px screen the scroll stays within 0 to 100.
        scroll = Math.max(0, Math.min(y, textHeight - canvas.getHeight()));
        if (!updating) {
            canvas.repaint();
        }
    }

    private void changed() {
        if (!updating) {
            // Layout changes textHeight, so the scroll is clamped again after it.
            layout();
            setScroll(scroll);
        }
    }

    /** Breaks the runs into words placed on rows of the canvas width less the margins. */
    private void layout() {
        Vector laid = new Vector();
        int width = canvas.getWidth() - 2 * margin;
        int x = 0, y = 0;
        rowHeight = 0;
        for (int i = 0; i < runs.size(); i++) {
            Piece run = (Piece) runs.elementAt(i);
            String text = run.text;
            Font font = run.font;
            // Rows advance by the tallest font met so far, not by the tallest font on that row.
            rowHeight = Math.max(rowHeight, font.getHeight());
            int start = 0;
            while (start < text.length()) {
                int end = start;
                // A word ends at a space or '\n'. Two separators in a row give an empty word,
                // which is not placed but still adds a space's width.
                while (end < text.length() && " \n".indexOf(text.charAt(end)) < 0) {
                    end++;
                }
                String word = text.substring(start, end);
                int w = font.stringWidth(word);
                // The x > 0 test puts a word wider than the whole row at a row start rather than
                // leaving an empty row before it.
                if (x > 0 && x + w > width) {
                    x = 0;
                    y += rowHeight;
                }
                if (w > 0) {
                    Piece p = new Piece();
                    p.text = word;
                    p.font = font;
                    p.color = run.color;
                    p.x = x;
                    p.y = y;
                    laid.addElement(p);
                    x += w;
                }
                if (end < text.length() && text.charAt(end) == '\n') {
                    x = 0;
                    y += rowHeight;
                } else if (end < text.length()) {
                    x += font.charWidth(' ');
                }
                start = end + 1;
            }
        }
        pieces = laid;
        // After a trailing '\n', y already counts the last row; a row with words on it still needs
        // its height added.
        textHeight = y + (x > 0 ? rowHeight : 0);
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        Vector shown = pieces;
        for (int i = 0; i < shown.size(); i++) {
            Piece p = (Piece) shown.elementAt(i);
            g.setFont(p.font);
            g.setColor(p.color);
            // Pieces hold places in the whole text, without the margin; margin and scroll are
            // applied only here.
            g.drawString(p.text, margin + p.x, p.y - scroll, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == UP) {
            setScroll(scroll - rowHeight);
        } else if (action == DOWN) {
            setScroll(scroll + rowHeight);
        }
    }
}
