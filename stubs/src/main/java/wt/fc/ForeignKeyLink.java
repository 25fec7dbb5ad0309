// Stand-in for the platform's link kept as a foreign key on the role B object's row.
package wt.fc;

public abstract class ForeignKeyLink extends AbstractBinaryLink {

    private static final long serialVersionUID = 1L;
}
