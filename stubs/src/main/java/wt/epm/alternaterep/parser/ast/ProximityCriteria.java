// Stand-in for the platform's proximity part of a parsed spatial statement: an occurrence path ("id|id|...") and a clearance.
package wt.epm.alternaterep.parser.ast;

public class ProximityCriteria {
    private final String[] uniqueIdSeq;
    private final double clearence;

    public ProximityCriteria(String path, String clearence) {
        this.uniqueIdSeq = path.split("\\|");
        this.clearence = Double.parseDouble(clearence);
    }

    public String[] getUniqueIdSeq() {
        return uniqueIdSeq;
    }

    public double getClearence() {
        return clearence;
    }

    @Override
    public String toString() {
        return String.join("|", uniqueIdSeq) + " clearance " + clearence;
    }
}
