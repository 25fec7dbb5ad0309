/*
 * Renders HTML fragments for the CAD document (EPMDocument) that is the context object of an
 * HTTPState. These fragments are a CAD name row, a generic/instance row, tables of the document's
 * family generic and instances, and a table of the parts the document builds or describes. Each
 * render method reads the context through getContextObj, writes markup through a locale-aware
 * PrintWriter and builds tables with newWTHtmlTable, which gives every table the same HTTPState.
 * The state must be set before rendering; the context getters return null or 0 without it, while
 * the setters and the table show calls need it. Externalization writes a version UID and, except
 * to PDS streams, the state.
 */
package wt.epm.clients.htmltemplates;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import wt.build.BuildHistory;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentHelper;
import wt.epm.EPMFamily;
import wt.epm.build.EPMBuildRule;
import wt.epm.structure.EPMDescribeLink;
import wt.epm.structure.EPMStructureHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.htmlutil.TemplateOutputStream;
import wt.part.WTPart;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.templateutil.processor.HTTPState;
import wt.templateutil.processor.ProcessorService;
import wt.templateutil.table.DefaultHTMLTableColumnModel;
import wt.templateutil.table.PDMLinkHTMLTable;
import wt.templateutil.table.RowDataTableModel;
import wt.templateutil.table.TableHeaderSetter;
import wt.templateutil.table.WTHtmlTable;
import wt.util.LocalizableMessage;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.vc.VersionControlHelper;
import wt.vc.struct.StructHelper;

/**
 * Implementation of wt.templateutil.processor.ProcessorService for
 * EPM HTML templating.
 */
