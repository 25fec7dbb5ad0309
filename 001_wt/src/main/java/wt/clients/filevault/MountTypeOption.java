package wt.clients.filevault;

/**
 * One mount type offered in the mount type choice: its key and the text shown.
 */
public class MountTypeOption {

    private final String key;
    private final String display;

    public MountTypeOption(String key, String display) {
        this.key = key;
        this.display = display;
    }

    public String getKey() {
        return key;
    }

    public String toString() {
        return display;
    }
}
