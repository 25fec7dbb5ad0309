// Stand-in for the platform's cabinet: a named top folder, shared in a container or personal (in none).
package wt.folder;

import wt.fc.Item;
import wt.inf.container.WTContainerRef;

public class StandardCabinet extends Item implements Cabinet {
    private static final long serialVersionUID = 1;

    private String name;
    private WTContainerRef containerReference;

    /** A cabinet of the container; a personal cabinet when the container is null. */
    public static StandardCabinet newStandardCabinet(String name, WTContainerRef containerReference) {
        StandardCabinet cabinet = new StandardCabinet();
        cabinet.name = name;
        cabinet.containerReference = containerReference;
        return cabinet;
    }

    public String getName() {
        return name;
    }

    public WTContainerRef getContainerReference() {
        return containerReference;
    }

    public String getFolderPath() {
        return "/" + name;
    }

    public String getContainerName() {
        return containerReference == null ? null : containerReference.getName();
    }

    public String getIdentity() {
        return getFolderPath();
    }
}
