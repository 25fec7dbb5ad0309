/*
 * Opens a fixed URL in the applet's current window when the component it listens to is
 * double-clicked.
 */
package wt.clients.dndMicroApplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

final class ShowDocOnDblClick extends MouseAdapter{
    
    private final DnDMicroApplet applet;
    private final URL url;
    
    ShowDocOnDblClick( DnDMicroApplet applet, URL url ){
        this.applet = applet;
        this.url = url;
    }
    
    public void mouseClicked(MouseEvent e){
        // Only a count of exactly two acts, so a third rapid click, counted as three, does not
        // reopen the document.
        if (e.getClickCount()==2){
            applet.showDocumentInCurrentWindow(url);
        }
    }
    
}
