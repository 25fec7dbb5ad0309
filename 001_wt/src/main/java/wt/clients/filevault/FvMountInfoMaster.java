/*
 * Looks up and edits file vault hosts, folders and mounts by name for the administration windows,
 * filling AWT Choice and Swing combo boxes and storing mounts. Every lookup goes through all,
 * which loads each stored object of a class and scans the list in memory; a store failure surfaces
 * as WTRuntimeException. Names match exactly: hosts by host name, folders by name, mounts by
 * "host:path". Every change funnels into save, which checks the host, the folder and optionally
 * the path before storing or modifying the mount.
 */
package wt.clients.filevault;

import java.awt.Choice;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;

import symantec.itools.awt.WrappingLabel;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.FileFolder;
import wt.fv.FvFolder;
import wt.fv.FvHost;
import wt.fv.FvMount;
import wt.fv.RootFolder;
import wt.fv.RootMount;
import wt.intersvrcom.Site;
import wt.objectstorage.ContentManagerFactory;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * The file vault hosts, folders and mounts as the administration windows show and change them.
 * Folders and hosts are named; a mount is named "host:path".
 */
public class FvMountInfoMaster {

    /** One mount of a folder: its host and path. */
    public class MountInfo {

        /**
         * getRootMount casts this and fails with ClassCastException for a plain FvMount, so call
         * it only on infos from getRootFolderMounts.
         */
        private final FvMount mount;

        MountInfo(FvMount mount) {
            this.mount = mount;
        }

        public FvHost getHost() {
            return mount.getHost();
        }

        public String getPath() {
            return mount.getPath();
        }

        public FvMount getMount() {
            return mount;
        }

        public RootMount getRootMount() {
            return (RootMount) mount;
        }
    }

    // ---- reading ----

    public FvHost getHost(String hostName) {
        for (FvHost host : all(FvHost.class))
            if (host.getHostName().equals(hostName))
                return host;
        return null;
    }

    public Site getHostSite(String hostName) {
        FvHost host = getHost(hostName);
        // Null when no host of that name exists.
        return host == null ? null : host.getSite();
    }

    public RootFolder getRootFolder(String name) {
        // The cast holds because folder only returns objects found by querying RootFolder.
        return (RootFolder) folder(RootFolder.class, name);
    }

    public FileFolder getFolder(String name) {
        return folder(FileFolder.class, name);
    }

    public Site getRootFolderSite(String name) {
        return getFolderSite(getRootFolder(name));
    }

    public Site getFolderSite(String name) {
        return getFolderSite(getFolder(name));
    }

    public Site getFolderSite(FileFolder folder) {
        return folder == null ? null : folder.getSite();
    }

    public FvMount getMount(String mountName) throws WTException {
        // Compares the built name: host h1 with path /vault gives h1:/vault. With no match it
        // throws, where the host and folder lookups return null.
        for (FvMount mount : all(FvMount.class))
            if ((mount.getHost().getHostName() + ":" + mount.getPath()).equals(mountName))
                return mount;
        throw new WTException("wt.clients.filevault.filevaultResource", "NO_MOUNT", new Object[] { mountName });
    }

    /** The root mounts of the root folder with the id. */
    public Enumeration getRootFolderMounts(Long folderId) {
        // mounts keeps only RootMount instances here.
        return mounts(folderId, true);
    }

    /** The mounts of the (non-root) folder with the id. */
    public Enumeration getFolderMounts(Long folderId) {
        // Keeps only mounts that are not RootMount instances.
        return mounts(folderId, false);
    }

    public boolean isFolderPathAlreadyInUse(String path, String hostName) {
        // Exact string comparison, so the same directory written with a trailing separator counts
        // as a different path.
        for (FvMount mount : all(FvMount.class))
            if (mount.getHost().getHostName().equals(hostName) && mount.getPath().equals(path))
                return true;
        return false;
    }

    // ---- filling the choices ----

    /** The hosts of the site (every host without a site), the given one selected. */
    public Choice FillHostChoice(Choice choice, Site site, String hostName) {
        choice.removeAll();
        // A null site lists every host; otherwise only hosts whose site is equivalent to the given
        // one are listed.
        for (FvHost host : all(FvHost.class))
            if (site == null || PersistenceHelper.isEquivalent(site, host.getSite()))
                choice.add(host.getHostName());
        select(choice, hostName);
        return choice;
    }

    public Choice FillRootFolderChoice(Choice choice, Site site, String folderName) {
        return fillFolders(choice, site, folderName, RootFolder.class);
    }

    /** The folders of the site; limited to the master's vault folders (FvFolder). */
    public Choice FillFolderChoice(Choice choice, Site site, String folderName, boolean limited) {
        choice.removeAll();
        // RootFolder instances are left out, and with limited true only FvFolder instances remain.
        for (FileFolder folder : all(FileFolder.class))
            if (!(folder instanceof RootFolder) && (!limited || folder instanceof FvFolder)
                    && (site == null || PersistenceHelper.isEquivalent(site, folder.getSite())))
                choice.add(folder.getName());
        select(choice, folderName);
        return choice;
    }

