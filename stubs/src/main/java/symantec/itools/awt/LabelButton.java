// Stand-in for the Symantec itools LabelButton: a button drawn with its label that sends an ActionEvent when clicked.
package symantec.itools.awt;

import java.awt.Button;
import java.beans.PropertyVetoException;

public class LabelButton extends Button {

    private static final long serialVersionUID = 1L;

    public LabelButton() {
        super();
    }

    public void setText(String text) throws PropertyVetoException {
        setLabel(text);
    }

    public String getText() {
        return getLabel();
    }
}
