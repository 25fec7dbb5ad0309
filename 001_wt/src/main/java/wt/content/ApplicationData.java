/*
 * Describes one uploaded file as a content item: its file metadata, stream reference, chapter data
 * and client data. The annotation generates the stored properties, and the class adds behaviour on
 * top. On the server, reading the stream reference records this object in the current method
 * context. Setting the reference also copies the stream id. The class also resolves view URLs,
 * converts the file size to KB and checks links to a holder. It packs chapter information into a
 * table-of-contents string, fetching that information from the content service on first use.
 */
package wt.content;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ColumnType;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;
import java.net.URL;
import java.util.Collection;

import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fv.master.RedirectDownload;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Generates the superclass holding these properties. The fields contentIdentity and
 * intendedForHttpOp have persistent=false, so they get no column. The versions value matches the
 * suffix of readVersion_7073401442224402922L. The composite indexes cover the stream reference's
 * key id and streamId, the two values kept in step by setStreamData.
 */
@GenAsPersistable(superClass=ContentItem.class, 
   properties={
	@GeneratedProperty(
	        name="uploadedFromPath",
	        type=String.class,
	        constraints=@PropertyConstraints(upperLimit=2000),
	        javaDoc = "The path where this piece of content was uploaded from",
	        supportedAPI = SupportedAPI.PUBLIC
	),
	@GeneratedProperty(
			name="fileName",
			type=String.class,
			constraints=@PropertyConstraints(upperLimit=256),
			supportedAPI=SupportedAPI.PUBLIC,
			javaDoc="The fileName of this piece of content.  This is what the name of the file was when you originally uploaded it."
			),
			
			@GeneratedProperty(name="fileSize",type=long.class,javaDoc="The byte size of the uploaded file"),
			
			@GeneratedProperty(name="intendedForHttpOp",type=boolean.class,initialValue="false",
			        javaDoc="This is a non-persisted attribute that is used to mark ApplicationData objects as intended for Upload or Download.  This is to be used with the methods"+
			                "  ContentHelper.service.contentUpdateUpload( ) ContentHelper.service.contentUpdateDownload( ) "+
			                " @see wt.content.ContentService @see wt.content.ContentHelper",columnProperties=@ColumnProperties(persistent=false)
			        ),@GeneratedProperty(name="checksum",type=long.class,javaDoc="The checksum of the uploaded file"),
			@GeneratedProperty(name="streamId",type=long.class,initialValue="-1"),
			@GeneratedProperty(name="fileVersion",type=String.class,constraints=@PropertyConstraints(upperLimit=80)),
			@GeneratedProperty(name="toolVersion",type=String.class,constraints=@PropertyConstraints(upperLimit=80)),
			@GeneratedProperty(name="toolName",type=String.class,constraints=@PropertyConstraints(upperLimit=80)),
			@GeneratedProperty(
			        name="contentIdentity",
			        type=String.class,
			        javaDoc="This non-persistable field is used to uniquely identify a content. This could be either " +
			                "the actual full path of the content or any other client specific value which can uniquely " +
			                "identify the content",
					columnProperties=@ColumnProperties(persistent=false)
			),
			@GeneratedProperty(name="streamData",
					type=ObjectReference.class,
					constraints=@PropertyConstraints(required=true)),
		    @GeneratedProperty(
		            name="isChapteredContent",
		            type=boolean.class,
		            constraints=@PropertyConstraints(required=true),
		            initialValue="false",
		            columnProperties=@ColumnProperties(defaultValue="0"),
		            javaDoc="This flag tells us whether this contentitem has chapters."
		    ),
		    @GeneratedProperty(name="chapterDelegate",type=String.class,javaDoc="This is populated only if " +
		            "isChapteredContent == true ,this could also be a classname."),
	   @GeneratedProperty(
	            name = "clientData",
	            type = String.class,
	            javaDoc = "This is a placeholder column for client to add any client specific information. " +
	                    "This information will not be interpreted by server and will be returned as is.",
	            columnProperties=@ColumnProperties(columnType=ColumnType.INLINE_BLOB)
	    )},
		versions={-7073401442224402922L},
		tableProperties=@TableProperties(
			oracleTableSize=OracleTableSize.HUGE,
			compositeIndex1="streamData.key.id",
			compositeIndex2="streamId"
			),
		iconProperties=@IconProperties(standardIcon="wt/clients/images/generic.gif",openIcon="wt/clients/images/generic.gif")
		)
public class ApplicationData extends _ApplicationData {
    static final long serialVersionUID = 1;
    public static final String VIEW_METHOD = "viewContent";
    private String HTTP_CLASS = "wt.content.ContentHttp";
    public static final String HOLDER_KEY = "ContentHolder";
    public static final String APP_DATA_KEY = "HttpOperationItem";
    // Not among the generated properties, so it is not stored with the object; it is filled
    // through the setter or lazily by getPackedTOC.
    private WTCollection chapterInfo;


