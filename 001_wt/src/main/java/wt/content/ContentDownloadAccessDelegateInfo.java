package wt.content;

import java.util.Arrays;

/**
 * Plain holder of one access-check request. The array is kept by reference, not copied.
 */
public class ContentDownloadAccessDelegateInfo {

	private ApplicationData appData;
	private ContentHolder[] targetObjects;
	private ContentHolder guardian;
	
	/**
	 * Constructor
	 */
	public ContentDownloadAccessDelegateInfo(ApplicationData appData, 
											 ContentHolder[] targetObjects, ContentHolder guardian) {
		this.appData = appData;
		this.targetObjects = targetObjects;
		this.guardian = guardian;
	}
	
	/**
	 * {@link ApplicationData} of interest      
	 */
	public ApplicationData getAppData() {
		return appData;
	}

	/**
	 * {@link ApplicationData}  of interest     
	 */
	public void setAppData(ApplicationData appData) {
		this.appData = appData;
	}

	/**
	 *  {@link ContentHolder}  to which the {@link ApplicationData}  is attached
	 */
	public ContentHolder[] getTargetObjects() {
		return targetObjects;
	}

	/**
	 * {@link ContentHolder}  to which the {@link ApplicationData}  is attached
	 */
	public void setTargetObjects(ContentHolder[] targetObjects) {
		this.targetObjects = targetObjects;
	}

	/**
	 * {@link ContentHolder}, useful in case of composites, which decides the content accessibility
	 */
	public ContentHolder getGuardian() {
		return guardian;
	}

	/**
	 * {@link ContentHolder}, useful in case of composites, which decides the content accessibility
	 */
	public void setGuardian(ContentHolder guardian) {
		this.guardian = guardian;
	}


	@Override
	public String toString() {
		
		String appDataS = "appData: " + appData;
		String targetObjectsS = "targetObjects: " + Arrays.toString(targetObjects);
		String guardianS = "guardian: " +  guardian;
		// The guardian is printed before targetObjects, unlike the field order.
		return appDataS + " " + guardianS + " " + targetObjectsS;
	}
	
}
