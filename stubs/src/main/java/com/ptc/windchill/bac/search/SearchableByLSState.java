// Stand-in for the platform's marker of BAC delete records that BAC searches can select by LSState.
package com.ptc.windchill.bac.search;

public interface SearchableByLSState {
}