    public boolean newContent = false;

    private static Logger logger = LogR.getLogger("wt.content");
    // Read once when the class loads; the tracking in getStreamData runs only when this is true.
    static final boolean SERVER = RemoteMethodServer.ServerFlag;


    // Besides returning the field, on the server it adds a reference to this object to a
    // WTArrayList kept in the current MethodContext under the stream object's id. Code later in
    // the same method call can then find every ApplicationData that read that stream. Without an
    // id or a context it simply returns the field.
    @Override
	public ObjectReference getStreamData() {
		if( SERVER && streamData != null ) {
    		ObjectIdentifier dataId = streamData.getObjectId();
    		if( dataId != null ) {
    			// The key is a boxed Long, so any reader of this context entry must look it up
    			// with a Long of the same id.
    			Long id = new Long( dataId.getId() );
    			MethodContext ctx = MethodContext.getContext();
    			if( ctx != null ) {
    				WTArrayList entries = (WTArrayList)ctx.get( id );
    				if( entries == null )
    					entries = new WTArrayList();

    				ObjectReference thisRef;
    				try {
    					thisRef = ObjectReference.newObjectReference( this );
    					// The contains check stops the same object from being listed twice when
    					// the getter is called repeatedly.
    					if( thisRef != null && entries.contains( thisRef ) == false )
    						entries.add( thisRef );
    				} catch(wt.util.WTException aex) {
    					// A failure to build the reference is only logged; the stream data is
    					// still returned.
    					logger.warn( "Could not create object reference for ApplicationData object" );
    					aex.printStackTrace();
    				}

    				// Stored back on every call so that a newly created list becomes visible in
    				// the context.
    				ctx.put( id, entries );
    			}
    		}
    	}
		return streamData;
	}


    @Override
	public void setStreamData(ObjectReference newStreamData)
		      throws WTPropertyVetoException {
    	
    	// Validation runs before any state changes, so a vetoed value leaves both streamData and
    	// streamId untouched.
    	streamDataValidate(newStreamData);
        // The object behind the new reference must implement Streamed, because the next line casts
        // it to read its stream id.
        this.streamData = newStreamData;
        //set StreamId also
        this.setStreamId(((Streamed)streamData.getObject()).getStreamId());
    }  	


    /**
     * Create a new instance of ApplicationData.
     */
    public static ApplicationData newApplicationData( ContentHolder holder )
        throws WTException {

        // Built through the no-argument constructor, then initialize sets the default role.
        ApplicationData appData = new ApplicationData();
        appData.initialize( holder );
        return appData;
    }


    // The holder argument is not used here; the only effect is setting the role to SECONDARY, and
    // a veto is swallowed, leaving the previous role.
    protected void initialize( ContentHolder holder ) throws WTException {
        try {
            setRole( ContentRoleType.SECONDARY );
        } catch (WTPropertyVetoException wtpve) {
        }
    }
    
    
    /**
     * get View Content URL.
     * Will retrieve from RedirectDownload Preference to see if it should be a redirect download.
     *
     *@see ContentHelper#getDownloadURL
     */
    public URL getViewContentURL(ContentHolder contentHolder) throws WTException {
    	// Uses the default viewer when resolving the URL.
    	return getViewContentURL(contentHolder, true);
    }
    
    /**
     * return identity for ApplicationData objects
     *
     * @return identity string for ApplicationData objects
     **/
    @Override
    public String getIdentity() {
        // The identity is just the file name, so it is null until a file name is set.
        String fileNameS = getFileName();
        return fileNameS;
    }

    /**
     * returns the format name of this content as its business type
     */
    @Override
    public String getBusinessType() {
        // The format must be set, or this throws NullPointerException.
        String contentTypeS = getFormat().getFormatName();
        return contentTypeS;
    }

    /**
     * getFileSizeKB returns filesize in Kb (approximate) ie: 1m = 1024k = 1048576b
     *
     * @return float File size in KB to 2 decimal places
     **/
    public float getFileSizeKB() {
        // Worked example: 1000 bytes gives 0.9765625, which roundToTwoDecimals turns into 0.98;
        // 1536 bytes gives exactly 1.5.
        return roundToTwoDecimals((float)this.getFileSize() / (float)1024);
    }

