package wt.content;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * One chapter of chaptered content: its name and size in bytes, and the content it belongs to.
 */
public class FvFraction extends WTObject {

    static final long serialVersionUID = 1;

    private ObjectReference content;
    private String name;
    private long fractionSize;

    public FvFraction(ApplicationData content, String name, long fractionSize) throws WTException {
        this.content = ObjectReference.newObjectReference(content);
        this.name = name;
        this.fractionSize = fractionSize;
    }

    public String getName() {
        return name;
    }

    public long getFractionSize() {
        return fractionSize;
    }

    ObjectReference getContent() {
        return content;
    }
}
