/*
 * Keys a domain by the pair of a container identifier and a path string, comparing by content and
 * treating null fields as values.
 */
package wt.admin.cache;

import wt.fc.ObjectIdentifier;

/**
 * Key of a domain by its container and its path within that container.
 */
final class DomainPathKey {
    private final ObjectIdentifier container;
    private final String path;

    DomainPathKey(ObjectIdentifier container, String path) {
        this.container = container;
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DomainPathKey)) {
            return false;
        }
        DomainPathKey key = (DomainPathKey) other;
        // Null on both sides counts as equal, and a null argument fails instanceof and returns
        // false.
        return (container == null ? key.container == null : container.equals(key.container))
                && (path == null ? key.path == null : path.equals(key.path));
    }

    @Override
    public int hashCode() {
        // Example: null container and path "a" give 0*31+97 = 97, the same hash as any other key
        // that equals it.
        return (container == null ? 0 : container.hashCode()) * 31 + (path == null ? 0 : path.hashCode());
    }

    @Override
    public String toString() {
        return container + ":" + path;
    }
}
