// Stand-in for the platform's separate family table: a revision-controlled object the family's documents are contained in.
package wt.epm.familytable;

import java.util.Vector;

import wt.content.HttpContentOperation;
import wt.enterprise.RevisionControlled;

public class EPMSepFamilyTable extends RevisionControlled implements EPMFamilyTable {

    private static final long serialVersionUID = 1L;

    private String name;

    // content state, kept only in memory (see ContentHolder)
    private transient Vector contentVector;
    private transient boolean hasContents;
    private transient Vector httpVector;
    private transient HttpContentOperation operation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The master of the family table's iterations. */
    public EPMFamilyTableMaster getFamilyTableMaster() {
        return (EPMFamilyTableMaster) getMaster();
    }

    public wt.fc.ObjectReference getFamilyTableMasterReference() {
        return getMasterReference();
    }

    public Vector getContentVector() { return contentVector; }

    public void setContentVector(Vector contentVector) { this.contentVector = contentVector; }

    public boolean isHasContents() { return hasContents; }

    public void setHasContents(boolean hasContents) { this.hasContents = hasContents; }

    public Vector getHttpVector() { return httpVector; }

    public void setHttpVector(Vector httpVector) { this.httpVector = httpVector; }

    public HttpContentOperation getOperation() { return operation; }

    public void setOperation(HttpContentOperation operation) { this.operation = operation; }
}
