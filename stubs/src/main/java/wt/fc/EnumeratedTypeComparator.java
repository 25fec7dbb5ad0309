// Stand-in for the platform's comparators of enumerated type values.
package wt.fc;

import java.util.Comparator;

public final class EnumeratedTypeComparator {

    private EnumeratedTypeComparator() {
    }

    /** By the order the values' resource bundle gives them. */
    public static class AscendingOnOrder implements Comparator<EnumeratedType> {

        public int compare(EnumeratedType a, EnumeratedType b) {
            return Integer.compare(a.getOrder(), b.getOrder());
        }
    }
}
