// Stand-in for the platform's base class of business items.
package wt.fc;

public abstract class Item extends WTObject {

    private static final long serialVersionUID = 1L;
}
