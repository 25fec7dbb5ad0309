// Stand-in for the platform's modal OK/Cancel question box; getAction tells which button closed it.
package wt.clients.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class OkCancelDialog extends Dialog {

    private static final long serialVersionUID = 1L;

    public static final int OK = 1;
    public static final int CANCEL = 2;

    private int action = CANCEL;

    public OkCancelDialog(Frame parent, boolean modal, String message) {
        super(parent, modal);
        setLayout(new BorderLayout());
        add(new Label(message), BorderLayout.CENTER);
        Panel buttons = new Panel(new FlowLayout());
        Button ok = new Button("OK");
        ok.addActionListener(e -> close(OK));
        Button cancel = new Button("Cancel");
        cancel.addActionListener(e -> close(CANCEL));
        buttons.add(ok);
        buttons.add(cancel);
        add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close(CANCEL);
            }
        });
        pack();
        setLocationRelativeTo(parent);
    }

    private void close(int action) {
        this.action = action;
        dispose();
    }

    public int getAction() {
        return action;
    }
}
