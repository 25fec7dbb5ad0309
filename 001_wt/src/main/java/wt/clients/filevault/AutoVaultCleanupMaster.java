package wt.clients.filevault;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import wt.fc.ObjectIdentifier;
import wt.fv.FileFolder;
import wt.fv.FvFolder;
import wt.fv.FvHelper;
import wt.fv.StandardFvService;
import wt.fv.configurator.RootFolderDesc;
import wt.fv.master.ReplicaFolder;
import wt.fv.replica.ReplicaServerHelper;
import wt.fv.replica.StandardReplicaService;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.util.WTException;

/**
 * Class is to hold the data required by the GUI for displaying/setting
 * desired values
 */
@Deprecated
public class AutoVaultCleanupMaster implements java.io.Serializable {
	private String siteName = "";// used to identify if the schedule listed is
									// for Master or for Replica site identified
									// by this field
	private boolean sizeBasedRule = false;
	private boolean ageBasedRule = false;
	private boolean scheduleEnabled = false;
	private long schedulePeriodicityInDays = 0;
	/**
	 * A value of -1 in the start hour and minute means no start time has been set.
	 */
	private int scheduleStartHours = -1;
	private int scheduleStartMins = -1;
	
	public enum scheduleTimeAMPM { AM, PM }
	private scheduleTimeAMPM scheduleTimeUnits;
	/**
	 * A value of -1 means no age limit has been set. It is read together with ageBasedUnits.
	 */
	private long ageBasedValue = -1;
	

	/**
	 * A value of -1 in the absolute and percent size limits means unset. isSizeBasedAbsValInMB
	 * tells the unit of the absolute value.
	 */
	private double sizeBasedAbsoluteValue = -1;
	private float sizeBasedPercentValue = -1;
	/**
	 * A fresh object starts as a new rule and schedule until the caller clears this flag.
	 */
	private boolean NewRuleAndSchedule = true;
	private java.sql.Timestamp scheduleStartDate = null;
	private java.sql.Timestamp nextScheduledRunTime = null;
	private boolean runImmediately = false;
	
	public enum ageBasedUnitsEnum {
		days, weeks, months
	}

	private ageBasedUnitsEnum ageBasedUnits;

	// true if the size based absolute value is given in MB
	private boolean isSizeBasedAbsValInMB = true;

	private String lastRunStatus = null;
	private String lastRunExecInfo = null;
	private String logFilePath = null;
	private boolean isScheduleOpInProgressDuringLaunch = false;
	private String clientTimeZone = null;

	/**
	 * @return the clientTimeZone
	 */
	public String getClientTimeZoneId() {
		return clientTimeZone;
	}

	/**
	 * @return the clientLocale
	 */
	public Locale getClientLocale() {
		return clientLocale;
	}

	private Locale clientLocale = null;

	private AutoVaultCleanupMaster() {
	}

	public AutoVaultCleanupMaster(String siteName, Locale clientLocale,
			TimeZone clientTimeZone) {
		// The zone is stored only by its id string, and a null TimeZone throws
		// NullPointerException here.
		this(siteName, clientLocale, clientTimeZone.getID());
	}

