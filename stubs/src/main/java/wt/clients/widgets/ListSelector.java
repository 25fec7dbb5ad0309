// Stand-in for the platform's selector bean showing a list of objects.
package wt.clients.widgets;

import javax.swing.JPanel;

public class ListSelector extends JPanel {

    private static final long serialVersionUID = 1L;
}
