/*
 * Starts drags from a component with the default drag source, allowing copy, move and link. A
 * non-popup press is recorded, while release, enter and exit clear the record. A drag that follows
 * a recorded press fires the gesture at the press point, with the action chosen by Shift and Ctrl.
 */
package wt.clients.dndMicroApplet;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

final class SimpleDragGestureRecognizer extends MouseDragGestureRecognizer {

    private static final long serialVersionUID = 1L;
    private static final int MODIFIER_MASK = InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK;


    /**
     * The superclass constructor registers the mouse listeners on the component, so the new object
     * needs no reference kept.
     */
    static void register( Component component, DragGestureListener dgl ){
        new SimpleDragGestureRecognizer( DragSource.getDefaultDragSource(), component, dgl );
    }

    private SimpleDragGestureRecognizer( DragSource ds, Component c, DragGestureListener dgl ){
        super(ds, c, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, dgl);
    }

    public void mousePressed( MouseEvent e ) {
        events.clear();
        // Popup-trigger presses are not recorded, so a drag after one starts nothing.
        if ( ! e.isPopupTrigger() ) appendEvent(e);
    }

    public void mouseReleased( MouseEvent e ) {
        events.clear();
    }

    public void mouseEntered( MouseEvent e ) {
        events.clear();
    }

    public void mouseExited( MouseEvent e ) {
        events.clear();
    }

    public void mouseDragged( MouseEvent e ) {
        // getTriggerEvent is the recorded press, so the gesture point is where the button went
        // down, not where the drag is now.
        if ( !events.isEmpty() )
            fireDragGestureRecognized(getDragOperationFromModifiers(e), ((MouseEvent)getTriggerEvent()).getPoint());
    }

    // No modifier moves, Shift+Ctrl links, Shift or Ctrl alone copies.
    private int getDragOperationFromModifiers( MouseEvent e ) {
        // Example: Shift alone leaves mod equal to the Shift bit, neither zero nor the full mask,
        // so the result is copy.
        int mod = e.getModifiers() & MODIFIER_MASK;
        if ( mod == 0 ) return DnDConstants.ACTION_MOVE;
        else if ( mod == MODIFIER_MASK ) return DnDConstants.ACTION_LINK;
        else return DnDConstants.ACTION_COPY;
    }

}