	public AutoVaultCleanupMaster(String siteName, Locale clientLocale,
			String clientTimeZone) {
		// This chained call runs the private constructor first, so the field defaults are in place
		// before the arguments overwrite them.
		this();
		this.siteName = siteName;
		this.clientLocale = clientLocale;
		this.clientTimeZone = clientTimeZone;

	}

	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return siteName;
	}

	/**
	 * @param siteName
	 *            the siteName to set
	 */
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	/**
	 * @return the sizeBasedRule
	 */
	public boolean isSizeBasedRule() {
		return sizeBasedRule;
	}

	/**
	 * @param sizeBasedRule
	 *            the sizeBasedRule to set
	 */
	public void setSizeBasedRule(boolean sizeBasedRule) {
		this.sizeBasedRule = sizeBasedRule;
	}

	/**
	 * @return the ageBasedRule
	 */
	public boolean isAgeBasedRule() {
		return ageBasedRule;
	}

	/**
	 * @param ageBasedRule
	 *            the ageBasedRule to set
	 */
	public void setAgeBasedRule(boolean ageBasedRule) {
		this.ageBasedRule = ageBasedRule;
	}

	/**
	 * @return the scheduleEnabled
	 */
	public boolean isScheduleEnabled() {
		return scheduleEnabled;
	}

	/**
	 * @param scheduleEnabled
	 *            the scheduleEnabled to set
	 */
	public void setScheduleEnabled(boolean scheduleEnabled) {
		this.scheduleEnabled = scheduleEnabled;
	}

	/**
	 * @return the schedulePeriodicityInDays
	 */
	public long getSchedulePeriodicityInDays() {
		return schedulePeriodicityInDays;
	}

	/**
	 * @param schedulePeriodicityInDays
	 *            the schedulePeriodicityInDays to set
	 */
	public void setSchedulePeriodicityInDays(long schedulePeriodicityInDays) {
		this.schedulePeriodicityInDays = schedulePeriodicityInDays;
	}

	/**
	 * @return the scheduleStartHours
	 */
	public int getScheduleStartHours() {
		return scheduleStartHours;
	}

	/**
	 * @param scheduleStartHours
	 *            the scheduleStartHours to set
	 */
	public void setScheduleStartHours(int scheduleStartHours) {
		this.scheduleStartHours = scheduleStartHours;
	}

	/**
	 * @return the scheduleStartMins
	 */
	public int getScheduleStartMins() {
		return scheduleStartMins;
	}

	/**
	 * @param scheduleStartMins
	 *            the scheduleStartMins to set
	 */
	public void setScheduleStartMins(int scheduleStartMins) {
		this.scheduleStartMins = scheduleStartMins;
	}

	/**
	 * @return the scheduleTimeUnits
	 */
	public scheduleTimeAMPM getScheduleTimeUnits() {
		return scheduleTimeUnits;
	}

	/**
	 * @param scheduleTimeUnits
	 *            the scheduleTimeUnits to set
	 */
	public void setScheduleTimeUnits(scheduleTimeAMPM scheduleTimeUnits) {
		this.scheduleTimeUnits = scheduleTimeUnits;
	}

	/**
	 * @return the ageBasedValue
	 */
	public long getAgeBasedValue() {
		return ageBasedValue;
	}

	/**
	 * @param ageBasedValue
	 *            the ageBasedValue to set
	 */
	public void setAgeBasedValue(long ageBasedValue) {
		this.ageBasedValue = ageBasedValue;
	}

	/**
	 * @return the sizeBasedAbsoluteValue
	 */
	public double getSizeBasedAbsoluteValue() {
		return sizeBasedAbsoluteValue;
	}

	/**
	 * @param sizeBasedAbsoluteValue
	 *            the sizeBasedAbsoluteValue to set
	 */
	public void setSizeBasedAbsoluteValue(double sizeBasedAbsoluteValue) {
		this.sizeBasedAbsoluteValue = sizeBasedAbsoluteValue;
	}

	/**
	 * @return the sizeBasedPercentValue
	 */
	public float getSizeBasedPercentValue() {
		return sizeBasedPercentValue;
	}

	/**
	 * @param sizeBasedPercentValue
	 *            the sizeBasedPercentValue to set
	 */
	public void setSizeBasedPercentValue(float sizeBasedPercentValue) {
		this.sizeBasedPercentValue = sizeBasedPercentValue;
	}

	/**
	 * @return the newRuleAndSchedule
	 */
	public boolean isNewRuleAndSchedule() {
		return NewRuleAndSchedule;
	}

	/**
	 * @param newRuleAndSchedule
	 *            the newRuleAndSchedule to set
	 */
	public void setNewRuleAndSchedule(boolean newRuleAndSchedule) {
		NewRuleAndSchedule = newRuleAndSchedule;
	}

	/**
	 * @return the scheduleStartDate
	 */
	public java.sql.Timestamp getScheduleStartDate() {
		return scheduleStartDate;
	}

	/**
	 * @param scheduleStartDate
	 *            the scheduleStartDate to set
	 */
	public void setScheduleStartDate(java.sql.Timestamp scheduleStartDate) {
		this.scheduleStartDate = scheduleStartDate;
	}

	/**
	 * @return the nextScheduledRunTime
	 */
	public java.sql.Timestamp getNextScheduledRunTime() {
		return nextScheduledRunTime;
	}

	/**
	 * @param nextScheduledRunTime
	 *            the nextScheduledRunTime to set
	 */
	public void setNextScheduledRunTime(java.sql.Timestamp nextScheduledRunTime) {
		this.nextScheduledRunTime = nextScheduledRunTime;
	}

	/**
	 * @return the runImmediately
	 */
	public boolean isRunImmediately() {
		return runImmediately;
	}

	/**
	 * @param runImmediately
	 *            the runImmediately to set
	 */
	public void setRunImmediately(boolean runImmediately) {
		this.runImmediately = runImmediately;
	}

	/**
	 * @return the ageBasedUnits
	 */
	public ageBasedUnitsEnum getAgeBasedUnits() {
		return ageBasedUnits;
	}

	/**
	 * @param ageBasedUnits
	 *            the ageBasedUnits to set
	 */
	public void setAgeBasedUnits(ageBasedUnitsEnum ageBasedUnits) {
		this.ageBasedUnits = ageBasedUnits;
	}

	/**
	 * @return the isSizeBasedAbsValInMB
	 */
	public boolean isSizeBasedAbsValInMB() {
		return isSizeBasedAbsValInMB;
	}

	/**
	 * @param isSizeBasedAbsValInMB
	 *            the isSizeBasedAbsValInMB to set
	 */
	public void setSizeBasedAbsValInMB(boolean isSizeBasedAbsValInMB) {
		this.isSizeBasedAbsValInMB = isSizeBasedAbsValInMB;
	}

	/**
	 * @return the lastRunExecInfo
	 */
	public String getLastRunExecInfo() {
		return lastRunExecInfo;
	}

	/**
	 * @param lastRunExecInfo
	 *            the lastRunExecInfo to set
	 */
	public void setLastRunExecInfo(String lastRunExecInfo) {
		this.lastRunExecInfo = lastRunExecInfo;
	}

	/**
	 * @return the logFilePath
	 */
	public String getLogFilePath() {
		return logFilePath;
	}

	/**
	 * @param logFilePath
	 *            the logFilePath to set
	 */
	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}

	/**
	 * Inner class to store the statistics of a folder per mount: the free
	 * space and the total space, both keyed by mount path.
	 */
	public class FolderMountStatistics implements Serializable {

		private String folderName = "";
		/**
		 * This map holds usable bytes per mount path, or -1 before measuring and Double.MIN_VALUE
		 * for a missing mount.
		 */
		private HashMap<String, Double> mountStatistics = new HashMap<String, Double>();
		/**
		 * This map holds total bytes per mount path, or -1 before measuring and Long.MIN_VALUE for
		 * a missing mount.
		 */
		private HashMap<String, Long> totalSpaceStats = new HashMap<String, Long>();

		private FolderMountStatistics(String folderName) {
			this.folderName = folderName;
		}

		public String getFolderName() {
			return this.folderName;
		}

		private FolderMountStatistics() {
		}

		/*
		 * This method is to set the mounts where the folder contents are
		 * residing, with -1 as the default statistics for each mount
		 * 
		 * @param mounts semicolon (;) separated list of mounts
		 */
		public void setMounts(String mounts) {
			// Mounts are split on ";" only and tokens are not trimmed, so "a; b" gives the keys
			// "a" and " b". A repeated mount collapses into one key. Existing keys are kept,
			// because the maps are added to and never cleared.
			StringTokenizer st = new StringTokenizer(mounts, ";");
			// countTokens is zero only when the string is empty or holds nothing but separators.
			// In that case the whole input string, such as "" or ";;", becomes a single key.
			if (st.countTokens() > 0) {
				// multiple or a single mount point is present
				while (st.hasMoreTokens()) {
					String mount = st.nextToken();
					// set -1 as default value
					mountStatistics.put(mount, -1.0);
					totalSpaceStats.put(mount, -1L);
				}
			} else {
				mountStatistics.put(mounts, -1.0);
				totalSpaceStats.put(mounts, -1L);
			}
		}

		public HashMap<String, Double> getMountStatistics() {
			return mountStatistics;
		}

		public void setMountStatistics(HashMap<String, Double> mountStatistics) {
			this.mountStatistics = mountStatistics;
		}

		/**
		 * @return the totalSpaceStats
		 */
		public HashMap<String, Long> getTotalSpaceStats() {
			return totalSpaceStats;
		}

		/**
		 * @param totalSpaceStats
		 *            the totalSpaceStats to set
		 */
		public void setTotalSpaceStats(HashMap<String, Long> totalSpaceStats) {
			this.totalSpaceStats = totalSpaceStats;
		}

	}

	private FolderMountStatistics mountStatsInstance = null;

	public FolderMountStatistics getMountStatsInstance(String folderName) {
		// Each call builds a new instance and replaces the stored one, so only the last folder
		// asked for is kept here. Being an inner class, it holds a reference to this outer object
		// and serializes it along with itself.
		mountStatsInstance = this.new FolderMountStatistics(folderName);
		return mountStatsInstance;
	}

	/**
	 * @param mountStatsInstance
	 *            the mountStatsInstance to set
	 */
	public void setMountStatsInstance(FolderMountStatistics mountStatsInstance) {
		this.mountStatsInstance = mountStatsInstance;
	}

	// -------------------------------------
	// /mount statistics aspect ends here
	// -------------------------------------------------------------

	// Data structures to store the statistics of the Server schedule that is
	// run for this Master/Replica site
	private HashMap<Long, String> vaultIdToNameMap = new HashMap<Long, String>();
	/**
	 * Keys are folder ids. vaultIdToFolderIdMap links each vault to the folder ids listed here.
	 */
	private HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics> folderIdToStatsMap = new HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics>();
	private HashMap<Long, Set<Long>> vaultIdToFolderIdMap = new HashMap<Long, Set<Long>>();

	private HashMap<Long, Long> vaultIdToSizeMap = new HashMap<Long, Long>();
	/**
	 * This map holds the bytes held by unreferenced items in each vault, keyed like
	 * vaultIdToSizeMap.
	 */
	private HashMap<Long, Long> vaultIdToUnrefItemsSizeMap = new HashMap<Long, Long>();

	/**
	 * @return the vaultIdToNameMap
	 */
	public HashMap<Long, String> getVaultIdToNameMap() {
		return vaultIdToNameMap;
	}

	/**
	 * @param vaultIdToNameMap
	 *            the vaultIdToNameMap to set
	 */
	public void setVaultIdToNameMap(HashMap<Long, String> vaultIdToNameMap) {
		this.vaultIdToNameMap = vaultIdToNameMap;
	}

	/**
	 * @return the folderIdToStatsMap
	 */
	public HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics> getFolderIdToStatsMap() {
		return folderIdToStatsMap;
	}

	/**
	 * @param folderIdToStatsMap
	 *            the folderIdToStatsMap to set
	 */
	public void setFolderIdToStatsMap(
			HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics> folderIdToStatsMap) {
		this.folderIdToStatsMap = folderIdToStatsMap;
	}

	/**
	 * @return the vaultIdToFolderIdMap
	 */
	public HashMap<Long, Set<Long>> getVaultIdToFolderIdMap() {
		return vaultIdToFolderIdMap;
	}

	/**
	 * @param vaultIdToFolderIdMap
	 *            the vaultIdToFolderIdMap to set
	 */
	public void setVaultIdToFolderIdMap(
			HashMap<Long, Set<Long>> vaultIdToFolderIdMap) {
		this.vaultIdToFolderIdMap = vaultIdToFolderIdMap;
	}

	/**
	 * @return the vaultIdToSizeMap
	 */
	public HashMap<Long, Long> getVaultIdToSizeMap() {
		return vaultIdToSizeMap;
	}

	/**
	 * @param vaultIdToSizeMap
	 *            the vaultIdToSizeMap to set
	 */
	public void setVaultIdToSizeMap(HashMap<Long, Long> vaultIdToSizeMap) {
		this.vaultIdToSizeMap = vaultIdToSizeMap;
	}

	/**
	 * @return the vaultIdToUnrefItemsSizeMap
	 */
	public HashMap<Long, Long> getVaultIdToUnrefItemsSizeMap() {
		return vaultIdToUnrefItemsSizeMap;
	}

	/**
	 * @param vaultIdToUnrefItemsSizeMap
	 *            the vaultIdToUnrefItemsSizeMap to set
	 */
	public void setVaultIdToUnrefItemsSizeMap(
			HashMap<Long, Long> vaultIdToUnrefItemsSizeMap) {
		this.vaultIdToUnrefItemsSizeMap = vaultIdToUnrefItemsSizeMap;
	}

	/**
	 * @return the unreferencedFilesFolderIds
	 */
	public Set<Long> getUnreferencedFilesFolderIds() {
		return unreferencedFilesFolderIds;
	}

	/**
	 * @param unreferencedFilesFolderIds
	 *            the unreferencedFilesFolderIds to set
	 */
	public void setUnreferencedFilesFolderIds(
			Set<Long> unreferencedFilesFolderIds) {
		this.unreferencedFilesFolderIds = unreferencedFilesFolderIds;
	}

	private Set<Long> unreferencedFilesFolderIds = new HashSet<Long>();

	/**
	 * @return the lastRunStatus
	 */
	public String getLastRunStatus() {
		return lastRunStatus;
	}

	/**
	 * @param lastRunStatus
	 *            the lastRunStatus to set
	 */
	public void setLastRunStatus(String lastRunStatus) {
		this.lastRunStatus = lastRunStatus;
	}

	public boolean isScheduleOpInProgressDuringLaunch() {
		return isScheduleOpInProgressDuringLaunch;
	}

	public void setScheduleOpInProgressDuringLaunch(
			boolean isScheduleOpInProgressDuringLaunch) {
		this.isScheduleOpInProgressDuringLaunch = isScheduleOpInProgressDuringLaunch;
	}

	/**
	 * This method is added to fetch the replica vault sizes
	 * 
	 * @return String array of elements where the first column is the Vault name
	 *         and second column is the vault size in MB
	 */
	protected String[][] getReplicaVaultSizesInMB() {
		// An empty or null size map yields a zero-length array, never null.
		String[][] vaultSizes = new String[0][0];
		if (vaultIdToSizeMap != null && vaultIdToSizeMap.size() > 0) {
			// Rows follow HashMap iteration order, so the vault order is not stable or sorted.
			vaultSizes = new String[vaultIdToSizeMap.size()][2];
			int count = 0;
			Iterator<Long> iterator = vaultIdToSizeMap.keySet().iterator();
			Long vaultId = null;
			String vaultName = null;
			long sizeInBytes = 0;
			while (iterator.hasNext()) {
				vaultId = iterator.next();
				// The name is null when the vault id has no entry in vaultIdToNameMap.
				vaultName = vaultIdToNameMap.get(vaultId);
				// Unboxing throws NullPointerException if a key maps to a null size.
				sizeInBytes = vaultIdToSizeMap.get(vaultId);
				vaultSizes[count][0] = vaultName;
				vaultSizes[count][1] = convertVaultSizeToMB(sizeInBytes);
				count++;
			}

		}
		// return the result vault sizes
		return vaultSizes;
	}

	/**
	 * This method is added to convert the given vault size in bytes to the
	 * number of MBs
	 * 
	 * @param vaultSize
	 *            size of vault in bytes
	 * @return size of vault in Megabytes, formatted with at most two fraction
	 *         digits
	 */
	public String convertVaultSizeToMB(long vaultSize) {
		// This uses the JVM default locale, not clientLocale, so grouping and decimal marks follow
		// the server. For example, 1234567890 bytes is 1177.3756... MB and shows as "1,177.38" in
		// an English locale.
		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
		nf.setMaximumFractionDigits(2);
		return nf.format(getVaultSizeInMB(vaultSize));
	}
	
	public double getVaultSizeInMB(long sizeInBytes)
	{
		// 1048576 is 1024 * 1024. For example, 5242880 bytes gives 5.0 and 1572864 bytes gives
		// 1.5.
		return sizeInBytes / 1048576d; //converting to MB
	}

	/**
	 * Computes the free space stats of the mounts for the Master site, via a
	 * Content Manager instance from the factory
	 */
	public static HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics> computeFreeSpaceOnMounts(
			HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics> folderStats)
			throws WTException {
		// Passing false selects the master-site mount type lookup.
		return computeFreeSpaceOnMounts(folderStats, false);
	}

	/**
	 * Populates the vaults and mounts with mount statistics based on the type
	 * of Site(Master or Replica) that is making this request.
	 * 
	 * @param folderStats
	 *            {@link HashMap} with the folder id as key and the
	 *            {@link FolderMountStatistics} instance which holds the mount
	 *            statistics as value
	 * @param isReplica
	 *            boolean to determine the site(Master or Replica that is
	 *            calling this method)
	 * 
	 * @return the HashMap<Long, {@link FolderMountStatistics}> after populating
	 *         the free space on each mount
	 * @throws WTException
	 */
	public static HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics> computeFreeSpaceOnMounts(
			HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics> folderStats,
			boolean isReplica) throws WTException {

		// The FolderMountStatistics objects in folderStats are updated in place. The returned map
		// holds those same objects under the same ids, not copies. Only the mount keys already
		// present, normally set by setMounts, are measured.
		Iterator<Long> folderIterator = folderStats.keySet().iterator();
		long folderId;
		FolderMountStatistics folderMountStatistics;
		Iterator<String> mountIterator;
		HashMap<String, Double> statsMap = null;
		HashMap<String, Long> totalSpaceMap = null;
		String mount;
		ContentFile contentFile;
		HashMap<Long, FolderMountStatistics> statistics = new HashMap<Long, FolderMountStatistics>();
		while (folderIterator.hasNext()) {
			folderId = folderIterator.next();
			folderMountStatistics = folderStats.get(folderId);
			mountIterator = folderMountStatistics.getMountStatistics().keySet()
					.iterator();
			// Fresh maps replace the old ones wholesale, so every -1 default is overwritten for
			// each mount that was listed.
			statsMap = new HashMap<String, Double>();
			totalSpaceMap = new HashMap<String, Long>();
			while (mountIterator.hasNext()) {
				mount = mountIterator.next();
				// The mount type is looked up again for every mount, even though it depends only
				// on the folder id.
				contentFile = ContentManagerFactory.getContentManager(
						getMountType(folderId, isReplica)).createNewFile(mount);
				// A missing mount is marked with Double.MIN_VALUE, the smallest positive double,
				// so it reads as almost zero free space, not as a negative value. Its total space
				// is Long.MIN_VALUE, which is negative. Callers must compare against these exact
				// values to tell a missing mount apart.
				if (!contentFile.exists()) {
					statsMap.put(mount, Double.MIN_VALUE);
					totalSpaceMap.put(mount, Long.MIN_VALUE);
				} else {
					statsMap.put(mount, (double) contentFile.getUsableSpace());
					totalSpaceMap.put(mount, contentFile.getTotalSpace());
				}
			}
			folderMountStatistics.setMountStatistics(statsMap);
			folderMountStatistics.setTotalSpaceStats(totalSpaceMap);
			statistics.put(folderId, folderMountStatistics);
		}

		return statistics;

	}

	/**
	 * Return the Mount Type for the given folder id.
	 * 
	 * @param folderId
	 * @param isReplica
	 * @return String mount type
	 * @throws WTException
	 */
	private static String getMountType(long folderId, boolean isReplica)
			throws WTException {
		if (isReplica) {
			// The first key the site enumeration yields is used as the site name. With no sites
			// registered, nextElement throws NoSuchElementException.
			String siteName = (String) StandardReplicaService
					.getAllSiteDesc().keys().nextElement();
			RootFolderDesc rootFolderDesc = ReplicaServerHelper.service
					.getFolderDescById(siteName, folderId)
					.getRootFolderDesc();
			// A folder with no root folder descriptor falls back to the factory's default mount
			// type.
			if (rootFolderDesc != null) {
				return rootFolderDesc.getMountType();
			} else {
				return ContentManagerFactory.getDefaultMountType();
			}
		} else {
			FileFolder folder = null;
			try {
				// The id is tried first as a ReplicaFolder. Only an IllegalArgumentException
				// triggers the retry as an FvFolder. Anything thrown by the retry propagates to
				// the caller.
				folder = StandardFvService
						.getFileFolderFromCache(ObjectIdentifier
								.newObjectIdentifier(ReplicaFolder.class,
										folderId));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// Try and find a local folder
				folder = StandardFvService
						.getFileFolderFromCache(ObjectIdentifier
								.newObjectIdentifier(FvFolder.class, folderId));
			}
			return FvHelper.service.getMountType(folder);
		}
	}

}