    /**
     * The mount types (wt.fv.mountTypes, default the default mount type), the given one selected;
     * the label shows only when there is a choice.
     */
    public JComboBox<MountTypeOption> fillMountTypeChoice(JComboBox<MountTypeOption> choice, WrappingLabel label, String mountType) {
        choice.removeAllItems();
        Set<String> types = new LinkedHashSet<>();
        try {
            // Splits the comma-separated list and trims blanks; the LinkedHashSet drops duplicates
            // and keeps the listed order, so "a, b,a" gives a then b. An unset property yields
            // just the default type.
            for (String type : WTProperties.getLocalProperties().getProperty("wt.fv.mountTypes", ContentManagerFactory.getDefaultMountType()).split(","))
                types.add(type.trim());
        } catch (IOException e) {
            // If the local properties cannot be read, only the default mount type is offered.
            types.add(ContentManagerFactory.getDefaultMountType());
        }
        // A current type missing from the list is appended, so it can still be shown as selected.
        if (mountType != null)
            types.add(mountType);
        for (String type : types) {
            MountTypeOption option = new MountTypeOption(type, type);
            choice.addItem(option);
            if (type.equals(mountType))
                choice.setSelectedItem(option);
        }
        label.setVisible(types.size() > 1);
        return choice;
    }

    // ---- changing ----

    public void addNewRootMount(String hostName, String folderName, String path, String mountType, boolean validatePath)
            throws WTException, WTPropertyVetoException {
        RootMount mount = new RootMount();
        mount.setMountType(mountType);
        // A missing host or root folder is reported by save.
        save(mount, getHost(hostName), getRootFolder(folderName), path, validatePath);
    }

    public void addNewMount(String hostName, String folderName, String path, boolean validatePath, boolean replica)
            throws WTException, WTPropertyVetoException {
        FileFolder folder = getFolder(folderName);
        // A replica must go to a folder that is not an FvFolder, and a non-replica to an FvFolder.
        // A missing folder is null, which is not an FvFolder: with replica false it throws here,
        // and with replica true save throws the same code.
        if (replica == folder instanceof FvFolder)
            throw new WTException("wt.clients.filevault.filevaultResource", "404", null);
        save(new FvMount(), getHost(hostName), folder, path, validatePath);
    }

    public void updateRootMount(RootMount mount, String path) throws WTException, WTPropertyVetoException {
        // Keeps the mount's host and folder and skips directory validation, so only the path
        // changes.
        save(mount, mount.getHost(), mount.getFolder(), path, false);
    }

    public void updateMount(FvMount mount, String hostName, String folderName, String path, boolean validatePath)
            throws WTException, WTPropertyVetoException {
        save(mount, getHost(hostName), getFolder(folderName), path, validatePath);
    }

    // ---- internals ----

    /** Mounts: an existing directory when validatePath; one mount per host and folder. */
    private void save(FvMount mount, FvHost host, FileFolder folder, String path, boolean validatePath) throws WTException {
        if (host == null)
            throw new WTException("wt.clients.filevault.filevaultResource", "403", null);
        if (folder == null)
            throw new WTException("wt.clients.filevault.filevaultResource", "404", null);
        // The directory check runs on the machine running this code, through File.isDirectory.
        if (validatePath && !new File(path).isDirectory())
            throw new WTException("wt.clients.filevault.filevaultResource", "113", null);
        mount.setHost(host);
        mount.setFolder(folder);
        mount.setPath(path);
        // Stores new mounts and modifies ones already stored, so adding and updating share this
        // method.
        if (PersistenceHelper.isPersistent(mount))
            PersistenceHelper.manager.modify(mount);
        else
            PersistenceHelper.manager.save(mount);
    }

    private Enumeration mounts(Long folderId, boolean root) {
        List<MountInfo> infos = new ArrayList<>();
        for (FvMount mount : all(FvMount.class)) {
            // Matches by the folder's numeric object id; folderId must not be null, since it is
            // unboxed.
            if ((mount instanceof RootMount) == root && mount.getFolder() != null
                    && folderId.longValue() == PersistenceHelper.getObjectIdentifier(mount.getFolder()).getId())
                infos.add(new MountInfo(mount));
        }
        return Collections.enumeration(infos);
    }

    private Choice fillFolders(Choice choice, Site site, String folderName, Class<? extends FileFolder> type) {
        choice.removeAll();
        for (FileFolder folder : all(type))
            if (site == null || PersistenceHelper.isEquivalent(site, folder.getSite()))
                choice.add(folder.getName());
        select(choice, folderName);
        return choice;
    }

    private static void select(Choice choice, String item) {
        if (item != null)
            choice.select(item);
    }

    private FileFolder folder(Class<? extends FileFolder> type, String name) {
        // First folder of the class with that name, or null.
        for (FileFolder folder : all(type))
            if (folder.getName().equals(name))
                return folder;
        return null;
    }

    private static <T> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        try {
            QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(type));
            while (qr.hasMoreElements())
                found.add(type.cast(qr.nextElement()));
        } catch (WTException e) {
            // Wraps the checked exception, so the reading methods need not declare WTException.
            throw new wt.util.WTRuntimeException(e);
        }
        return found;
    }
}
