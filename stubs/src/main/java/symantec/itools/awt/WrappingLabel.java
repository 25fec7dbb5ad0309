// Stand-in for the Symantec itools WrappingLabel: a label whose text wraps at word breaks to the label's width.
package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

public class WrappingLabel extends Canvas {

    private static final long serialVersionUID = 1L;

    private String text;

    public WrappingLabel() {
        this("");
    }

    public WrappingLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) throws PropertyVetoException {
        this.text = text;
        repaint();
    }

    /** The text broken into lines no wider than the width. */
    List<String> lines(FontMetrics fm, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && fm.stringWidth(line + " " + word) > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(line.toString());
        return lines;
    }

    public void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int y = fm.getAscent();
        for (String line : lines(fm, getSize().width)) {
            g.drawString(line, 0, y);
            y += fm.getHeight();
        }
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        return new Dimension(fm.stringWidth(text) + 4, fm.getHeight() + 2);
    }
}
