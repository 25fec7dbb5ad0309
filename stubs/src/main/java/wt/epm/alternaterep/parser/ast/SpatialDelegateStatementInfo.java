// Stand-in for the platform's parsed spatial statement: a box or sphere (3D bounds) or proximity criteria, inside or not, fully or not.
package wt.epm.alternaterep.parser.ast;

public class SpatialDelegateStatementInfo extends StatementInfo {
    /** The box or sphere bounds (held untyped here: the stand-in does not depend on the 3D library). */
    private final Object userBounds;
    private final ProximityCriteria proximityCriteria;
    private final boolean inBounds;
    private final boolean fullyMethod;

    public SpatialDelegateStatementInfo(Object userBounds, boolean inBounds, boolean fullyMethod) {
        this.userBounds = userBounds;
        this.proximityCriteria = null;
        this.inBounds = inBounds;
        this.fullyMethod = fullyMethod;
    }

    public SpatialDelegateStatementInfo(ProximityCriteria proximityCriteria, boolean inBounds, boolean fullyMethod) {
        this.userBounds = null;
        this.proximityCriteria = proximityCriteria;
        this.inBounds = inBounds;
        this.fullyMethod = fullyMethod;
    }

    @SuppressWarnings("unchecked")
    public <B> B getUserBounds() {
        return (B) userBounds;
    }

    public ProximityCriteria getProximityCriteria() {
        return proximityCriteria;
    }

    public boolean isProximity() {
        return proximityCriteria != null;
    }

    public boolean getInBounds() {
        return inBounds;
    }

    public boolean isFullyMethod() {
        return fullyMethod;
    }

    @Override
    public String toString() {
        return "SPACE " + (fullyMethod ? "FULLY " : "") + (inBounds ? "" : "NOT ") + "IN " + (proximityCriteria != null ? proximityCriteria : userBounds);
    }
}
