// Stand-in for the platform's base of the creator panels that an admin manager shows to make a new object.
package wt.clients.widgets;

import javax.swing.JPanel;

public class BaseCreator extends JPanel {

    private static final long serialVersionUID = 1L;
}