	/**
	 * Reads the external serial form of this version of app data.
	 */
	boolean readVersion_7073401442224402922L(ObjectInput input, long classVersionID, boolean superRead) throws IOException, ClassNotFoundException {
		
		// When superRead is true the caller has already consumed the superclass fields, and
		// reading them again would misalign the stream.
		if(!superRead)
			super_readExternal_ApplicationData(input);
  		
  		// Fields are read in a fixed order that must match the order in which this version was
  		// written.
  		checksum = input.readLong();
  		fileName = (String) input.readObject();
  		fileSize = input.readLong();
  		fileVersion = (String) input.readObject();
  		streamData = (ObjectReference) input.readObject();
  		streamId = input.readLong();
		toolName = (String) input.readObject();
		toolVersion = (String) input.readObject();
  		uploadedFromPath = (String) input.readObject();
  		
  		// The two non-persisted fields are present only in non-datastore streams, so a
  		// PDSObjectInput must not be asked for them.
  		if(!(input instanceof PDSObjectInput)) {
  			contentIdentity = (String) input.readObject();
  			intendedForHttpOp = input.readBoolean();
        }

		return true;
	}
	
    /**
     * roundToTwoDecimals rounds a value to 2 decimal places
     *
     * @param float x the raw value
     * @return float rounded value
     **/
    private static float roundToTwoDecimals(float x) {
        // Integer arithmetic: truncate to thousandths, add 5, then drop the last digit to round
        // half up at hundredths. For example, 0.9765625 becomes 976, then 981, then 98, then 980,
        // and finally 0.98. Negative values truncate toward zero.
        return ((long)(x * 1000) + 5) / 10 * 10 / 1000.0F;
    }
    /**
     * get View Content URL.
     * Will retrieve from RedirectDownload Preference to see if it should be a redirect download.
     *
     *@param primaryObject if not null, contentHolder will be used for content decryption authorization
     *@return URL
     *@throws WTException
     */
    public URL getViewContentURL(ContentHolder primaryObject, boolean considerDefaultViewer)
    throws WTException {
        
        URL viewContURL;

        try {
            // The preference-driven lookup decides between a redirect download and a direct URL.
            viewContURL = RedirectDownload.getPreferredURL(this, primaryObject, considerDefaultViewer);
        }
        catch (java.io.IOException e) {
            // if this exception occurs, we will just return view content, since
            // RedirectDn may be switched on and we cannot call it.
            // The user, however, may want to download the entire document directly.
            logger.debug("IOException while getting preferred url - will return view content url", e);
            // The fallback builds a plain download URL for the same holder and this item, so
            // callers still get a usable link.
            viewContURL = ContentHelper.getDownloadURL(primaryObject, this,  false, null);
        }

        return viewContURL;
    }

     /**
     * isContentOf:
     *
     *@param theContentHolder
     *@return boolean
     */
    public boolean isContentOf(ContentHolder theContentHolder) throws WTException {

        /**
         * Get all HoldertoContent links where theContentHolder == <ContentHolder>
         */
        QueryResult qres = PersistenceHelper.manager.find( HolderToContent.class, theContentHolder,
                                                           "theContentHolder", this );

        // Any HolderToContent link between the holder and this item counts, whatever its role.
        if( qres.hasMoreElements() ){
            return true;
        }
        return false;
    }
    /**
     * @return the chapterInfo
     */
    public WTCollection getChapterInfo() {
        // The collection itself is returned, not a copy, so changes to it are shared.
        return chapterInfo;
    }
    /**
     * @param chapterInfo the chapterInfo to set
     */
    public void setChapterInfo(WTCollection chapterInfo) {
        this.chapterInfo = chapterInfo;
    }
    
    // Returns null for non-chaptered content and fetches the chapter info first if none is loaded.
    // Each FvFraction becomes name, PACKED_TOC_ATTR_SEPERATOR, size, and entries are joined by
    // PACKED_TOC_SEPERATOR. For example, fractions a of size 10 and b of size 20 give
    // "a~!10~-;b~!20", and an empty collection gives "".
    public String getPackedTOC() throws WTException{
        if(!isChapteredContent)
            return null;
        if(chapterInfo==null)
            ContentServerHelper.service.populateChapterInfo(this);
        StringBuilder sb=new StringBuilder();
        int i=0;
        for(FvFraction fraction:(Collection<FvFraction>)(Collection)chapterInfo.persistableCollection()){
            sb.append(fraction.getName());
            sb.append(PACKED_TOC_ATTR_SEPERATOR);
            sb.append(fraction.getFractionSize());
            // The separator goes only between entries, so the string never ends with one.
            if(i<chapterInfo.size()-1)
                sb.append(PACKED_TOC_SEPERATOR);
            i++;
        }
        return sb.toString();
    }
    // Parsers must split on these exact multi-character strings; a fraction name containing either
    // would make the packed string ambiguous.
    public static final String PACKED_TOC_ATTR_SEPERATOR = "~!";
    public static final String PACKED_TOC_SEPERATOR = "~-;";
}
