package wt.epm.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wt.fc.BinaryLink;
import wt.fc.Persistable;

/**
 * The structure below a document, level by level: each row is the link found, the iteration it
 * resolved to and that iteration's rows one level further down.
 */
public class EPMRecursiveResultSet implements Serializable {
    static final long serialVersionUID = 1;

    /** One link of the structure and what hangs below it. */
    public static class Row implements Serializable {
        static final long serialVersionUID = 1;
        private final BinaryLink link;
        private final Persistable iteration;
        private final EPMRecursiveResultSet children;

        Row(BinaryLink link, Persistable iteration, EPMRecursiveResultSet children) {
            this.link = link;
            this.iteration = iteration;
            this.children = children;
        }

        public BinaryLink getLink() {
            return link;
        }

        public Persistable getIteration() {
            return iteration;
        }

        /** The rows below the iteration; null where the depth ended or the iteration was seen above. */
        public EPMRecursiveResultSet getChildren() {
            return children;
        }
    }

    private final Persistable parent;
    private final List<Row> rows = new ArrayList<Row>();

    public EPMRecursiveResultSet(Persistable parent) {
        this.parent = parent;
    }

    public Persistable getParent() {
        return parent;
    }

    public List<Row> getRows() {
        return rows;
    }

    void add(BinaryLink link, Persistable iteration, EPMRecursiveResultSet children) {
        rows.add(new Row(link, iteration, children));
    }
}
