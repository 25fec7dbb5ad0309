// Stand-in for the Symantec itools StatusBar: a bevelled panel showing one line of status text, with padding.
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.beans.PropertyVetoException;

public class StatusBar extends Panel {

    private static final long serialVersionUID = 1L;

    /** Bevel styles: lowered (0), raised (1), none (2). */
    public static final int BEVEL_LOWERED = 0;
    public static final int BEVEL_RAISED = 1;
    public static final int BEVEL_NONE = 2;

    private String statusText = "";
    private int bevelStyle = BEVEL_LOWERED;
    private int iPadBottom;
    private int iPadSides;
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    public void setStatusText(String text) {
        statusText = text == null ? "" : text;
        repaint();
    }

    public String getStatusText() {
        return statusText;
    }

    public void setBevelStyle(int style) throws PropertyVetoException {
        bevelStyle = style;
        repaint();
    }

    public void setIPadBottom(int pad) throws PropertyVetoException {
        iPadBottom = pad;
    }

    public void setIPadSides(int pad) throws PropertyVetoException {
        iPadSides = pad;
    }

    public void setPaddingTop(int pad) throws PropertyVetoException {
        paddingTop = pad;
    }

    public void setPaddingBottom(int pad) throws PropertyVetoException {
        paddingBottom = pad;
    }

    public void setPaddingLeft(int pad) throws PropertyVetoException {
        paddingLeft = pad;
    }

    public void setPaddingRight(int pad) throws PropertyVetoException {
        paddingRight = pad;
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        int x = paddingLeft, y = paddingTop;
        int w = d.width - paddingLeft - paddingRight - 1, h = d.height - paddingTop - paddingBottom - 1;
        if (bevelStyle != BEVEL_NONE) {
            g.setColor(bevelStyle == BEVEL_LOWERED ? Color.gray : Color.white);
            g.drawLine(x, y, x + w, y);
            g.drawLine(x, y, x, y + h);
            g.setColor(bevelStyle == BEVEL_LOWERED ? Color.white : Color.gray);
            g.drawLine(x + w, y, x + w, y + h);
            g.drawLine(x, y + h, x + w, y + h);
        }
        g.setColor(getForeground());
        FontMetrics fm = g.getFontMetrics();
        g.drawString(statusText, x + iPadSides + 1, y + h - iPadBottom - fm.getDescent());
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        return new Dimension(100, fm.getHeight() + paddingTop + paddingBottom + iPadBottom + 2);
    }
}