public class EPMProcessorService
    implements ProcessorService, Externalizable
{

    /**
     * Resource bundle that supplies every localized label and column name written here, looked up
     * by key through WTMessage.
     */
    private static final String RESOURCE = "wt.epm.clients.htmltemplates.htmltemplatesResource";
    private static final String CLASSNAME = EPMProcessorService.class.getName();

    /** @serial */
    private HTTPState theState;

    static final long serialVersionUID = 1;

    /** version UID for serial form */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    /** version UID for older serial form */
    protected static final long OLD_FORMAT_VERSION_UID = 4969821258921698726L;

    private static final boolean VERBOSE;

    /**
     * Shared by all render methods; diagnostics go only to debug level, never to the page.
     */
    private static final EPMLogger logger;

    /**
     * Keys read from the template's query Properties: DOCUMENTATTRIBUTES holds a comma-separated
     * list of column names, and PDMLINKTABLE chooses between PDMLink-styled and plain tables.
     */
    public static final String LINKATTRIBUTES = "LINKATTRIBUTES";
    public static final String DOCUMENTATTRIBUTES = "DOCUMENTATTRIBUTES";
    public static final String GETSUPERCEDED = "GETSUPERCEDED";
    public static final String PDMLINKTABLE = "PDMLINKTABLE";

    static {
        // Any failure while reading the property or creating the logger is printed and rethrown as
        // ExceptionInInitializerError, so the class fails to load instead of running with an unset
        // final field.
        try {
            // The two-argument getProperty returns false when the property is absent.
            VERBOSE = WTProperties.getLocalProperties().getProperty("wt.epm.processor.verbose", false);
            logger = EPMLogger.getLogger(EPMProcessorService.class);
        }
        catch (Throwable t) {
            System.err.println(CLASSNAME + ": Error reading wt.lifecycle.* properties");
            t.printStackTrace(System.err);
            throw new ExceptionInInitializerError(t);
        }
    }

    /**
     * Externalizable deserialization requires a public no-argument constructor; the state arrives
     * later through readExternal or setState.
     */
    public EPMProcessorService() {
    }

    public void writeExternal(ObjectOutput out)
        throws IOException
    {
        // The UID goes first so that readExternal can choose which layout to parse before reading
        // anything else.
        out.writeLong(EXTERNALIZATION_VERSION_UID);
        // PDS output receives only the UID, so an instance read back from PDS has no state until
        // setState is called; readVersion mirrors this check on input.
        if(!(out instanceof PDSObjectOutput)) {
            out.writeObject(theState);
        }
    }

    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        // Reads the UID and lets readVersion pick the current or the older layout; the obj
        // argument is passed but readVersion fills this instance's field.
        readVersion(this, in, in.readLong(), false, false);
    }

    protected boolean readVersion(EPMProcessorService obj, ObjectInput in, long readVersionUID, boolean rootOfTree, boolean doStringFix)
        throws IOException, ClassNotFoundException
    {
        boolean doReadInstanceData = true;

        // Current layout: one HTTPState object follows the UID, except on PDS input, where nothing
        // follows.
        if( readVersionUID == EPMProcessorService.EXTERNALIZATION_VERSION_UID ) {
            if( !(in instanceof PDSObjectInput) ) {
                theState = (HTTPState)in.readObject();
            }
        }
        else {
            // Any other UID goes to readOldVersion, which either reads the older layout or throws.
            doReadInstanceData = readOldVersion( in, readVersionUID, rootOfTree, doStringFix );
            // An older blob read from PDS is marked for rewrite, so the next save stores it in the
            // current layout.
            if( in instanceof PDSObjectInput ) {
                // If we read an old one, request that we be written out in new(current) format
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        // Every path shown here returns true; a mismatch surfaces as an exception instead of
        // false.
        return doReadInstanceData;
    }

    private boolean readOldVersion(ObjectInput in, long readVersionUID, boolean rootOfTree, boolean doStringFix)
        throws IOException, ClassNotFoundException
    {
        boolean doReadInstanceData = true;

        // The older layout also holds a single HTTPState, but it is read even from PDS input,
        // unlike the current layout.
        if( readVersionUID == OLD_FORMAT_VERSION_UID ) {
            theState = (HTTPState)in.readObject();}
        else {
            // An unknown UID is rejected, and the message names both the stream's UID and the
            // local one.
            throw new InvalidClassException(CLASSNAME, "Local class not compatible:" +
                                            " stream classdesc externalizationVersionUID=" + readVersionUID +
                                            " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        return doReadInstanceData;
    }

    /**
     * Writes a table row with the CAD name of the context CAD document,
     * if its authoring application requires a CAD name.
     */
    public void getCADName(Properties query,
                              Locale locale,
                              OutputStream stream)
    {
        logger.debug("Enter EPMProcessorService.getGenericOrInstance");

        // Check to see if the current context is EPMDocument
        Object context = this.getContextObj();

        // Only an EPMDocument context produces output; any other context or a missing state
        // returns having written nothing.
        if (!(context instanceof EPMDocument)) {
            logger.debug("The current context object is not CAD Document - doing nothing");
            return;
        } else {
	    EPMDocument currentEPMDocument = (EPMDocument) context;
            try {
		    EPMAuthoringAppType authoringApp = currentEPMDocument.getAuthoringApplication();
		    // The row is written only when the document's authoring application needs a CAD name;
		    // otherwise the stream is left untouched.
		    boolean cadNameRequired = EPMDocumentHelper.service.isCADNameRequired(authoringApp);
		    if (cadNameRequired) {
		    	PrintWriter p = getPrintWriter(stream, locale);
		    	p.println("<TR>");
	    	        p.println("<TD ALIGN=RIGHT WIDTH=10% NOWRAP>");
        	        p.println("<B>");
                    // Label text comes from resource key "1" with a colon appended.
                    p.println(new WTMessage(RESOURCE, "1", null).getLocalizedMessage(locale) + ":");
                    p.println("</B>");
                    p.println("</TD>");
                    p.println("<TD WIDTH=40% COLSPAN=3>");
                    // The CAD name is document data, so it is escaped before it is placed inside
                    // the table cell.
                    p.println(escapeHtml(currentEPMDocument.getCADName()));
                    p.println("</TD>");
                    p.println("</TR>");
		    // Flushing pushes the row to the stream before the template or a later table writes to
		    // the same stream.
		    p.flush();
	    	}
	    }
	    catch (WTException e) {
		logger.debug("Error getting the Instance Type");
	    }
    	}
	return;
    }

    /**
     * Writes a table row telling whether a PROE context document is a
     * generic or an instance of a family table.
     */
    public void getInstanceType(Properties query,
                              Locale locale,
                              OutputStream stream)
    {
        logger.debug("Enter EPMProcessorService.getInstanceType");

        String instanceMessage = null;
        // Check to see if the current context is EPMDocument
        Object context = this.getContextObj();
        // Non-EPM contexts produce no output at all.
        if (!(context instanceof EPMDocument)) {
            logger.debug("The current context object is not CAD Document - doing nothing");
        } else {
			EPMDocument currentEPMDocument = (EPMDocument) context;
			// Only documents whose authoring application prints as "PROE" get this row; the
			// comparison uses the type's toString value.
			if (currentEPMDocument.getAuthoringApplication().toString().equals("PROE")) {
				try {
					// check instance or generic
					if (EPMStructureHelper.service.navigateContainedIn(currentEPMDocument, null, false).hasMoreElements()) {
						String resourceTag = currentEPMDocument.isGeneric() ? "3" : "2";
						instanceMessage = new WTMessage(RESOURCE, resourceTag, null).getLocalizedMessage(locale);
					}
				} catch (WTException e) {
					logger.debug("Error getting the Instance Type");
				}
				// The row is written even when the document is in no family or the lookup failed;
				// in those cases the value cell stays empty because instanceMessage is still null.
				PrintWriter p = getPrintWriter(stream, locale);
		                p.println("<TR>");
        	                p.println("<TD ALIGN=RIGHT WIDTH=10% NOWRAP>");
                	        p.println("<B>");
	                        p.println(new WTMessage(RESOURCE, "4", null).getLocalizedMessage(locale) + ":");
        	                p.println("</B>");
                	        p.println("</TD>");
	                        p.println("<TD WIDTH=40% COLSPAN=3>");
        	                if (instanceMessage != null) p.println(instanceMessage);
                	        p.println("</TD>");
	                        p.println("</TR>");
        	                p.flush();
			}
		}
        logger.debug("Exit EPMProcessorService.getGenericOrInstance ");
        return;
    }


    public void getGenericInstanceTable(Properties query,
                                        Locale locale,
                                        OutputStream stream)
    {

        // Check to see if the current context is EPMDocument
        Object currentObject = getContextObj();

        // Only DOCUMENTATTRIBUTES and PDMLINKTABLE affect the tables written below.
        String displayAtts = query.getProperty(DOCUMENTATTRIBUTES);
        String getSupersededFlagString= query.getProperty(GETSUPERCEDED);

        boolean getSuperseded = false;
        
        if(getSupersededFlagString!=null && getSupersededFlagString.equalsIgnoreCase("true")) {
        	getSuperseded= true;
        }
        String pdmLinkTableTemp = query.getProperty(PDMLINKTABLE);

        boolean isPdmLinkTable = false;
        if(pdmLinkTableTemp != null) {
        	// parseBoolean is true only for "true" in any case, so "yes" or "1" gives the plain
        	// table.
        	isPdmLinkTable = Boolean.parseBoolean(pdmLinkTableTemp);
        }

        Vector otherSideAttributesVec = new Vector();
        Vector attributeVec_org = null;
        // With no attribute list, the instance table gets an empty column vector and the generic
        // table gets null columns.
        if (displayAtts == null || displayAtts.length() == 0 || displayAtts.equals("")) {
            logger.debug("You did not specify any OTHERSIDEATTRIBUTES");
        } else {
            // comma-separated attribute list
            StringTokenizer st = new StringTokenizer(displayAtts, ",");
            int tokenCount = st.countTokens();
            String attr = null;
            for (int i = 0; i < tokenCount; i++) {
                attr = st.nextToken();
                otherSideAttributesVec.addElement(attr.trim());
            }
            // The generic table receives its own Vector holding the same names, separate from the
            // one given to the instance table.
            attributeVec_org = new Vector(otherSideAttributesVec);
        }

        logger.debug("Enter EPMProcessorService.getGenericInstanceTable");

        // Check to see if the current context is EPMDocument
        if (!(currentObject instanceof EPMDocument)) {
            logger.debug("The current context object is not CAD Document - doing nothing");
        } else {
            EPMDocument currentEPMDocument = (EPMDocument) currentObject;
            
            Vector instancesVector= null;
            
            WTHtmlTable irTab = null;
            EPMFamily family = null;
            EPMDocument genericDoc = null;
            Vector genericVec = null;
            boolean instance = false;
            // The writer is created only for EPM contexts; the label markup and both tables write
            // to the same underlying stream.
            PrintWriter p = getPrintWriter(stream, locale);
            try {
                // A null family means the document is in no family table; the PDMLink style then
                // prints an empty table, and the plain style prints nothing.
                family = EPMFamily.getEPMFamily(currentEPMDocument);

                if (family != null) {
                    // check if we are instance or generic and display the generic first
                    genericDoc = family.getGeneric();
                    // Identities are compared rather than object references; a mismatch means the
                    // context is an instance, so its generic is shown first under label key "7".
                    if (!currentEPMDocument.getIdentity().equals(genericDoc.getIdentity())) {
                    	instance = true;
                    	if(isPdmLinkTable)
                    		p.println("<DIV nowrap class=\"propTitle\">&nbsp;");
                    	else
                    		p.println("<B>");
                    	p.println(new WTMessage(RESOURCE, "7", null).getLocalizedMessage(locale) + ":");
                    	if(isPdmLinkTable)
                    		p.println("</DIV>");
                    	else
                    		p.println("</B>");

                    	genericVec = new Vector();
                    	genericVec.addElement(genericDoc);
                    	// The steps run in a fixed order: the model is set first, then
                    	// createDefaultColumnsFromModel derives the columns from it, and only then
                    	// are the stream set and init and show called.
                    	irTab = newWTHtmlTable(isPdmLinkTable);
                    	RowDataTableModel rdtm = new RowDataTableModel();
                    	rdtm.setRowDataObjects(genericVec);
                    	rdtm.setTableColumns(attributeVec_org);
                    	rdtm.setLocale(locale);
                    	irTab.setLocale(locale);
                    	irTab.setTableModel(rdtm);
                    	irTab.setTableColumnModel(new DefaultHTMLTableColumnModel());
                    	irTab.createDefaultColumnsFromModel();
                    	irTab.setOutputStream(stream);
                    	irTab.init(null, null, null, null, null);
                    	// show reads the form data from the shared state, so an unset state fails
                    	// here.
                    	irTab.show(getState().getFormData());
                 	}

                    // display the instances
                    instancesVector = new Vector(family.getInstances());

					// remove current epmdocument if is already displayed on Generic
					if(instance){
						// Only the first match is removed, so the current instance appears once,
						// in the generic section's context; for example, instances A, B and C with
						// current B leave A and C.
						for(int u = 0; u < instancesVector.size(); u++){
							Object instance_u = instancesVector.elementAt(u);
							if((instance_u instanceof EPMDocument) && 
								((EPMDocument)instance_u).getIdentity().equals(currentEPMDocument.getIdentity())){
								instancesVector.removeElementAt(u);
								break;
							}
						}
						// Label key "8" heads the instances table when the context is an instance,
						// and key "9" heads it when the context is the generic.
						if(isPdmLinkTable)
	                    	p.println("<DIV nowrap class=\"propTitle\">&nbsp;");
						else {
							p.println("<BR>");
    	                   	p.println("<B>");
						}
        	                p.println(new WTMessage(RESOURCE, "8", null).getLocalizedMessage(locale) + ":");
						if(isPdmLinkTable)
		                    p.println("</DIV>");
						else
        	                p.println("</B>");
					}else{
                    	if(isPdmLinkTable)
                    		p.println("<DIV nowrap class=\"propTitle\">&nbsp;");
                    	else
                    		p.println("<B>");
        	            p.println(new WTMessage(RESOURCE, "9", null).getLocalizedMessage(locale) + ":");
						if(isPdmLinkTable)
		                    p.println("</DIV>");
						else
        	                p.println("</B>");
					}

                    // The instance table uses otherSideAttributesVec, which is empty, not null,
                    // when no attributes were given.
                    irTab = newWTHtmlTable(isPdmLinkTable);
                    RowDataTableModel rdtm = new RowDataTableModel();
                    rdtm.setRowDataObjects(instancesVector);
                    rdtm.setTableColumns(otherSideAttributesVec);
                    rdtm.setLocale(locale);
                    irTab.setLocale(locale);
                    irTab.setTableModel(rdtm);
                    irTab.setTableColumnModel(new DefaultHTMLTableColumnModel());
                    irTab.createDefaultColumnsFromModel();
                    irTab.setOutputStream(stream);
                    irTab.init(null, null, null, null, null);
                    irTab.show(getState().getFormData());
                    p.flush();
                 
				}else if(isPdmLinkTable){
					// printEmptyRow turns the header off, so the PDMLink layout gets an empty
					// table body without column titles.
					printEmptyRow(locale,stream,otherSideAttributesVec);
					p.flush();
			   }
			} catch (WTException e) {
               logger.debug("Error getting the Instance Type");
               e.printStackTrace();
               // Besides the debug log and the stack trace, the exception is recorded in the
               // state's response exceptions when that Vector exists, and it is not rethrown.
               Vector responseExceptions = getResponseExceptions();
               if (responseExceptions != null) {
                   responseExceptions.addElement(e);
               }
            }
        }

        logger.debug("Exit EPMProcessorService.getGenericOrInstance ");
    }

    public HTTPState getState()
    {
        return theState;
    }

    /**
    * @serial theState   must set when the unmarshalling is done since
    *                    this class implements Externalizable.
    */
    public void setState(HTTPState theState)
    {
        this.theState = theState;
        return;
    }

    public String getContextAction() {
        String ret = "";
        // When no state is set, the NullPointerException is turned into null; the matching setter
        // has no such guard and throws instead.
        try{
        	ret= getState().getContextAction();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;
    }

    public void setContextAction(String contextAction) {
        getState().setContextAction(contextAction);
    }

    public Object getContextObj() {
    	Object ret =null;
        try{
        	// The render methods depend on this null return: a missing state then counts as a
        	// non-EPM context and produces no output.
        	ret= getState().getContextObj();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;
    }

    public void setContextObj(Object contextObject) {
        getState().setContextObj(contextObject);
    }

    public String getContextClassName() {
        String ret = "";
        try{
        	ret= getState().getContextClassName();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;
    }

    public void setContextClassName(String contextClassName) {
        getState().setContextClassName(contextClassName);
    }

    public Properties getContextProperties() {
    	Properties ret=null;
    	try{
    			ret= getState().getContextProperties();
        }catch(NullPointerException e){
       		return null;
        }
        return ret;

    }

    public void setContextProperties(Properties contextProperties) {
        getState().setContextProperties(contextProperties);
    }

    public Vector getResponseExceptions() {
        Vector ret=null;
        try{
        	ret = getState().getResponseExceptions();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;
    }

    public void setResponseExceptions(Vector responseExceptions) {
        getState().setResponseExceptions(responseExceptions);
    }

    public Vector getResponseFooters() {
        Vector ret= null;
        try{
        	ret = getState().getResponseFooters();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;
    }

    public void setResponseFooters(Vector responseFooters) {
        getState().setResponseFooters(responseFooters);
    }

    public Vector getResponseHeaders() {
        Vector ret= null;
        try{
        	ret = getState().getResponseHeaders();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;
    }

    public void setResponseHeaders(Vector responseHeaders) {
        getState().setResponseHeaders(responseHeaders);
    }

    public Vector getResponseMessages() {
        Vector ret= null;
        try{
        	ret = getState().getResponseMessages();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;
    }

    public void setResponseMessages(Vector responseMessages) {
        getState().setResponseMessages(responseMessages);
    }

    public String getResponseString() {
        String ret="";
        try{
        	ret = getState().getResponseString();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;
    }

    public void setResponseString(String responseString) {
        getState().setResponseString(responseString);
    }

    public int getStatus() {
        int ret=0;
        try{
        	// When no state is set, this getter returns 0, whereas the object getters return null.
        	ret =  getState().getStatus();
        }catch(NullPointerException e){
        	return 0;
        }
        return ret;
    }

    public void setStatus(int status) {
        getState().setStatus(status);
    }

    public Properties getFormData() {
    	Properties ret=null;
    	try{
    			ret= getState().getFormData();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;

    }

    public void setFormData( Properties formData ) {
        getState().setFormData(formData);
    }

    public Properties getQueryData() {
    	Properties ret= null;
    	try{
    			ret = getState().getQueryData();
        }catch(NullPointerException e){
        	return null;
        }
        return ret;
    }

    public  void setQueryData( Properties queryData ) {
        getState().setQueryData(queryData);
    }

    public void addToResponseExceptions(Exception exception) {

    }
    public void addToResponseMessages(LocalizableMessage message) {

    }
    public void addToResponseHeaders(LocalizableMessage message) {

    }
    public void addToResponseFooters(LocalizableMessage message) {

    }

	private PrintWriter getPrintWriter(OutputStream stream, Locale locale) {
        // Each call returns a fresh writer; the render methods each call it themselves and flush
        // their own.
        return TemplateOutputStream.getPrintWriter(stream, locale);
    }

	/**
	 * Returns null for null. Otherwise it replaces the five markup-sensitive characters, so A<B &
	 * "C" becomes A&lt;B &amp; &quot;C&quot;.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// The initial capacity equals the input length, and each escape makes the builder grow as
		// needed.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The PDMLink variant has collapsing disabled and headers shown, while the plain WTHtmlTable
	 * keeps its defaults.
	 */
	private WTHtmlTable newWTHtmlTable(boolean isPDMLink) {
		WTHtmlTable theTable = null;
		if (isPDMLink) {
			theTable = new PDMLinkHTMLTable();
			((PDMLinkHTMLTable) theTable).setIsCollapsingEnabled(false);
			theTable.setDisplayHeader(true);
		} 
		else {
			theTable = new WTHtmlTable();
		}
		// No selection checkbox column is rendered in either variant.
		theTable.setPresentCheckBox(false);
		// The table shares this service's HTTPState, so it sees the same context and form data.
		theTable.setState(getState());
		return theTable;
	}

	private void printEmptyRow(Locale locale,OutputStream stream,Vector otherSideAttributesVec){
		// The table starts with a visible header from newWTHtmlTable, then hides it, and is given
		// zero row objects but the requested column names.
		PDMLinkHTMLTable irTab = (PDMLinkHTMLTable)newWTHtmlTable(true);
		irTab.setDisplayHeader(false);
		RowDataTableModel rdtm = new RowDataTableModel();
		rdtm.setRowDataObjects(new Vector());
		rdtm.setTableColumns(otherSideAttributesVec);
		rdtm.setLocale(locale);
		irTab.setLocale(locale);
		irTab.setTableModel(rdtm);
		irTab.setTableColumnModel(new DefaultHTMLTableColumnModel());
		irTab.createDefaultColumnsFromModel();
		irTab.setOutputStream(stream);
		irTab.init(null, null, null, null, null);
		irTab.show(getState().getFormData());
	}

	public void getDescribesTable(Properties properties, Locale locale,	OutputStream outputStream) {

        Object contextObject = getContextObj();

		PrintWriter p = getPrintWriter(outputStream, locale);
        // Only PDMLINKTABLE is read here; the four columns are fixed.
        String pdmLinkTableTemp = properties.getProperty(PDMLINKTABLE);

        boolean isPdmLinkTable = false;
        if(pdmLinkTableTemp != null) {
        	isPdmLinkTable = Boolean.parseBoolean(pdmLinkTableTemp);
        }

		// The fourth column's name is the localized text of key "12", and its cells are filled by
		// position, column index 3, not by attribute.
		Vector parsAtts = new Vector(4);
		parsAtts.addElement("name");
		parsAtts.addElement("number");
		parsAtts.addElement("versionInfo");
		parsAtts.addElement(new WTMessage(RESOURCE, "12", null).getLocalizedMessage(locale));
		// check if we are part or epm
		if (contextObject instanceof EPMDocument) {
			EPMDocument currentEPMDocument = (EPMDocument) contextObject;
			// epm so display the parts that this describes
			Vector pr = new Vector();
			try {
				// The result is index 0, an array of parts or null, and index 1, a parallel array
				// of messages or null; a null document gives null.
				Object[] returnObjectArr=getPartsForDisplay(currentEPMDocument, locale);
				
				if (returnObjectArr != null && returnObjectArr.length > 0) {
					Object[] parts = (Object[])returnObjectArr[0];
					
					if(parts !=null){
						int len = parts.length;
						for(int x=0; x<len;x++) {
							pr.addElement(parts[x]);
						}
					}
				}

				// With the plain style and no parts, nothing is written; the PDMLink style still
				// renders an empty table.
				if (!isPdmLinkTable && pr.size() == 0){ 
					p.flush();
					return;
				}

				WTHtmlTable irTab = newWTHtmlTable(isPdmLinkTable);
				RowDataTableModel rdtm = new RowDataTableModel();
				rdtm.setRowDataObjects(pr);
				rdtm.setTableColumns(parsAtts);
				rdtm.setLocale(locale);
				irTab.setTableModel(rdtm);
				irTab.setTableColumnModel(new DefaultHTMLTableColumnModel());
				irTab.createDefaultColumnsFromModel();

				if(returnObjectArr !=null){
					// Messages line up with the rows by position; for parts [P1, P2] and messages
					// [m1, m2], row 0 gets m1 and row 1 gets m2 in column 3.
					Object[] messages = (Object[])returnObjectArr[1];
					if (messages !=null)
					{
						int len = messages.length;
						for(int x=0; x<len;x++) {
							rdtm.setValueAt(messages[x], x, 3);
						}
					}
				}

			
				irTab.setLocale(locale);
				irTab.setOutputStream(outputStream);

				// This cast assumes the model just set is a TableHeaderSetter; only the first
				// three columns get headers from the enterprise resource, and the fourth keeps its
				// localized name.
				TableHeaderSetter thm = (TableHeaderSetter)irTab.getTableModel();
				thm.setHeaderFromResource("wt.enterprise.enterpriseResource", "147", "name");
				thm.setHeaderFromResource("wt.enterprise.enterpriseResource", "148", "number");
				thm.setHeaderFromResource("wt.enterprise.enterpriseResource", "33", "versionInfo");
  				irTab.init(null, null, null, null, null);
				irTab.show(getState().getFormData());
				p.flush();
				return;
			} catch (WTException e) {
				e.printStackTrace();
			}
		}
		return;

	}

	/**
	* Looks up the parts built from or described by the given EPMDocument,
	* together with a localized message for each part.
	**/
	public static Object[] getPartsForDisplay( EPMDocument epmDoc, Locale locale )
	throws  wt.util.WTException
	{
		// Otherwise the result always has two slots, and a slot stays null when it has nothing to
		// hold.
		if( epmDoc==null ) return null;
		WTPart[] colPart = null;
		String[] messages = null;
		Object[] returnObjArr = null; //Store parts and messages in the array for return.

		Vector parts = new Vector();
		Vector displayAtts = new Vector();

		returnObjArr = new Object[2];

		String resourceValue1 = new WTMessage(RESOURCE,"10",null).getLocalizedMessage(locale);
	
		String resourceValue2 = new WTMessage(RESOURCE,"11",null).getLocalizedMessage(locale);	

		// Build targets come first, each labeled with resource key "10".
		QueryResult build_target = getQueryResultForDoc(epmDoc);
		while(build_target.hasMoreElements()) {
			parts.addElement( (WTPart) build_target.nextElement());
			displayAtts.addElement( resourceValue1 );
		}
		// now check the describe links for parts
		EPMDescribeLink[] describes = getDescribesLinksForDocs(epmDoc);
		if(describes!=null){
			int numLinks = describes.length;
			WTPart aPart=null;
			for(int i=0;i<numLinks;i++){
				aPart=describes[i].getDescribes();
				if(aPart!=null){
					if(describes[i].isBuiltFlag()) {
						displayAtts.addElement( resourceValue1 );
					}
					else {
						displayAtts.addElement( resourceValue2 );
					}
					// Every part is added together with exactly one message, which keeps index i
					// of both arrays paired.
					parts.addElement(aPart);
				}
			}
		}

		// An empty list leaves slot 0 null rather than holding an empty array, and the caller
		// checks for this.
		if( parts!=null && parts.size()>0 ) {
			colPart = new WTPart[ parts.size() ];
			parts.copyInto(colPart);
			returnObjArr[0]=colPart;
		}
		if( displayAtts!=null && displayAtts.size()>0 ) {
			messages = new String[displayAtts.size()];
			displayAtts.copyInto(messages);
			returnObjArr[1]=messages;
		}
		return returnObjArr;
	}

	private static QueryResult getQueryResultForDoc(EPMDocument epmDoc) throws WTException {
		QueryResult build_target = null;
		// Earlier iterations navigate the "built" role through BuildHistory, while the latest
		// iteration navigates "buildTarget" through EPMBuildRule.
		if(!VersionControlHelper.isLatestIteration(epmDoc)){
			build_target = PersistenceHelper.manager.navigate(epmDoc, "built", BuildHistory.class);
		}else{
			build_target = PersistenceHelper.manager.navigate(epmDoc, "buildTarget",EPMBuildRule.class );
		}
		return build_target;
	}

	/**
	* getDescribesLinksForDocs retrieves Describes for EPMDocument <code>document</code>.
	* @param epmDoc the EPMDocument from which Describes are retrieved,
	* @return EPMDescribeLink[] Describes for EPM
	**/
	private static EPMDescribeLink[] getDescribesLinksForDocs(EPMDocument epmDoc) throws WTException{
		QueryResult allDescribes = StructHelper.service.navigateDescribes(epmDoc,false);
		Vector allDescribesOfCAD = new Vector();
		while(allDescribes.hasMoreElements()){
			Object descriObj = allDescribes.nextElement();
			// Only EPMDescribeLink results are kept; other link types returned by the navigation
			// are ignored.
			if(descriObj instanceof EPMDescribeLink){
				EPMDescribeLink eLink = (EPMDescribeLink)descriObj;
				eLink.getDescribes();
				allDescribesOfCAD.addElement(eLink);
			}
		}
		EPMDescribeLink[] describes = null;

		// Returns null instead of an empty array when no links are found, and getPartsForDisplay
		// checks for that before looping.
		if(allDescribesOfCAD!=null && allDescribesOfCAD.size()>0){
			describes = new EPMDescribeLink[allDescribesOfCAD.size()];
			allDescribesOfCAD.copyInto(describes);
		}

		return describes;
	}
}
