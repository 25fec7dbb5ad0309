/*
 * Shows a window for adding a file vault mount, or editing one, that binds a host to a folder or
 * root folder at one or more paths. The constructors fill the host, folder and mount-type choices
 * through FvMountInfoMaster and store each host's existing mount and path in two tables keyed by
 * host name. Those tables later decide whether OK creates a mount or updates one, and which path
 * the field shows when the host changes. OK checks the input, can ask for a cluster-node
 * confirmation, calls the master to add or update, sends a refresh, and disposes the window. Each
 * handler method wraps its work in setContext(true) and setContext(false), so WTContext lookups
 * resolve to this window's context.
 */
package wt.clients.filevault;

import com.symantec.itools.awt.GridBagConstraintsD;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import symantec.itools.awt.LabelButton;
import symantec.itools.awt.StatusBar;
import symantec.itools.awt.WrappingLabel;

import wt.clients.gui.MessageDialog;
import wt.clients.gui.OkCancelDialog;
import wt.clients.scheduler.RefreshService;
import wt.clients.util.FontUtility;
import wt.fc.PersistenceHelper;
import wt.fv.FileFolder;
import wt.fv.FvFolder;
import wt.fv.FvHost;
import wt.fv.FvHostType;
import wt.fv.FvMount;
import wt.fv.RootFolder;
import wt.fv.RootMount;
import wt.help.HelpContext;
import wt.help.HelpSystem;
import wt.help.NFHelpContext;
import wt.help.NFHelpSystem;
import wt.intersvrcom.Site;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTThread;

/**
 * A plain AWT Frame rather than a modal dialog, so callers learn of a change only through the
 * refresh that RefreshService dispatches.
 */
public class AdminAddMount extends Frame {

    /**
     * Milliseconds WaitForShow sleeps before it calls toFront.
     */
    private int TIME_OUT = 100;
    /**
     * Flag to tell people that we may have changed a mount and need to update
     * the tree.
     */
    private boolean _dirtyMount = false;

    /**
     * Created lazily by getHelpSystem and then shared through the context under the key
     * "HelpSystem".
     */
    private HelpSystem _helpSystem = null;
    /**
     * Built by initializeHelp; stopHelp stops it when the window closes.
     */
    private HelpContext _helpContext = null;
    // A context might not have been set in this class, so we keep
    // a context group around if we have one for when we need one
    // for a particular instance.
    private ThreadGroup _contextGroup = null;
    /**
     * Supplies the choice contents and existing mounts and performs every add and update; the
     * default constructor leaves it null, so only the other two constructors produce a window
     * whose OK can act.
     */
    private FvMountInfoMaster _master;

    /**
     * Flag to see if were using addNewMount or updateMount.
     */
    private boolean _isNew = false;
    /**
     * The mount being edited: set by the edit constructor, or looked up by host in the non-root
     * update branch of OK; cancel clears it.
     */
    private FvMount _mount = null;
    /**
     * Static, so every instance shares the bundle that the most recent localize call loaded; OK
     * reads its error messages from it.
     */
    private static ResourceBundle _rb = null;
    /**
     * Static and replaced by each constructor, then applied to every label, choice and button.
     */
    private static Font crossLocaleFont = null;
    /**
     * Counts completed add or update calls so one window performs at most one; it is raised only
     * after the master call returns, so a call that throws leaves it at 0 and a second OK can
     * retry.
     */
    private int _actionCount = 0;
    /**
     * Host name given to the window; in the edit constructor, the host of the mount being edited.
     */
    private String _origHost = null;
    /**
     * Folder name given to the window; the edit constructor uses it to preselect the folder
     * choice.
     */
    private String _origFolder = null;

    /**
     * Chooses root-folder behaviour: root mounts in the tables, the root-specific labels, and a
     * visible mount-type choice with addNewRootMount or updateRootMount on OK.
     */
    private boolean _isRootFolder = false;

    /**
     * Lays out the whole window and attaches the listeners but loads no data; the other
     * constructors call it first and then fill the choices.
     */
    public AdminAddMount() {
        WTContext.init(this);
        // Must follow WTContext.init(this) so that the thread group saved here is the one whose
        // context was just set up.
        _contextGroup = WTContext.getContext().getThreadGroup();
        setLayout(new GridBagLayout());
        setVisible(false);
        setSize(425, 260);

        // Dialog 11-point plain, adjusted by FontUtility for the context locale so the labels can
        // show that locale's characters.
        crossLocaleFont = FontUtility.getCrossLocaleFont(new Font("Dialog",
                Font.PLAIN, 11), WTContext.getContext(this).getLocale());
        setFont(crossLocaleFont);
        setBackground(java.awt.Color.lightGray);

        // panel3 fills the frame and stacks three rows: panel1 with the fields (row 0), panel2
        // with the buttons (row 1) and the status bar (row 2).
        panel3 = new java.awt.Panel();
        panel3.setLayout(new java.awt.GridBagLayout());
        panel3.setBounds(0, 0, 425, 205);
        GridBagConstraints gbc33 = new GridBagConstraints();
        gbc33.gridx = 0;
        gbc33.gridy = 0;
        gbc33.weightx = 1.0;
        gbc33.weighty = 1.0;
        gbc33.fill = GridBagConstraints.BOTH;
        gbc33.insets = new Insets(0, 0, 0, 0);
        gbc33.ipady = -4;
        ((GridBagLayout) getLayout()).setConstraints(panel3, gbc33);
        // Container.add passes these constraints to GridBagLayout, which records them in place of
        // those given to setConstraints just before.
        add(panel3, new GridBagConstraintsD(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, -4));

        // panel1 grid: host at row 0 (the label spans rows 0 to 1), folder at row 2, path at row 3
        // and mount type at row 4, with labels in column 0 and inputs from column 1.
        panel1 = new java.awt.Panel();
        panel1.setLayout(new java.awt.GridBagLayout());
        panel1.setBounds(0, 0, 425, 130);
        try {
            hostLab.setText("Host:");
        } catch (java.beans.PropertyVetoException e) {
        }

        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        gbc1.gridwidth = 2;
        gbc1.weightx = 1.0;
        gbc1.weighty = 1.0;
        gbc1.fill = GridBagConstraints.BOTH;
        gbc1.insets = new Insets(0, 10, 0, 0);
        gbc1.ipady = 4;
        ((GridBagLayout) panel3.getLayout()).setConstraints(panel1, gbc1);
        panel3.add(panel1, new GridBagConstraintsD(0, 0, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 10, 0, 0), 0, 4));

