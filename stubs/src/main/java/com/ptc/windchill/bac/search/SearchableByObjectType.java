// Stand-in for the platform's marker of BAC delete records that BAC searches can select by ObjectType.
package com.ptc.windchill.bac.search;

public interface SearchableByObjectType {
}
