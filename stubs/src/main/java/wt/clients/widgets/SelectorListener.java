// Stand-in for the platform's listener of a selector's selection.
package wt.clients.widgets;

import java.util.EventListener;

public interface SelectorListener extends EventListener {

    void selectionChanged(SelectorEvent event);
}
