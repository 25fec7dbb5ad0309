package wt.esi;

/**
 * The mark of an ERPPartSpecificPlantDataLink's type: the subtypes defined for it carry their
 * attributes as soft attributes.
 */
public interface ERPPartSpecificPlantDataLinkTypeInterface {
}