        hostLab = new WrappingLabel("Host:");
        hostLab.setBounds(10, 24, 89, 21);
        try {
            pathLab.setText("Path:");
        } catch (java.beans.PropertyVetoException e) {
        }

        hostLab.setFont(crossLocaleFont);
        hostLab.setBackground(java.awt.Color.lightGray);
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.gridheight = 2;
        gbc2.weightx = 1.0;
        gbc2.anchor = GridBagConstraints.WEST;
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.insets = new Insets(40, 10, 0, 0);
        gbc2.ipadx = 1;
        gbc2.ipady = -7;
        ((GridBagLayout) panel1.getLayout()).setConstraints(hostLab, gbc2);
        panel1.add(hostLab, new GridBagConstraintsD(0, 0, 1, 2, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(40, 10, 0, 0), 1, -7));

        pathLab = new WrappingLabel("Path:");
        pathLab.setBounds(10, 96, 89, 22);
        pathLab.setFont(crossLocaleFont);
        GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.gridx = 0;
        gbc3.gridy = 3;
        gbc3.weightx = 1.0;
        gbc3.anchor = GridBagConstraints.WEST;
        gbc3.fill = GridBagConstraints.BOTH;
        gbc3.insets = new Insets(0, 10, 30, 0);
        gbc3.ipadx = 2;
        ((GridBagLayout) panel1.getLayout()).setConstraints(pathLab, gbc3);
        panel1.add(pathLab, new GridBagConstraintsD(0, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 10, 30, 0), 2, 0));

        // The fixed 330x25 sizes and an ipadx of 150 keep the path field wide when the grid
        // shrinks.
        pathField.setBounds(145, 96, 227, 22);
        pathField.setMaximumSize(new java.awt.Dimension(330, 25));
        pathField.setMinimumSize(new java.awt.Dimension(330, 25));
        pathField.setPreferredSize(new java.awt.Dimension(330, 25));
        try {
            folderLab.setText("Folder:");
        } catch (java.beans.PropertyVetoException e) {
        }

        pathField.setFont(crossLocaleFont);
        GridBagConstraints gbc4 = new GridBagConstraints();
        gbc4.gridx = 1;
        gbc4.gridy = 3;
        gbc4.weightx = 1.0;
        gbc4.anchor = GridBagConstraints.EAST;
        gbc4.fill = GridBagConstraints.BOTH;
        gbc4.insets = new Insets(0, 15, 30, 30);
        gbc4.ipadx = 150;
        ((GridBagLayout) panel1.getLayout()).setConstraints(pathField, gbc4);
        panel1.add(pathField, new GridBagConstraintsD(1, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH,
                new Insets(0, 15, 30, 30), 150, 0));

        folderLab = new WrappingLabel("Folder:");
        folderLab.setBounds(10, 60, 89, 21);
        folderLab.setFont(crossLocaleFont);
        GridBagConstraints gbc5 = new GridBagConstraints();
        gbc5.gridx = 0;
        gbc5.gridy = 2;
        gbc5.weightx = 1.0;
        gbc5.anchor = GridBagConstraints.WEST;
        gbc5.fill = GridBagConstraints.BOTH;
        gbc5.insets = new Insets(15, 10, 15, 0);
        gbc5.ipadx = -7;
        gbc5.ipady = -7;
        ((GridBagLayout) panel1.getLayout()).setConstraints(folderLab, gbc5);
        panel1.add(folderLab, new GridBagConstraintsD(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(15, 10, 15, 0), -7, -7));

        folderChoice.setBounds(145, 60, 227, 21);
        folderChoice.setMaximumSize(new java.awt.Dimension(330, 30));
        folderChoice.setMinimumSize(new java.awt.Dimension(330, 30));
        folderChoice.setPreferredSize(new java.awt.Dimension(330, 30));
        folderChoice.setFont(crossLocaleFont);
        GridBagConstraints gbc6 = new GridBagConstraints();
        gbc6.gridx = 1;
        gbc6.gridy = 2;
        gbc6.gridwidth = 2;
        gbc6.weightx = 1.0;
        gbc6.anchor = GridBagConstraints.EAST;
        gbc6.fill = GridBagConstraints.BOTH;
        gbc6.insets = new Insets(15, 15, 15, 30);
        gbc6.ipadx = 150;
        gbc6.ipady = -4;
        ((GridBagLayout) panel1.getLayout()).setConstraints(folderChoice, gbc6);
        panel1.add(folderChoice, new GridBagConstraintsD(1, 2, 2, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH,
                new Insets(15, 15, 15, 30), 150, -4));

        hostChoice.setBounds(145, 24, 227, 21);
        hostChoice.setMaximumSize(new java.awt.Dimension(330, 30));
        hostChoice.setMinimumSize(new java.awt.Dimension(330, 30));
        hostChoice.setPreferredSize(new java.awt.Dimension(330, 30));
        hostChoice.setFont(crossLocaleFont);
        GridBagConstraints gbc7 = new GridBagConstraints();
        gbc7.gridx = 1;
        gbc7.gridy = 0;
        gbc7.gridwidth = 2;
        gbc7.weightx = 1.0;
        gbc7.anchor = GridBagConstraints.EAST;
        gbc7.fill = GridBagConstraints.BOTH;
        gbc7.insets = new Insets(40, 15, 0, 30);
        gbc7.ipadx = 150;
        gbc7.ipady = -4;
        ((GridBagLayout) panel1.getLayout()).setConstraints(hostChoice, gbc7);

        mountTypeChoiceLab = new WrappingLabel("Mount type");
        mountTypeChoiceLab.setBounds(10, 60, 89, 21);
        mountTypeChoiceLab.setFont(crossLocaleFont);
        GridBagConstraints gbc8 = new GridBagConstraints();
        gbc8.gridx = 0;
        gbc8.gridy = 4;
        gbc8.weightx = 1.0;
        gbc8.anchor = GridBagConstraints.WEST;
        gbc8.fill = GridBagConstraints.BOTH;
        // The top inset of -10 pulls the mount-type row up under the path row, which has a
        // 30-pixel bottom inset.
        gbc8.insets = new Insets(-10, 10, 30, 0);
        gbc8.ipadx = 2;
        ((GridBagLayout) panel1.getLayout()).setConstraints(mountTypeChoiceLab, gbc8);
        // These two add calls pass the same constraints object that was just given to
        // setConstraints, so the values listed above are the ones that apply.
        panel1.add(mountTypeChoiceLab, gbc8);

        mountTypeChoice.setBounds(145, 60, 227, 21);
        mountTypeChoice.setMaximumSize(new java.awt.Dimension(330, 30));
        mountTypeChoice.setMinimumSize(new java.awt.Dimension(330, 30));
        mountTypeChoice.setPreferredSize(new java.awt.Dimension(330, 30));
        mountTypeChoice.setFont(crossLocaleFont);
        GridBagConstraints gbc9 = new GridBagConstraints();
        gbc9.gridx = 1;
        gbc9.gridy = 4;
        gbc9.gridwidth = 2;
        gbc9.weightx = 1.0;
        gbc9.anchor = GridBagConstraints.EAST;
        gbc9.fill = GridBagConstraints.HORIZONTAL;
        gbc9.insets = new Insets(-10, 15, 40, 30);
        gbc9.ipady = -4;
        ((GridBagLayout) panel1.getLayout()).setConstraints(mountTypeChoice, gbc9);
        panel1.add(mountTypeChoice, gbc9);

        // GridBagLayout places a component by its gridx and gridy, not by when it was added, so
        // the host choice still sits in row 0 beside the host label.
        panel1.add(hostChoice,
                   new GridBagConstraintsD(1, 0, 2, 1, 1.0, 0.0,
                                           GridBagConstraints.EAST,
                                           GridBagConstraints.BOTH,
                                           new Insets(40, 15, 0, 30), 150,
                                           -4));

        panel2 = new java.awt.Panel();
        // One row with a 10-pixel gap between cells; the three buttons fill cells of equal width.
        panel2.setLayout(new java.awt.GridLayout(1, 1, 10, 0));
        panel2.setBounds(130, 120, 227, 50);
        GridBagConstraints gbc10 = new GridBagConstraints();
        gbc10.gridx = 0;
        gbc10.gridy = 1;
        gbc10.weightx = 1.0;
        gbc10.fill = GridBagConstraints.HORIZONTAL;
        // The 130-pixel left inset moves the button row right so that it starts under the input
        // column.
        gbc10.insets = new Insets(5, 130, 0, 30);
        gbc10.ipadx = 44;
        gbc10.ipady = -2;
        ((GridBagLayout) panel3.getLayout()).setConstraints(panel2, gbc10);
        panel3.add(panel2, new GridBagConstraintsD(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 130, 0, 30), 44, -2));

        try {
            okButt.setText("OK");
        } catch (java.beans.PropertyVetoException e) {
        }

        okButt.setBounds(0, 0, 69, 20);
        okButt.setFont(crossLocaleFont);
        okButt.setBackground(java.awt.Color.lightGray);
        panel2.add(okButt);

        try {
            cancelButt.setText("Cancel");
        } catch (java.beans.PropertyVetoException e) {
        }

        cancelButt.setBounds(79, 0, 69, 20);
        cancelButt.setFont(crossLocaleFont);
        cancelButt.setBackground(java.awt.Color.lightGray);
        panel2.add(cancelButt);

        try {
            helpButt.setText("Help");
        } catch (java.beans.PropertyVetoException e) {
        }

        helpButt.setBounds(158, 0, 69, 20);
        helpButt.setFont(crossLocaleFont);
        helpButt.setBackground(java.awt.Color.lightGray);
        panel2.add(helpButt);
        statusBar1 = new StatusBar();

        try {
            statusBar1.setBevelStyle(0);
        } catch (java.beans.PropertyVetoException e) {
        }

        try {
            statusBar1.setIPadBottom(2);
        } catch (java.beans.PropertyVetoException e) {
        }

        try {
            statusBar1.setIPadSides(2);
        } catch (java.beans.PropertyVetoException e) {
        }

        try {
            statusBar1.setPaddingRight(4);
        } catch (java.beans.PropertyVetoException e) {
        }

        try {
            statusBar1.setPaddingBottom(2);
        } catch (java.beans.PropertyVetoException e) {
        }

        try {
            statusBar1.setPaddingTop(2);
        } catch (java.beans.PropertyVetoException e) {
        }

        try {
            statusBar1.setPaddingLeft(4);
        } catch (java.beans.PropertyVetoException e) {
        }

        statusBar1.setBounds(10, 166, 345, 19);
        statusBar1.setFont(crossLocaleFont);
        GridBagConstraints gbc11 = new GridBagConstraints();
        gbc11.gridx = 0;
        gbc11.gridy = 2;
        gbc11.gridwidth = 3;
        gbc11.weightx = 1.0;
        gbc11.fill = GridBagConstraints.HORIZONTAL;
        gbc11.insets = new Insets(10, 25, 11, 25);
        // The ipady of -21 squeezes the status bar's preferred height to fit the single text line
        // that help messages write into it.
        gbc11.ipady = -21;
        ((GridBagLayout) panel3.getLayout()).setConstraints(statusBar1, gbc11);
        panel3.add(statusBar1, new GridBagConstraintsD(0, 2, 3, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(10, 25, 11, 25), 0, -21));

        // A placeholder title; localize replaces it with the add or edit title from the resource
        // bundle.
        setTitle("New Mount");
        addWindowListener(new SymWindow());

        SymAction lSymAction = new SymAction();
        pathField.addActionListener(lSymAction);
        okButt.addActionListener(lSymAction);
        cancelButt.addActionListener(lSymAction);
        helpButt.addActionListener(lSymAction);

        SymItem lSymItem = new SymItem();
        hostChoice.addItemListener(lSymItem);
        // Widens the frame by half, e.g. 425 becomes (int)637.5 = 637 pixels, with the height kept
        // at 260.
        this.resize((int) (this.getSize().width * 1.5), this.getSize().height);

        AdminAddVault.setDisplayLocation(this);
    }

    /**
     * Host name to current mount path for the folder being mounted. A host that is present means
     * that host already has a mount, so OK updates instead of adding. Both tables are filled
     * before any constructor body runs, even though they are declared here.
     */
    private Hashtable _hostPathKeys = new Hashtable(79);
    /**
     * Host name to the existing mount object: RootMount entries for root folders and FvMount
     * entries otherwise, which matches the casts in getMountType and OK.
     */
    private Hashtable _hostMountKeys = new Hashtable(79);

    /**
     * Opens the window for a new mount. A non-null hostName fixes and disables the host choice;
     * otherwise starterFolderName fixes the folder and its site supplies the hosts. limited goes
     * unchanged to FillFolderChoice. If the first host shown already has a mount for the folder,
     * the window switches to edit mode with that path.
     */
    public AdminAddMount(boolean isRootFolder, String parentFolderDisplay,
                         String hostName, String starterFolderName,
                         FvMountInfoMaster master, boolean limited) {

        this(); // Call the default constructor
        _isNew = true;
        _isRootFolder = isRootFolder;
        _master = master;
        _origHost = hostName;
        _origFolder = starterFolderName;

        RootFolder rootFolder = null;
        FileFolder folder = null;
        String path = null;
        Object key = null;
        Site newSite = null;
        // enableFolder is only ever set to false, so every branch below ends with the folder
        // choice disabled.
        boolean enableHost = true;
        boolean enableFolder = false;
        if (hostName != null) {
            // The host's site limits which folders, or root folders, the folder choice lists.
            newSite = _master.getHostSite(hostName);
            hostChoice = _master.FillHostChoice(hostChoice, newSite, hostName);
            enableHost = false;
            if (isRootFolder) {
                folderChoice = _master.FillRootFolderChoice(folderChoice,
                        newSite, starterFolderName);
                rootFolder = _master.getRootFolder(starterFolderName);
                // The root folder's object identifier is the key the master uses to list that
                // folder's existing root mounts.
                Long instanceID = new Long(
                        PersistenceHelper.getObjectIdentifier(rootFolder).getId());
                Enumeration rootMounts = _master.getRootFolderMounts(instanceID);
                // Records every host that already mounts this root folder, so choosing one of them
                // shows its path and turns OK into an update.
                while (rootMounts.hasMoreElements()) {
                    FvMountInfoMaster.MountInfo info = (FvMountInfoMaster.
                            MountInfo) rootMounts.nextElement();
                    String mountHostName = info.getHost().getHostName();
                    String mountPath = info.getPath();
                    RootMount rootMount = info.getRootMount();
                    _hostMountKeys.put(mountHostName, rootMount);
                    _hostPathKeys.put(mountHostName, mountPath);
                }
                // Fills the mount-type choice, preselecting the type of the fixed host's existing
                // root mount; getMountType gives null if that host has none.
                mountTypeChoice = _master.fillMountTypeChoice(mountTypeChoice, mountTypeChoiceLab, getMountType(hostName));
            } else {
                // For a non-root folder with a fixed host, no existing mounts are loaded, so both
                // tables stay empty and OK always adds.
                folderChoice = _master.FillFolderChoice(folderChoice, newSite,
                        starterFolderName, limited);
            }
            if (starterFolderName != null) {
                enableFolder = false;
            }
        } else if (starterFolderName != null) {
            if (isRootFolder) {
                newSite = _master.getRootFolderSite(starterFolderName);
                hostChoice = _master.FillHostChoice(hostChoice, newSite, null);
                folderChoice = _master.FillRootFolderChoice(folderChoice,
                        newSite, starterFolderName);
                enableFolder = false;
                rootFolder = _master.getRootFolder(starterFolderName);
                Long instanceID = new Long(
                        PersistenceHelper.getObjectIdentifier(rootFolder).getId());
                Enumeration rootMounts = _master.getRootFolderMounts(instanceID);
                while (rootMounts.hasMoreElements()) {
                    FvMountInfoMaster.MountInfo info = (FvMountInfoMaster.
                            MountInfo) rootMounts.nextElement();
                    String mountHostName = info.getHost().getHostName();
                    String mountPath = info.getPath();
                    RootMount rootMount = info.getRootMount();
                    _hostMountKeys.put(mountHostName, rootMount);
                    _hostPathKeys.put(mountHostName, mountPath);
                }
                // The preselected mount type follows whichever host the freshly filled host choice
                // has selected first.
                mountTypeChoice = _master.fillMountTypeChoice(mountTypeChoice, mountTypeChoiceLab, getMountType(hostChoice.getSelectedItem()));
            } else {
                newSite = _master.getFolderSite(starterFolderName);
                hostChoice = _master.FillHostChoice(hostChoice, newSite, null);
                folderChoice = _master.FillFolderChoice(folderChoice, newSite,
                        starterFolderName, limited);
                enableFolder = false;
                folder = _master.getFolder(starterFolderName);
                Long instanceID = new Long(
                        PersistenceHelper.getObjectIdentifier(folder).getId());
                Enumeration folderMounts = _master.getFolderMounts(instanceID);
                // The same as the root-folder loop above but with FvMount objects, which the
                // non-root update path casts back out of _hostMountKeys.
                while (folderMounts.hasMoreElements()) {
                    FvMountInfoMaster.MountInfo info = (FvMountInfoMaster.
                            MountInfo) folderMounts.nextElement();
                    String mountHostName = info.getHost().getHostName();
                    String mountPath = info.getPath();
                    FvMount mount = info.getMount();
                    _hostMountKeys.put(mountHostName, mount);
                    _hostPathKeys.put(mountHostName, mountPath);
                }
            }
        }
        // The mount-type row only applies to root folders, so it is hidden otherwise.
        if (!isRootFolder) {
            mountTypeChoiceLab.setVisible(false);
            mountTypeChoice.setVisible(false);
        }
        hostChoice.setEnabled(enableHost);
        String initialHost = hostChoice.getSelectedItem();
        if (initialHost != null) {
            path = (String) _hostPathKeys.get(initialHost);
            if (path != null) {
                // An existing path for the first host means the window edits that mount, so
                // localize, called below, gives the edit title and disables the mount-type choice.
                _isNew = false;
                pathField.setText(path);
            }
        }

        folderChoice.setEnabled(enableFolder);
        // Must come after _isNew and _isRootFolder are final, because both choose the labels, the
        // title and whether the mount type can change.
        localize();
        initializeHelp();
        // Reset in case an earlier step moved it, so the first OK may act.
        _actionCount = 0;
    }

    /**
     * Gives the type of the given host's existing root mount, or null when the host is null or has
     * no entry. Only the root-folder branches call it, which is where _hostMountKeys holds
     * RootMount objects.
     */
    private String getMountType(String host) {
        if (host == null) return null;
        RootMount mount = (RootMount) _hostMountKeys.get(host);
        if (mount == null) return null;
        return mount.getMountType();
    }

    /**
     * Opens the window to edit an existing mount named mountName: host and folder come from the
     * mount and are disabled, and only the path can change. The mount and its path are recorded
     * under its host, so isReallyNew returns false and OK takes the update branch.
     */
    public AdminAddMount(boolean isRootFolder, String parentFolderDisplay,
                         String mountName, FvMountInfoMaster master) {

        this(); // Call the default constructor
        _master = master;
        FileFolder starterFolder = null;
        Site newSite = null;
        try {
            _mount = _master.getMount(mountName);
            starterFolder = _mount.getFolder();
            newSite = _master.getFolderSite(starterFolder);
            _origHost = _mount.getHost().getHostName();
            hostChoice = _master.FillHostChoice(hostChoice, newSite, _origHost);
            _hostMountKeys.put(_origHost, _mount);
        } catch (WTException olex) {
            // If loading the mount fails, the error is shown and construction stops, leaving the
            // window with the default layout and no data.
            new MessageDialog(this, true, olex.getLocalizedMessage()).show();
            return;
        }

        // Set before localize so the edit title is used and the mount-type choice is disabled.
        _isNew = false;
        localize();
        _actionCount = 0;

        _origHost = _mount.getHost().getHostName();
        // Passes true as the limited argument when the mount's folder is an FvFolder.
        folderChoice = _master.FillFolderChoice(folderChoice, newSite,
                                                starterFolder.getName(),
                                                (starterFolder instanceof
                FvFolder));
        _origFolder = starterFolder.getName();

        if (_origHost != null) {
            hostChoice.select(_origHost);
        }
        if (_origFolder != null) {
            folderChoice.select(_origFolder);
        }

        pathField.setText(_mount.getPath());
        // Seeding the path table makes isReallyNew false for this host, and it gives OK the old
        // path so that an unchanged path skips the update.
        _hostPathKeys.put(_origHost, _mount.getPath());
        // _isNew is false here, so both choices are disabled and the edited mount cannot move to
        // another host or folder.
        folderChoice.setEnabled(_isNew);
        hostChoice.setEnabled(_isNew);

        if (!isRootFolder) {
            mountTypeChoiceLab.setVisible(false);
            mountTypeChoice.setVisible(false);
        }
        initializeHelp();
    }

    /**
     * Loads the file vault resource bundle for the context locale into the shared _rb and sets the
     * label, title and button texts. Host, path and folder labels use introspected display names
     * plus a colon string, except that root folders use bundle strings. Any failure, including a
     * missing key, is shown in a message dialog and the remaining texts keep their defaults.
     */
    private void localize() {

        _rb = ResourceBundle.getBundle(
                "wt.clients.filevault.filevaultResource",
                WTContext.getContext().getLocale());
        String colon = _rb.getString("14");
        try {
            ClassInfo infoHost = WTIntrospector.getClassInfo(FvHost.class);
            ClassInfo infoMount = WTIntrospector.getClassInfo(FvMount.class);
            ClassInfo infoFolder = WTIntrospector.getClassInfo(FvFolder.class);
            hostLab.setText(infoHost.getDisplayName(getContext().getLocale()) +
                            colon);
            if (_isRootFolder) {
                pathLab.setText(_rb.getString("437"));
                folderLab.setText(_rb.getString("427")); // Folder
                mountTypeChoiceLab.setText(_rb.getString("MOUNT_TYPE"));
            } else {
                pathLab.setText(Util.getDisplayString(infoMount, "path") +
                                colon);
                folderLab.setText(infoFolder.getDisplayName(getContext().
                        getLocale()) + colon);
            }

            // The edit title goes with a mount-type choice that can't change, because updates only
            // change the path.
            if (!_isNew) {
                this.setTitle(_rb.getString("71"));
                mountTypeChoice.setEnabled(false);
            } else {
                this.setTitle(_rb.getString("70"));
            }
            okButt.setText(_rb.getString("1"));
            cancelButt.setText(_rb.getString("2"));
            helpButt.setText(_rb.getString("3"));
            hostLab.setFont(crossLocaleFont);
            pathLab.setFont(crossLocaleFont);
            folderLab.setFont(crossLocaleFont);
            mountTypeChoiceLab.setFont(crossLocaleFont);
            okButt.setFont(crossLocaleFont);
            cancelButt.setFont(crossLocaleFont);
            helpButt.setFont(crossLocaleFont);
        } catch (WTIntrospectionException olex) {
            new MessageDialog(this, true, olex.getLocalizedMessage()).show();
        } catch (Exception ex) {
            new MessageDialog(this, true, ex.getLocalizedMessage()).show();
        }
    }

    /**
     * Opens an empty window with no master, for checking the layout by itself.
     */
    public static void main(String args[]) {
        new AdminAddMount().setVisible(true);
    }

    /**
     * Grows the frame and shifts its direct children by the window insets once, after
     * super.addNotify creates the peer that makes the insets known. The size is read before that
     * call. For example, 637x260 with insets of 4 on the left, right and bottom and 23 on top
     * becomes 645x287, and each child moves by (4, 23).
     */
    public void addNotify() {
        Dimension size = getSize();
        super.addNotify();
        // addNotify can run again if the peer is recreated; the flag stops the insets from being
        // added a second time.
        if (fComponentsAdjusted) {
            return;
        }
        // Adjust components according to the insets
        setSize(getInsets().left + getInsets().right + size.width,
                getInsets().top + getInsets().bottom + size.height);
        // Only the top-level children (panel3) move; components inside panels keep their
        // positions.
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    // Used for addNotify check.
    boolean fComponentsAdjusted = false;

    java.awt.Panel panel3 = new java.awt.Panel();
    java.awt.Panel panel1 = new java.awt.Panel();
    WrappingLabel hostLab = new WrappingLabel();
    WrappingLabel pathLab = new WrappingLabel();
    JTextField pathField = new JTextField();
    WrappingLabel folderLab = new WrappingLabel();
    Choice folderChoice = new Choice();
    Choice hostChoice = new Choice();
    WrappingLabel mountTypeChoiceLab = new WrappingLabel();
    JComboBox<MountTypeOption> mountTypeChoice = new JComboBox<>();

    java.awt.Panel panel2 = new java.awt.Panel();
    LabelButton okButt = new LabelButton();
    LabelButton cancelButt = new LabelButton();
    LabelButton helpButt = new LabelButton();

    StatusBar statusBar1 = new StatusBar();

    class SymWindow extends java.awt.event.WindowAdapter {
        public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            if (object == AdminAddMount.this) {
                Frame1_WindowClosing(event);
            }
        }
    }

    /**
     * When the window closes it stops help, sends a refresh only if a failed OK marked the mount
     * dirty, and disposes the frame. setContext(false) runs even if one of these steps throws.
     */
    void Frame1_WindowClosing(java.awt.event.WindowEvent event) {
        try {
            setContext(true);
            stopHelp();
            if (_dirtyMount) {
                RefreshService.getRefreshService().dispatchRefresh();
            }
            dispose();
        } finally {
            setContext(false);
        }
    }

    /**
     * Prefers the context of the thread group captured at construction and falls back to the
     * current thread's context when that group has none.
     */
    private WTContext getContext() {
        WTContext rtn = null;
        if (_contextGroup != null) {
            rtn = WTContext.getContext(_contextGroup);
        }
        if (rtn == null) {
            rtn = WTContext.getContext();
        }
        return rtn;
    }

    /**
     * true installs this window's context for the current thread, by thread group when one was
     * captured and by the frame itself otherwise; false clears it. Callers pair the two in
     * try/finally.
     */
    private void setContext(boolean atFront) {
        if (atFront) {
            if (_contextGroup != null) {
                WTContext.setContextGroup(_contextGroup);
            } else {
                WTContext.setContext(this);
            }
        } else {
            WTContext.setContext(null);
        }
    }

    /**
     * Registers a help key for each input and button, and forwards the help context's tool
     * descriptions to the status bar. Calling getHelpSystem here also sets _helpSystem, which
     * showHelp uses directly.
     */
    private void initializeHelp() {
        try {
            _helpContext = new NFHelpContext(this, getHelpSystem(),
                                             "AdminAddMount");
            _helpContext.addComponentHelp(okButt, "OK");
            _helpContext.addComponentHelp(cancelButt, "Cancel");
            _helpContext.addComponentHelp(helpButt, "Help");
            _helpContext.addComponentHelp(folderChoice, "FolderChoice");
            _helpContext.addComponentHelp(mountTypeChoice, "MountTypeChoice");
            _helpContext.addComponentHelp(hostChoice, "HostChoice");
            _helpContext.addComponentHelp(pathField, "Path");
            java.beans.PropertyChangeListener listener;
            listener = newHelpListener();
            _helpContext.addPropertyChangeListener(listener);
        } catch (Exception exception) {
            new MessageDialog(this, true, exception.toString()).show();
        }
    }

    public HelpContext getHelpContext() {
        return _helpContext;
    }

    /**
     * Creates the help system on first use; if creation fails, the error is shown and null is
     * returned.
     */
    public HelpSystem getHelpSystem() {
        if (_helpSystem == null) {
            initHelpSystem();
        }
        return _helpSystem;
    }

    private void initHelpSystem() {
        try {
            if (_helpSystem == null) {
                ResourceBundle rb =
                        ResourceBundle.getBundle(
                        "wt.clients.filevault.AdminAddMountHelpRB",
                        WTContext.getContext().getLocale());
                // Built from the context's applet context and code base, so it needs the context
                // that getContext resolves.
                _helpSystem = new NFHelpSystem("filevault", getContext().
                                               getAppletContext(),
                                               getContext().getCodeBase(),
                                               "OnlineHelp", rb);
                getContext().put("HelpSystem", _helpSystem);
            }
        } catch (Exception ex) {
            new MessageDialog(this, true, ex.getLocalizedMessage()).show();
        }
    }

    /**
     * Only property changes named "HelpContext.toolDescription" are shown; their new value is
     * written into the status bar as text.
     */
    private java.beans.PropertyChangeListener newHelpListener() {
        return new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent
                                       propertyChangeEvent) {
                try {
                    setContext(true);
                    if (propertyChangeEvent.getPropertyName().equals(
                            "HelpContext.toolDescription")) {
                        try {
                            statusBar1.setStatusText((String)
                                    propertyChangeEvent
                                    .getNewValue());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } finally {
                    setContext(false);
                }
            }
        };
    }

    private void stopHelp() {
        if (_helpContext != null) {
            _helpContext.stopIt();
        }
    }

    /**
     * Opens the "AdminAddMount" help topic; _helpSystem is expected to have been set by
     * initializeHelp.
     */
    private void showHelp() {
        try {
            setContext(true);
            _helpSystem.showHelp("AdminAddMount");
        } finally {
            setContext(false);
        }
    }

    /**
     * Sends each action to its handler by comparing the event source with each component.
     */
    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == pathField) {
                pathField_EnterHit(event);
            } else if (object == okButt) {
                okButt_ActionPerformed(event);
            } else if (object == cancelButt) {
                cancelButt_ActionPerformed(event);
            } else if (object == helpButt) {
                helpButt_ActionPerformed(event);
            }
        }
    }

    /**
     * Pressing Enter in the path field acts as OK; OK then sets and clears the context itself as
     * well.
     */
    void pathField_EnterHit(java.awt.event.ActionEvent event) {
        try {
            setContext(true);
            okButt_ActionPerformed(null);
        } finally {
            setContext(false);
        }
    }

    /**
     * Checks, in this order: the trimmed path is not empty, a host is selected, the master does
     * not report the path as already in use on that host, a folder is selected, and no
     * ';'-separated path segment appears twice. isReallyNew then chooses between add and update.
     * Success sends a refresh and disposes the window; a WTException or WTPropertyVetoException
     * shows its message and sets _dirtyMount. The cursor and context are restored on every return.
     */
    void okButt_ActionPerformed(java.awt.event.ActionEvent event) {
        Object oldContext = null;
        boolean pathTooLarge = false;
        try {
            setContext(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            String path = pathField.getText().trim();
            oldContext = null;
            if (path.compareTo("") == 0) {
                String errMsg = _rb.getString("113");
                new MessageDialog(this, true, errMsg).show();
                return;
            } else if (path.length() > 180) {
                pathTooLarge = true;
            }
            String mountHostName = hostChoice.getSelectedItem();
            if (mountHostName == null || mountHostName.equals("")) {
                new MessageDialog(this, true, _rb.getString("403")).show();
                return;
            } else if (_master.isFolderPathAlreadyInUse(path, mountHostName)) {
                String errMsg = _rb.getString("440");
                new MessageDialog(this, true, errMsg).show();
                return;
            }
            String mountFolderName = folderChoice.getSelectedItem();
            if (mountFolderName == null || mountFolderName.equals("")) {
                new MessageDialog(this, true, _rb.getString("404")).show();
                return;
            }
            // Splits on ';' and fails on exact repeats: "a;b;a" throws, and so does "a;;a" because
            // empty tokens are skipped, but "a; a" passes since " a" differs from "a". The
            // exception is caught below and also sets _dirtyMount.
            StringTokenizer st = new StringTokenizer(path, ";");
            ArrayList tmpArray = new ArrayList();
            while (st.hasMoreTokens()) {
                String tmpFolder = st.nextToken();
                if (tmpArray.contains(tmpFolder)) {
                    throw new WTException(
                            "wt.clients.filevault.filevaultResource", "527",
                            null);
                } else {
                    tmpArray.add(tmpFolder);
                }
            }

            // The mode comes from whether the selected host has a recorded path, not from _isNew.
            if (isReallyNew()) {
                if (pathTooLarge) {
                    String errMsg = _rb.getString("525");
                    new MessageDialog(this, true, errMsg).show();
                    return;
                }
                // Skipped after a successful add, so a second OK only refreshes and closes.
                if (_actionCount == 0) {
                    if (_master.getHost(hostChoice.getSelectedItem())
                            .getHostType().equals(FvHostType.CLUSTER_NODE)) {
                        String errMsg = _rb.getString("532"); // Cluster
                                                              // Warning
                        OkCancelDialog clusterWarning = new OkCancelDialog(
                                this, true, errMsg);
                        clusterWarning.show();
                        // Anything other than OK in the cluster warning returns with nothing saved
                        // and the window left open.
                        if (clusterWarning.getAction() != OkCancelDialog.OK) {
                            return;
                        }
                    }

                    if (_isRootFolder) {
                        String mountType = null;
                        // With no selection the mount type passed on is null; otherwise it is the
                        // key of the selected MountTypeOption.
                        if (mountTypeChoice.getSelectedIndex() != -1) {
                            MountTypeOption mType = (MountTypeOption) mountTypeChoice.getSelectedItem();
                            mountType = mType.getKey();
                        }
                        _master.addNewRootMount(hostChoice.getSelectedItem(),
                            folderChoice.getSelectedItem(),
                            path, mountType, false);
                    } else {
                        _master.addNewMount(hostChoice.getSelectedItem(),
                            folderChoice.getSelectedItem(),
                            path, false, false);
                    }

                    _actionCount++;
                }

            } else {
                if (pathTooLarge) {
                    String errMsg = _rb.getString("526");
                    new MessageDialog(this, true, errMsg).show();
                    return;
                }
                if (_actionCount == 0) {

                    if (_master.getHost(hostChoice.getSelectedItem())
                            .getHostType().equals(FvHostType.CLUSTER_NODE)) {
                        String errMsg = _rb.getString("533"); // Cluster
                                                              // Warning
                        OkCancelDialog clusterWarning = new OkCancelDialog(
                                this, true, errMsg);
                        clusterWarning.show();
                        if (clusterWarning.getAction() != OkCancelDialog.OK) {
                            return;
                        }
                    }
                    // The selected host is known to be in _hostPathKeys here, because isReallyNew
                    // returned false for it.
                    String existingPath = (String) _hostPathKeys.get(hostChoice.
                            getSelectedItem());
                    existingPath = existingPath.trim();
                    if (_isRootFolder) {
                        // An unchanged path writes nothing, but the window still refreshes and
                        // closes below.
                        if (!existingPath.equals(path)) {
                            RootMount temp = (RootMount) _hostMountKeys.get(mountHostName);
                            _master.updateRootMount(temp, path);
                        }
                    } else {
                        if (!existingPath.equals(path)) {
                            // The edit constructor has already set _mount; otherwise the mount is
                            // looked up under the same host name.
                            if (_mount == null) {
                                _mount = (FvMount) _hostMountKeys.get(
                                        mountHostName);
                            }
                            _master.updateMount(_mount, mountHostName,
                                                mountFolderName, path,
                                                false);
                        }
                    }
                    _actionCount++;
                }
            }
            // A refresh is sent on each successful path, including the ones that did not write.
            RefreshService.getRefreshService().dispatchRefresh();
            _dirtyMount = false;
            setVisible(false);
            dispose();
        } catch (WTPropertyVetoException ex) {
            new MessageDialog(this, true, ex.getLocalizedMessage()).show();
            _dirtyMount = true;
        } catch (WTException ex) {
            MessageDialog msgDialog = new MessageDialog(this, true,
                    ex.getLocalizedMessage());
            _dirtyMount = true;
            msgDialog.show();
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            setContext(false);
        }
    }

    /**
     * The mount counts as new when the selected host has no path recorded yet.
     */
    private boolean isReallyNew() {
        String key = hostChoice.getSelectedItem();
        if (key == null) {
            return true;
        } else {
            String temp = (String) _hostPathKeys.get(key);
            if (temp == null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Hides the window and stops help, sends a refresh if an earlier OK failed, and forgets the
     * edited mount; the frame is hidden, not disposed.
     */
    void cancelButt_ActionPerformed(java.awt.event.ActionEvent event) {
        try {
            setContext(true);
            setVisible(false);
            stopHelp();
            if (_dirtyMount) {
                RefreshService.getRefreshService().dispatchRefresh();
            }
            _mount = null;
        } finally {
            setContext(false);
        }
    }

    void helpButt_ActionPerformed(java.awt.event.ActionEvent event) {
        try {
            setContext(true);
            showHelp();
        } finally {
            setContext(false);
        }
    }

    /**
     * A thread in the given group that waits TIME_OUT milliseconds and then brings this window to
     * the front; an interrupt only cuts the wait short.
     */
    class WaitForShow extends WTThread {
        public WaitForShow(ThreadGroup group) {
            super(group, "AdminAddMount.WaitForShow");
        }

        public void run() {
            try {
                sleep(TIME_OUT);
            } catch (InterruptedException e) {
            }
            toFront();
        }
    }

    class SymItem implements java.awt.event.ItemListener {
        public void itemStateChanged(java.awt.event.ItemEvent event) {
            Object object = event.getSource();
            if (object == hostChoice) {
                hostChoice_ItemStateChanged(event);
            }
        }
    }

    /**
     * Shows the stored path for the newly selected host, looked up by the trimmed name, or clears
     * the field when that host has no mount so that a new entry starts empty.
     */
    void hostChoice_ItemStateChanged(java.awt.event.ItemEvent event) {
        try {
            setContext(true);
            String selectedHost = hostChoice.getSelectedItem();
            if (selectedHost == null) {
                return;
            }
            String path = (String) _hostPathKeys.get(selectedHost.trim());
            if (path == null) {
                pathField.setText("");
                return;
            }
            pathField.setText(path);

        } finally {
            setContext(false);
        }
    }
}
