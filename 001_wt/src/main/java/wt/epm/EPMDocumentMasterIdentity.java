/*
 * Holds an editable copy of a CAD document master's number, name and CAD name. The static factory
 * fills the copy from a master, setNumber checks a new number before storing it, and setToObject
 * writes all three values back onto a master in one pass.
 */
package wt.epm;

import java.beans.PropertyChangeEvent;

import wt.fc.IdentificationObject;
import wt.fc.Identified;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The identity of a CAD document master: its number, name and CAD name. A change of identity is
 * made on this object and then copied to the master.
 */
public class EPMDocumentMasterIdentity extends IdentificationObject {
    static final long serialVersionUID = 1;

    private String number;
    private String name;
    private String CADName;

    public static EPMDocumentMasterIdentity newEPMDocumentMasterIdentity(EPMDocumentMaster master) {
        EPMDocumentMasterIdentity identity = new EPMDocumentMasterIdentity();
        identity.number = master.getNumber();
        identity.name = master.getName();
        identity.CADName = master.getCADName();
        return identity;
    }

    /** A blank number is refused. */
    public void setNumber(String number) throws WTPropertyVetoException {
        // Null, empty and blank numbers such as "  " are all refused. The event carries the old
        // and the proposed value, and the field keeps its old value when the veto is thrown.
        if (number == null || number.trim().length() == 0) {
            throw new WTPropertyVetoException("wt.epm.util.EPMResource", "NUMBER_REQUIRED", null,
                    new PropertyChangeEvent(this, "number", this.number, number));
        }
        this.number = number;
    }

    @Override
    protected String getKeyClassName() {
        return EPMDocumentMasterKey.class.getName();
    }

    @Override
    protected void setToObject(Identified object) throws WTException {
        EPMDocumentMaster master = (EPMDocumentMaster) object;
        // A veto from any master setter is wrapped in WTException, and the setters after the
        // failing one do not run.
        try {
            master.setNumber(number);
            master.setName(name);
            master.setCADName(CADName);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    @Override
    public String getIdentity() {
        // The identity string is the number alone; the name and CAD name play no part in it.
        return number;
    }
}
