package wt.configuration;

import wt.fc.Persistable;

/**
 * A serial numbered instance of a product, to which serial number mappings map the serial
 * numbers of its path occurrences.
 */
public interface SerialNumberedInstanceIfc extends Persistable {
}
