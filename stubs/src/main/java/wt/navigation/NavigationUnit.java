// Stand-in for the platform's one step of a navigation: a parent node, a child node and the links, paths and
// objects between them, each with a filtered status and tags that navigation filters set.
package wt.navigation;

import java.util.Set;

import wt.fc.Persistable;
import wt.filter.FilteredStatus;

public interface NavigationUnit {

    Persistable getStartNode();

    Persistable getEndNode();

    boolean hasParents(Object object);

    /** The objects of the unit of the type (or also its subtypes). */
    <T> Set<T> getElements(Class<T> type, boolean includeSubtypes);

    <T> Set<T> getChildrn(Object object, Class<T> type, boolean includeSubtypes);

    <T> Set<T> getParnts(Object object, Class<T> type, boolean includeSubtypes);

    FilteredStatus getFilteredStatus(Object object);

    boolean setFilteredStatus(Object object, FilteredStatus status, FilteredStatusDetails details);

    <T extends NavigationTag> Set<T> getTags(Object object, Class<T> type, boolean includeSubtypes);

    boolean addTag(Object object, NavigationTag tag);

    boolean removeTag(Object object, NavigationTag tag);
}
