/*
 * Gathers, for one CAD document, the objects the build process links to it and writes them out as
 * a report. The report covers its model items, the parts its build histories built, other sources
 * of those parts, rules and histories, member and model item links, usage links with occurrences,
 * deleted build references and container preferences. main logs in and calls Server.printDetails
 * remotely. That method checks admin membership and hands the object to getDetails, which runs the
 * queries in dependency order and writes XML and tab-separated text. The text columns rely on
 * orderedNames lists that the get...AttributeNames methods fill just before rows print.
 */
package wt.epm.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import wt.admin.AdministrativeDomainHelper;
import wt.build.BuildHistory;
import wt.build.BuildServiceUtility;
import wt.build.BuildSource;
import wt.build.BuildableLink;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMBuildRule;
import wt.epm.delegate.EPMOperationWrapper;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemContainedIn;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.ModelItemMaster;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.EPMStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.folder.Folder;
import wt.folder.FolderHelper;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.litevalue.AbstractValueView;
import wt.iba.value.service.IBAValueHelper;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.occurrence.OccurrenceHelper;
import wt.occurrence.UsesOccurrence;
import wt.occurrence.UsesOccurrenceUserIBAs;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.part.build.DeletedBuildReference;
import wt.part.build.WTPartBuildHelper;
import wt.preference.PreferenceDefinition;
import wt.preference.PreferenceHelper;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.config.LatestConfigSpec;
import wt.vc.wip.WorkInProgressHelper;

/**
 * Holds both the report data classes and the server-side gathering code. getDetails and
 * getBuildPreferences are instance methods, so printDetails creates an instance; everything else
 * is static.
 */
public class BuildUtility 
{

	//--------------------------------------------------- DataStructure classes -------------------------------------//

	// --- belongs to master document  --- 

	@XmlRootElement
	public static class BuildDetails
	{
		/**
		 * Root element of the XML report, filled only by getDetails. idA2A2 and masterId hold the
		 * string form of the whole ObjectIdentifier, not just its numeric id. Most other id fields
		 * in the report hold the numeric id alone.
		 */
		@XmlAttribute
		String idA2A2 ="";

		@XmlAttribute
		String cadAssembly = "";

		@XmlAttribute
		String masterId ="";

		@XmlAttribute
		String branchId ="";

		@XmlAttribute
		String name ="";

		@XmlAttribute
		String number ="";

		@XmlAttribute
		String cadName = "";

		/**
		 * Left null until getDetails assigns it. toString iterates every list field with for-each,
		 * so a BuildDetails with any list still null throws NullPointerException when printed.
		 */
		@XmlElementWrapper(name="BuildPreferences")
		@XmlElement
		public List<BuildPreference> buildPreference=null;

		@XmlElement(name="BuildSources")
		public BuildSourceElement sources=null;

		@XmlElementWrapper(name="RulesForParent")
		@XmlElement(name="rule")
		public List<BuildRuleElement> rulesForParent = null;

		@XmlElementWrapper(name="HistoriesForParent")
		@XmlElement(name="history")
		public List<BuildHistoryElement> historiesForParent = null;

		@XmlElementWrapper(name="MemberLinks")
		@XmlElement
		public List<MemberLink> memberLink=null;

		@XmlElementWrapper(name="ModelItemLinks")
		@XmlElement
		public List<ModelItemLinkElement> modelItemLink = null;

		@XmlElementWrapper(name="RulesForChild")
		@XmlElement(name="rule")
		public List<BuildRuleElement> rulesForChilds = null;

		@XmlElementWrapper(name="Parts")
		@XmlElement
		public List<Part> part = null;

		@XmlElementWrapper(name="UsageLinks")
		@XmlElement(name="usageLinkForPart")
		public List<UsageLinksForPart> usageLinks = null;

		/**
		 * Prints the sections in a fixed order, each under a banner from printHeader. Each table's
		 * header line calls the matching get...AttributeNames method first, which rebuilds the
		 * attribute-name order the rows below it read. Moving a row loop before its header would
		 * print the columns of a stale or empty order.
		 */
		public String toString()
		{

			StringBuffer buffer = new StringBuffer();

			printHeader (buffer, "Printing Details of : "+cadAssembly+", Name "+name+", Number = "+number+", cadName = "+cadName);

			printHeader (buffer, "Build Service Preferences :");

			// build source preferences 
			for ( BuildPreference buildPref : buildPreference)
				println (buffer, buildPref.toString());

			printHeader (buffer, "Build Source Details :");

			// build source
			println (buffer, "'idA2A2'\t'name'\t'number'\t'version'\t'branchId'\t'masterId'\t"+sources.getAttributeNames()+sources.getMasterAttributeNames());

			// sources.toString reads orderedNames and orderedMasterNames. getAttributeNames and
			// getMasterAttributeNames fill those lists inside the header string on the previous
			// line, so that line must run first.
			println (buffer, sources.toString());

			printHeader (buffer, "Build Rules and histories for parent assembly : "+cadAssembly);

			// rules table for parent 
			println (buffer, "\t'idA2A2'\t'roleABranchId'\t'roleAName'\t'roleANumber'\t'roleAversion'\t'roleBBranchId'\t'roleBName'\t'roleBNumber'\t'roleBversion'\t'uniqueId'\t'buildType'\t'miMaster'");

			// Rows are prefixed with "R" here and "H" in the history table, so the two tables
			// printed one after the other can be told apart.
			for ( BuildRuleElement rule:  rulesForParent )
				println(buffer, "R\t"+rule.toString());

			println (buffer, "\n");

			// history table for parent 
			println (buffer, "\t'idA2A2'\t'roleAId'\t'roleAName'\t'roleANumber'\t'roleAversion'\t'roleBId'\t'roleBName'\t'roleBNumber'\t'roleBversion'\t'uniqueId'\t'buildType'\t'status'");

			for ( BuildHistoryElement history : historiesForParent )
				println(buffer, "H\t"+history.toString());

			// epm member links 

			printHeader (buffer, "EPMMemberLinks  :");

			// getMemberLinkAttributeNames, called inside this header, replaces the static
			// MemberLink.orderedNames that every MemberLink.toString in the loop below uses for
			// its attribute columns.
			println (buffer, "'child doc'\t'number'\t'refDes'\t'identifier'\t'uniqueLinkID'\t'uniqueNDId'\t'link IdA2A2'\t'child IdA2A2'\tQuantity'\tUnit'\ttransform'\t'bomLink'\t"+getMemberLinkAttributeNames(memberLink));


			for ( MemberLink element: memberLink )
				println(buffer, element.toString());


			// modelitem links

			printHeader (buffer, "ModelItemLinks  :");

			// Same pattern as the member links: building the header fills
			// ModelItemLinkElement.orderedNames before any row is printed.
			println (buffer, "'parent mi'\tchild mi'\trefDes'\titem number'\tuniqueID'\tlink IdA2A2'\tchild IdA2A2'\tQuantity'\tUnit'\ttransform'\t'bomLink'\t"+getModelItemLinkAttributeNames(modelItemLink));

			for (ModelItemLinkElement element : modelItemLink )
				println(buffer, element.toString());

			// build roles for childs 

			printHeader (buffer, "Rules for Child Documents  :");

			println (buffer, "'idA2A2'\t'roleABranchId'\t'roleAName'\t'roleANumber'\t'roleAversion'\t'roleBBranchId'\t'roleBName'\t'roleBNumber'\t'roleBversion'\t'uniqueId'\t'buildType'\t'miMaster'");

			for ( BuildRuleElement element : rulesForChilds )
				println(buffer, element.toString());

			// part 

			printHeader (buffer, "Parts :");

			// Both part name lists are built here, the iteration attribute names first and then
			// the master ones with an "(m)" suffix. Part.toString prints its values in that same
			// order.
			println (buffer, "'part idA2A2'\t'part identity'\t'part name'\t'part number'\t'master id'\t'branchid'\t'folder idA2A2'\t'folder Name'\t'WIP State'\t"
					+ getPartAttributeNames(part) +"\t"+getPartMasterAttributeNames(part));

			for ( Part element : part)
				println (buffer, element.toString());

			// usage links


			printHeader (buffer, "UsageLinks  :");

			// The header has the usage link columns, then the usage link attribute names, then the
			// occurrence columns, then the occurrence attribute names. UsageLink.toString indents
			// each occurrence line to sit under the occurrence part of this header.
			println (buffer, "'child part'\t'parentid'\t'child id'\t'childName'\t'childNumber'\t'find number'\t'line number'\t'quantity'\t'unit'\t'link idA2A2'\t'app tag'\t'uniqueID'\t'cadSynchronized'\t"
					+ getUsageLinkAttributeNames(usageLinks)+"\t'link id'\t'refDes'\t'status'\t'Quantity'\t'Unit'\t'idA2A2'\t'globalid'\t'compid'\t'occid'\t'occDataId'\t'apptag'\t'uid\t'transform'"
					+"\t"+getOccurrenceAttributeNames(usageLinks));

			for (UsageLinksForPart element : usageLinks)
				println(buffer, element.toString());

			// DBR's

			printHeader (buffer, "DeletedBuildReferences  :");

			println (buffer, "'idA2A2'\t'childPartMasterIdA2A2'\t'ChildPartName'\t'childPartNumber'\t'cadSynchronized'\t'usesOccurrenceIdentifier'\t'applicationTag'\t'buildUniqueId'");

			// Deleted build references are stored per part, so this loop walks the parts again. It
			// prints a sub-header only for parts that have references.
			for (Part element : part) {

				List<DBR> dbrs = element.deletedBuildReferences;

				// Part initialises deletedBuildReferences to an empty list, but getPartDetails may
				// replace it, so both null and empty are checked.
				if ( dbrs == null || dbrs.isEmpty() ) 
					continue;

				println(buffer, "DeletedBuildReference on assembly : "+element.identity+" parentIdA2A2 = "+element.idA2A2);

				for (DBR dbr : dbrs)
					println (buffer, dbr.toString());

				println (buffer, "\n\n");
			}


			return buffer.toString();
		}
	}



	// build source 

	public static class BuildSourceElement
	{
		/**
		 * Each source is one document or model item, with the main document first as
		 * getSourceDetails builds it.
		 */
		@XmlElement
		public List<SourceElement> buildSources = new ArrayList();

		/**
		 * Column order for the iteration attributes, rebuilt by getAttributeNames. Until that runs
		 * it is empty, and toString then prints rows with no attribute columns at all.
		 */
		ArrayList orderedNames = new ArrayList();

		ArrayList orderedMasterNames = new ArrayList();

		public String toString()
		{
			StringBuffer buffer = new StringBuffer();

			for ( SourceElement element : buildSources)
				println (buffer, element.toString(orderedNames, orderedMasterNames));


			return buffer.toString();
		}

		/**
		 * Collects the union of attribute names over all sources in a HashSet and copies it into
		 * orderedNames, replacing the earlier list. It returns the names as tab-prefixed quoted
		 * header cells. The order is whatever the HashSet yields, but the same list drives the
		 * values, so header and rows agree within one printing. For example, sources with {A} and
		 * {A,B} give two columns, A and B in set order.
		 */
		public String getAttributeNames()
		{
			HashSet names = new HashSet();

			Iterator iterator = buildSources.iterator();

			while ( iterator.hasNext() )
			{
				SourceElement element = (SourceElement)iterator.next();

				for ( Attribute attribute : element.attributes)
					names.add (attribute.name);
			}

			orderedNames = new ArrayList();
			orderedNames.addAll(names);


			// create string of ordered names for attribute 


			StringBuffer buffer = new StringBuffer();

			iterator  = orderedNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();

				buffer.append("\t");
				buffer.append("'"+name+"'");

			}
			return buffer.toString();
		}


		/**
		 * Same as getAttributeNames but over masterAttributes, with " (m)" added to each name.
		 * Model item sources have no master attributes, so only documents add names here.
		 */
		public String getMasterAttributeNames()
		{
			HashSet names = new HashSet();

			Iterator iterator = buildSources.iterator();

			while ( iterator.hasNext() )
			{
				SourceElement element = (SourceElement)iterator.next();

				for ( Attribute attribute : element.masterAttributes)
					names.add (attribute.name);
			}

			orderedMasterNames = new ArrayList();
			orderedMasterNames.addAll(names);


			// create string of ordered names for attribute 


			StringBuffer buffer = new StringBuffer();

			iterator  = orderedMasterNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();

				buffer.append("\t");
				buffer.append("'"+name+" (m)'");

			}
			return buffer.toString();
		}
	}

	public static class SourceElement
	{
		@XmlAttribute
		public	String idA2A2 ="";

		@XmlElement
		public	String name= "";

		@XmlElement
		public	String number= "";

		@XmlElement
		public	String version= "";	

		@XmlElement
		public	String branchId= "";

		@XmlElement
		public	String masterId= "";

		@XmlElementWrapper( name = "Attributes")
		@XmlElement(name="Attribute")
		public	List<Attribute> attributes = new ArrayList();

		@XmlElementWrapper( name = "MasterAttributes")
		@XmlElement(name="Attribute")
		public	List<Attribute> masterAttributes = new ArrayList();

		/**
		 * The row has six fixed cells, then one cell per ordered iteration name, then one per
		 * ordered master name. Each attribute cell carries its own leading tab.
		 */
		public String  toString( ArrayList orderedNames, ArrayList orderedMasterNames)
		{

			return ""+idA2A2+"\t"+name+"\t"+number+"\t"+version+"\t"+branchId+"\t"+masterId+"\t"+getAttributeValues(orderedNames)+getMasterAttributeValues(orderedMasterNames);
		}

		/**
		 * Maps name to value, then emits the values in the given order. A name this source lacks
		 * gives a null lookup, and StringBuffer.append writes it as "null". For example, order
		 * [A,B] with only B=5 gives "\tnull\t5".
		 */
		public String getAttributeValues(ArrayList orderedNames)
		{
			StringBuffer buffer = new StringBuffer();

			HashMap map = new HashMap();

			Iterator iterator = attributes.iterator();
			while (iterator.hasNext() )
			{
				Attribute attribute = (Attribute)iterator.next();

				// If an attribute name occurs twice (for example a value listed more than once),
				// the later put wins and only that value is printed.
				map.put (attribute.name, attribute.value);
			}

			// create string in the order of the names 

			iterator  = orderedNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();
				String value =(String)map.get(name);

				buffer.append("\t");
				buffer.append(value);

			}
			return buffer.toString();
		}

		public String getMasterAttributeValues(ArrayList orderedMasterNames)
		{
			StringBuffer buffer = new StringBuffer();

			HashMap map = new HashMap();

			Iterator iterator = masterAttributes.iterator();
			while (iterator.hasNext() )
			{
				Attribute attribute = (Attribute)iterator.next();

				map.put (attribute.name, attribute.value);
			}

			// create string in the order of the names 

			iterator  = orderedMasterNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();
				String value =(String)map.get(name);

				buffer.append("\t");
				buffer.append(value);

			}
			return buffer.toString();
		}
	}



	// build service preferences

	public static class BuildPreference
	{
		/**
		 * Set by getBuildPreferences to the container name, or to the fixed label "org ..." for
		 * the preferences read without a container.
		 */
		@XmlElement
		public String container =null;

		/**
		 * Null until getBuildPreferences sets it; toString iterates it, so it must be set before
		 * printing.
		 */
		@XmlElement
		public List<Preference> preference=null;

		public String toString()
		{

			StringBuffer buffer = new StringBuffer();

			println (buffer, "Preference for container : "+container);

			for ( Preference pref : preference )
				println (buffer, pref.toString());

			return buffer.toString();
		}
	}

	@XmlRootElement
	public static class Preference
	{
		@XmlElement
		public String key= "";

		@XmlElement
		public String value= "";

		/**
		 * JAXB needs a no-argument constructor to create instances.
		 */
		public Preference(){}

		public Preference (String key, String value)
		{
			this.key = key;

			this.value = value;
		}


		public String toString ()
		{
			return ""+key+" = "+value;
		}
	}

	// build rule  

	@XmlRootElement
	public static class BuildRuleElement
	{
		/**
		 * One build rule. The role A fields describe the source document and the role B fields
		 * describe the part.
		 */
		@XmlAttribute
		public	String idA2A2 ="";

		@XmlElement
		public	String roleAId ="";

		@XmlElement
		public	String roleAname= "";

		@XmlElement
		public	String roleAnumber= "";

		@XmlElement
		public	String roleAversion= "";	

		@XmlElement
		public	String roleBId ="";

		@XmlElement
		public	String roleBname= "";

		@XmlElement
		public	String roleBnumber= "";

		@XmlElement
		public	String roleBversion= "";

		@XmlElement
		public	String uniqueId= "";

		@XmlElement
		public	String buildType= "";

		/**
		 * Empty when the rule has no model item master, otherwise the master's numeric id.
		 */
		@XmlElement
		public	String miMasterId= "";

		/**
		 * The column order matches the rule header lines printed by BuildDetails.toString.
		 */
		public String toString ()

		{
			return ""+idA2A2+"\t"+roleAId+"\t"+roleAname+"\t"+roleAnumber+"\t"+roleAversion+
					"\t"+roleBId+"\t"+roleBname+"\t"+roleBnumber+"\t"+roleBversion+
					"\t"+uniqueId+"\t"+buildType+"\t"+miMasterId;
		}
	}

	// build history 


	@XmlRootElement
	public static class BuildHistoryElement
	{
		@XmlAttribute
		public	String idA2A2 ="";

		@XmlElement
		public	String roleAId ="";

		@XmlElement
		public	String roleAname= "";

		@XmlElement
		public	String roleAnumber= "";

		@XmlElement
		public	String roleAversion= "";	

		@XmlElement
		public	String roleBId ="";

		@XmlElement
		public	String roleBname= "";

		@XmlElement
		public	String roleBnumber= "";

		@XmlElement
		public	String roleBversion= "";

		/**
		 * Filled from history.getBuildRuleID(), which ties the history back to a rule's uniqueId.
		 */
		@XmlElement
		public	String buildRuleId= "";

		@XmlElement
		public	String buildType= "";

		@XmlElement
		public	String status= "";

		public String toString ()
		{
			return ""+idA2A2+"\t"+roleAId+"\t"+roleAname+"\t"+roleAnumber+"\t"+roleAversion+
					"\t"+roleBId+"\t"+roleBname+"\t"+roleBnumber+"\t"+roleBversion+
					"\t"+buildRuleId+"\t"+buildType+"\t"+status;
		}

	}


	// epm member link  

	public static String getMemberLinkAttributeNames( List<MemberLink> links)
	{
		// Builds the member link header cells from the union of attribute names over the given
		// links. It resets the static MemberLink.orderedNames that every MemberLink.toString
		// reads. Because that list is static, printing two reports at once in one JVM would let
		// one overwrite the other's column order.
		HashSet names = new HashSet();

		Iterator iterator = links.iterator();

		while ( iterator.hasNext() )
		{
			MemberLink link = (MemberLink)iterator.next();

			for ( Attribute attribute : link.attributes)
				names.add (attribute.name);
		}

		MemberLink.orderedNames = new ArrayList();
		MemberLink.orderedNames.addAll(names);


		// create string of ordered names for attribute 


		StringBuffer buffer = new StringBuffer();

		iterator  = MemberLink.orderedNames.iterator();
		while ( iterator.hasNext() ) 
		{
			String name = (String)iterator.next();

			buffer.append("\t");
			buffer.append("'"+name+"'");

		}
		return buffer.toString();
	}


	@XmlRootElement
	public static class MemberLink
	{
		@XmlAttribute
		public	String idA2A2 ="";

		/**
		 * True when the link is among the links getBuildableMemberLinks returned.
		 */
		@XmlElement
		public	boolean  bomLink = false;


		@XmlElement
		public	String childName= "";

		@XmlElement
		public	String number= "";

		@XmlElement
		public	String refDes= "";	

		@XmlElement
		public	String identifier= "";	

		@XmlElement
		public	String uniqueLinkID= "";

		@XmlElement
		public	String uniqueNDID= "";

		@XmlElement
		public	String childMasterId= "";

		@XmlElement
		public	String quantity= "";

		@XmlElement
		public	String unit= "";

		@XmlElement
		public	String transform= "";

		@XmlElementWrapper( name = "Attributes")
		@XmlElement(name="Attribute")
		public	List<Attribute> attributes = new ArrayList();

		/**
		 * Shared by all MemberLink instances and replaced by getMemberLinkAttributeNames.
		 * getAttributeValues emits one cell per entry, so a link's cells follow this list and not
		 * its own attributes.
		 */
		static ArrayList orderedNames = new ArrayList();

		public String toString()
		{
			return ""+childName+"\t"+number+"\t"+refDes+"\t"+identifier+"\t"+uniqueLinkID+"\t"
					+uniqueNDID+"\t"+idA2A2+"\t"+childMasterId+"\t"+quantity+"\t"+unit+"\t"+
					transform+"\t"+bomLink+"\t"+getAttributeValues();
		}

		/**
		 * Same lookup as SourceElement.getAttributeValues: one tab-prefixed cell per ordered name,
		 * with "null" for names this link lacks and the last value kept for repeated names.
		 */
		public String getAttributeValues()
		{
			StringBuffer buffer = new StringBuffer();

			HashMap map = new HashMap();

			Iterator iterator = attributes.iterator();
			while (iterator.hasNext() )
			{
				Attribute attribute = (Attribute)iterator.next();

				map.put (attribute.name, attribute.value);
			}

			// create string in the order of the names 

			iterator  = orderedNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();
				String value =(String)map.get(name);

				buffer.append("\t");
				buffer.append(value);

			}
			return buffer.toString();
		}
	}


	/**
	 * A single name/value pair used by every element type. getAttributesOn... fills the name from
	 * the attribute definition and the value from its localized display string.
	 */
	@XmlRootElement
	public static class Attribute
	{

		@XmlAttribute
		public String name = "";

		@XmlElement
		public String value = "";

		/**
		 * JAXB needs a no-argument constructor to create instances.
		 */
		public Attribute(){}

		public Attribute (String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String toString()
		{
			return ""+name+" = "+value;
		}


	}   


	// modelItemlinks 

	public static String getModelItemLinkAttributeNames( List<ModelItemLinkElement> links)
	{
		// Same as getMemberLinkAttributeNames, but resets the static
		// ModelItemLinkElement.orderedNames.
		HashSet names = new HashSet();

		Iterator iterator = links.iterator();

		while ( iterator.hasNext() )
		{
			ModelItemLinkElement link = (ModelItemLinkElement)iterator.next();

			for ( Attribute attribute : link.attributes)
				names.add (attribute.name);
		}

		ModelItemLinkElement.orderedNames = new ArrayList();
		ModelItemLinkElement.orderedNames.addAll(names);


		// create string of ordered names for attribute 


		StringBuffer buffer = new StringBuffer();

		iterator  = ModelItemLinkElement.orderedNames.iterator();
		while ( iterator.hasNext() ) 
		{
			String name = (String)iterator.next();

			buffer.append("\t");
			buffer.append("'"+name+"'");

		}
		return buffer.toString();
	}


	@XmlRootElement
	public static class ModelItemLinkElement
	{
		@XmlAttribute
		public	String idA2A2 ="";

		@XmlElement
		public	String parentName= "";

		@XmlElement
		public	String childName= "";

		@XmlElement
		public	String refDes= "";	

		@XmlElement
		public	String itemNumber= "";	

		@XmlElement
		public	String uniqueId= "";

		@XmlElement
		public	String childMasterId= "";

		@XmlElement
		public	String quantity= "";

		@XmlElement
		public	String unit= "";

		@XmlElement
		public	String transform= "";

		/**
		 * True when the link is among the links getBuildableModelItemLinks returned for this set.
		 */
		@XmlElement
		public	boolean bomLink= false;

		@XmlElementWrapper( name = "Attributes")
		@XmlElement(name="Attribute")
		public	List<Attribute> attributes = new ArrayList();

		/**
		 * Shared column order for model item link attributes, replaced by
		 * getModelItemLinkAttributeNames.
		 */
		static ArrayList orderedNames = new ArrayList();

		public String	toString ()
		{
			return "" +parentName+"\t"+childName+"\t"+refDes+"\t"+itemNumber+"\t"+uniqueId+"\t"+
					idA2A2+"\t"+childMasterId+"\t"+quantity+"\t"+unit+"\t"+transform+"\t"+bomLink+"\t"+
					getAttributeValues();
		}

		public String getAttributeValues()
		{
			StringBuffer buffer = new StringBuffer();

			HashMap map = new HashMap();

			Iterator iterator = attributes.iterator();
			while (iterator.hasNext() )
			{
				Attribute attribute = (Attribute)iterator.next();

				map.put (attribute.name, attribute.value);
			}

			// create string in the order of the names 

			iterator  = orderedNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();
				String value =(String)map.get(name);

				buffer.append("\t");
				buffer.append(value);

			}
			return buffer.toString();
		}
	}




	// -------- belongs to part from part master document  --- 


	// part 

	public static String getPartAttributeNames( List<Part> parts)
	{
		// Unions the iteration attribute names of all parts into the static Part.orderedNames and
		// returns the matching header cells.
		HashSet names = new HashSet();

		Iterator iterator = parts.iterator();

		while ( iterator.hasNext() )
		{
			Part part = (Part)iterator.next();

			for ( Attribute attribute :  part.attributes)
				names.add (attribute.name);
		}

		Part.orderedNames = new ArrayList();
		Part.orderedNames.addAll(names);

		StringBuffer buffer = new StringBuffer();

		iterator  = Part.orderedNames.iterator();
		while ( iterator.hasNext() ) 
		{
			String name = (String)iterator.next();

			buffer.append("\t");
			buffer.append("'"+name+"'");

		}
		return buffer.toString();
	}

	/**
	 * Same as getPartAttributeNames but over the master attributes, with the " (m)" suffix. It
	 * resets Part.orderedmasterAttributeNames.
	 */
	public static String getPartMasterAttributeNames( List<Part> parts)
	{
		HashSet names = new HashSet();

		Iterator iterator = parts.iterator();

		while ( iterator.hasNext() )
		{
			Part part = (Part)iterator.next();

			for ( Attribute attribute :  part.masterAttributes)
				names.add (attribute.name);
		}

		Part.orderedmasterAttributeNames = new ArrayList();
		Part.orderedmasterAttributeNames.addAll(names);

		StringBuffer buffer = new StringBuffer();

		iterator  = Part.orderedmasterAttributeNames.iterator();
		while ( iterator.hasNext() ) 
		{
			String name = (String)iterator.next();

			buffer.append("\t");
			buffer.append("'"+name+" (m)'");

		}
		return buffer.toString();
	}

	@XmlRootElement
	public static class Part
	{
		@XmlAttribute
		public	String idA2A2 ="";

		@XmlElement
		public	String identity= "";

		@XmlElement
		public	String name= "";

		@XmlElement
		public	String number= "";

		@XmlElement
		public	String masterId= "";

		@XmlElement
		public	String branchId= "";

		@XmlElement
		public	String folderId= "";

		@XmlElement
		public	String folderName= "";

		/**
		 * The work-in-progress state of the part as text.
		 */
		@XmlElement
		public	String state= "";

		@XmlElementWrapper(name="Attributes")
		@XmlElement (name="Attribute")
		public	List<Attribute> attributes = new ArrayList();

		@XmlElementWrapper(name="MasterAttributes")
		@XmlElement(name="Attribute")
		public	List<Attribute> masterAttributes = new ArrayList();

		/**
		 * Starts empty. getPartDetails replaces it only when the part has deleted build
		 * references.
		 */
		@XmlElementWrapper(name="DeletedBuildReferences")
		@XmlElement(name="DBR")
		public	List<DBR> deletedBuildReferences = new ArrayList();

		/**
		 * Column order for part iteration attributes, shared by all Part instances.
		 */
		static ArrayList orderedNames = new ArrayList();

		static ArrayList orderedmasterAttributeNames = new ArrayList();

		/**
		 * Each attribute cell already starts with a tab, so the extra "\t" between the two groups
		 * leaves one empty cell between iteration and master attribute values.
		 */
		public String toString()
		{
			return ""+idA2A2+"\t"+identity+"\t"+name+"\t"+number+"\t"+masterId+"\t"+branchId+"\t"
					+folderId+"\t"+folderName+"\t"+state+"\t"+getAttributeValues()+"\t"+getMasterAttributeValues();
		}

		public String getAttributeValues()
		{
			StringBuffer buffer = new StringBuffer();

			HashMap map = new HashMap();

			Iterator iterator = attributes.iterator();
			while (iterator.hasNext() )
			{
				Attribute attribute = (Attribute)iterator.next();

				map.put (attribute.name, attribute.value);
			}

			// create string in the order of the names 

			iterator  = Part.orderedNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();
				String value =(String)map.get(name);

				buffer.append("\t");
				buffer.append(value);

			}
			return buffer.toString();
		}

		public String getMasterAttributeValues()
		{
			StringBuffer buffer = new StringBuffer();

			HashMap map = new HashMap();

			Iterator iterator = masterAttributes.iterator();
			while (iterator.hasNext() )
			{
				Attribute attribute = (Attribute)iterator.next();

				map.put (attribute.name, attribute.value);
			}

			// create string in the order of the names 

			iterator  = Part.orderedmasterAttributeNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();
				String value =(String)map.get(name);

				buffer.append("\t");
				buffer.append(value);

			}
			return buffer.toString();
		}
	}


	// usage links

	@XmlRootElement
	public static class UsageLinksForPart
	{

		/**
		 * JAXB needs a no-argument constructor to create instances.
		 */
		public UsageLinksForPart(){}

		/**
		 * idA2A2 is the parent part's numeric id and parent its display identity, as passed by
		 * getUsageLinksData.
		 */
		public UsageLinksForPart(String idA2A2, String parent){
			this.idA2A2 = idA2A2;
			this.parent = parent;
		}

		@XmlAttribute
		public	String idA2A2 ="";

		@XmlAttribute
		public	String parent ="";

		@XmlElement
		public	List<UsageLink> usageLink = new ArrayList();

		/**
		 * Writes a line naming the parent assembly, then one row per usage link. Two trailing
		 * newlines separate this parent's block from the next one.
		 */
		public String toString()
		{

			StringBuffer buffer = new StringBuffer();

			println (buffer, "links for part assembly : "+parent+" id ("+idA2A2+")");

			for ( UsageLink element : usageLink )
				println (buffer, element.toString());

			return buffer.toString()+"\n\n";		
		}

	}


	public static String getUsageLinkAttributeNames( List<UsageLinksForPart> usageLinksList)
	{
		// Unions attribute names over every usage link of every parent, then resets the static
		// UsageLink.orderedNames.
		HashSet names = new HashSet();

		for ( UsageLinksForPart usageLinks : usageLinksList)
		{
			Iterator iterator = usageLinks.usageLink.iterator();

			while ( iterator.hasNext() )
			{
				UsageLink link = (UsageLink)iterator.next();

				for ( Attribute attribute : link.attributes)
					names.add (attribute.name);
			}
		}

		UsageLink.orderedNames = new ArrayList();
		UsageLink.orderedNames.addAll(names);

		StringBuffer buffer = new StringBuffer();

		Iterator iterator  = UsageLink.orderedNames.iterator();
		while ( iterator.hasNext() ) 
		{
			String name = (String)iterator.next();

			buffer.append("\t");
			buffer.append("'"+name+"'");

		}
		return buffer.toString();
	}


	public static String getOccurrenceAttributeNames( List<UsageLinksForPart> usageLinksList)
	{
		// Walks three levels (parents, their links, each link's occurrences) so one occurrence
		// column order covers the whole report. It resets the static Occurrence.orderedNames.
		HashSet names = new HashSet();

		for ( UsageLinksForPart usageLinks : usageLinksList)
		{
			Iterator iterator = usageLinks.usageLink.iterator();

			while ( iterator.hasNext() )
			{
				UsageLink link = (UsageLink)iterator.next();

				Iterator iterator2 = link.occurrences.iterator();

				while ( iterator2.hasNext() )
				{
					Occurrence occurrence = (Occurrence)iterator2.next();

					for ( Attribute attribute : occurrence.attributes)
						names.add (attribute.name);
				}
			}
		}

		// Replaced on each call, so it must be rebuilt before any UsageLink.toString prints
		// occurrences.
		Occurrence.orderedNames = new ArrayList();
		Occurrence.orderedNames.addAll(names);

		StringBuffer buffer = new StringBuffer();

		Iterator iterator  = Occurrence.orderedNames.iterator();
		while ( iterator.hasNext() ) 
		{
			String name = (String)iterator.next();

			buffer.append("\t");
			buffer.append("'"+name+"'");

		}
		return buffer.toString();
	}


	@XmlRootElement
	public static class UsageLink
	{
		@XmlAttribute
		public	String idA2A2 ="";

		@XmlElement
		public	String parentId ="";

		@XmlElement
		public	String child= "";

		@XmlElement
		public	String childIdA2A2 = "";

		@XmlElement
		public	String findNumber= "";

		@XmlElement
		public	String lineNumber= "";	

		@XmlElement
		public	String quantity= "";	

		@XmlElement
		public	String unit= "";


		@XmlElement
		public	String applicationTag= "";

		@XmlElement
		public	String buildUniqueId= "";

		@XmlElement
		public	String cadSynchronized= "";

		@XmlElement
		public	String childName= "";

		@XmlElement
		public	String childNumber= "";

		@XmlElementWrapper(name="Attributes")
		@XmlElement(name="Attribute")
		public	List<Attribute> attributes = new ArrayList();

		@XmlElementWrapper(name="Occurrences")
		@XmlElement(name="occurrence")
		public	List<Occurrence> occurrences = new ArrayList();

		/**
		 * Read both for the link's own attribute cells and for how far UsageLink.toString indents
		 * each occurrence line.
		 */
		static ArrayList orderedNames = new ArrayList(); 	

		/**
		 * Prints the link's row, then each occurrence on its own line, shifted right to sit under
		 * the occurrence columns of the header.
		 */
		public String toString()
		{
			StringBuffer buffer = new StringBuffer(""+child+"\t"+parentId+"\t"+childIdA2A2+"\t"+childName+"\t"+childNumber+"\t"+findNumber+"\t"+lineNumber+"\t"+quantity+"\t"+unit+"\t"+idA2A2+"\t"+applicationTag+"\t"
					+buildUniqueId+"\t"+cadSynchronized+"\t"+ getAttributeValues());

			for (Occurrence occurrence : occurrences)
			{
				// Fourteen tabs, plus one tab per usage link attribute name below, place the first
				// occurrence cell at column 14+n. The header's 'link id' sits at that column. For
				// example, with n=2 link attributes the occurrence's linkId lands in column 16.
				buffer.append("\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t");

				for (int k=0; k<orderedNames.size(); k++)
					buffer.append("\t");

				buffer = buffer.append(occurrence.toString());
			}

			return buffer.toString();
		}

		public String getAttributeValues()
		{
			StringBuffer buffer = new StringBuffer();

			HashMap map = new HashMap();

			Iterator iterator = attributes.iterator();
			while (iterator.hasNext() )
			{
				Attribute attribute = (Attribute)iterator.next();

				map.put (attribute.name, attribute.value);
			}

			// create string in the order of the names 

			iterator  = orderedNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();
				String value =(String)map.get(name);

				buffer.append("\t");
				buffer.append(value);

			}
			return buffer.toString();
		}
	}

	@XmlRootElement
	public static class Occurrence
	{
		@XmlAttribute
		public	String idA2A2 ="";

		@XmlElement
		public	String linkId= "";

		@XmlElement
		public	String occName= "";	

		@XmlElement
		public	String buildStatus= "";	

		@XmlElement
		public	String quantity= "";	

		@XmlElement
		public	String unit= "";	

		@XmlElement
		public	String globalId= "";	

		@XmlElement
		public	String componentId= "";	

		@XmlElement
		public	String occurrenceIdentifier= "";	

		@XmlElement
		public	String occurrenceDataIdentifier= "";	

		@XmlElement
		public	String applicationTag= "";	

		@XmlElement
		public	String buildUniqueId= "";	

		@XmlElement
		public	String transform= "";	

		@XmlElementWrapper(name="Attributes")
		@XmlElement(name="Attribute")
		public	List<Attribute> attributes = new ArrayList();

		static ArrayList orderedNames = new ArrayList(); 

		/**
		 * JAXB needs a no-argument constructor to create instances.
		 */
		public Occurrence(){};

		/**
		 * Used by getOccurrencesOnLink, which turns each value into a string before passing it in.
		 * attributes is set separately afterwards.
		 */
		public Occurrence(String idA2A2, String linkId, String occName, String buildStatus, String quantity, String unit, String globalId,
				String componentId, String occurrenceIdentifier, String occurrenceDataIdentifier, String applicationTag,
				String buildUniqueId, String transform)
		{
			this.idA2A2 = idA2A2;
			this.linkId = linkId;
			this.occName = occName;
			this.buildStatus = buildStatus;
			this.quantity  =quantity;
			this.unit = unit;
			this.globalId = globalId;
			this.componentId = componentId;
			this.occurrenceIdentifier = occurrenceIdentifier;
			this.occurrenceDataIdentifier =occurrenceDataIdentifier;
			this.applicationTag= applicationTag;
			this.buildUniqueId = buildUniqueId;
			this.transform = transform;
		}

		/**
		 * linkId comes first so that, once the line is indented, it lines up with the 'link id'
		 * header cell.
		 */
		public String toString()
		{
			return ""+linkId+"\t"+occName+"\t"+buildStatus+"\t"+quantity+"\t"+unit+"\t"+
					idA2A2+"\t"+globalId+"\t"+componentId+"\t"+occurrenceIdentifier+"\t"+occurrenceDataIdentifier+"\t"+
					applicationTag+"\t"+buildUniqueId+"\t"+transform+"\t"+getAttributeValues();
		} 

		public String getAttributeValues()
		{
			StringBuffer buffer = new StringBuffer();

			HashMap map = new HashMap();

			Iterator iterator = attributes.iterator();
			while (iterator.hasNext() )
			{
				Attribute attribute = (Attribute)iterator.next();

				map.put (attribute.name, attribute.value);
			}

			// create string in the order of the names 

			iterator  = orderedNames.iterator();
			while ( iterator.hasNext() ) 
			{
				String name = (String)iterator.next();
				String value =(String)map.get(name);

				buffer.append("\t");
				buffer.append(value);

			}
			return buffer.toString();
		}
	}


	/**
	 * One deleted build reference of a part. usesOccurrenceIdentifier, applicationTag and
	 * buildUniqueId are copied from the reference itself, and the two source fields stay empty
	 * when it has no source identification.
	 */
	@XmlRootElement
	public static class DBR
	{
		@XmlAttribute
		public	String idA2A2 ="";

		@XmlElement
		public	String childPartMasterIdA2A2 ="";

		@XmlElement
		public	String childPartName ="";

		@XmlElement
		public	String childPartNumber ="";

		@XmlElement
		public	String cadSynchronized ="";

		@XmlElement
		public	String usesOccurrenceIdentifier ="";

		@XmlElement
		public	String applicationTag ="";

		@XmlElement
		public	String buildUniqueId ="";

		public String toString()
		{
			return ""+idA2A2+"\t"+childPartMasterIdA2A2+"\t"+childPartName+"\t"+childPartNumber+"\t"+
					cadSynchronized+"\t"+usesOccurrenceIdentifier+"\t"+applicationTag+"\t"+buildUniqueId;
		}
	}



	//---------------------------------------------------- END OF DataStructure classes -------------------------------------//


	static String SERVER_CLASS = BuildUtility.class.getName() + "$Server";

	/**
	 * Client name passed to every PreferenceHelper.getValue call.
	 */
	private static final String PREFERENCE_CLIENT = "WINDCHILL";

	/**
	 * Preference paths read once per part container by getBuildPreferences. The three
	 * buildAttributesToPart paths differ only in their trailing segment.
	 */
	private static final String BUILD_ATTRIBUTES_TO_PART = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToPart";

	private static final String BUILD_ATTRIBUTES_TO_PART_CC = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToPart/2";

	private static final String BUILD_ATTRIBUTES_TO_PART_CI = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToPart/6";

	private static final String BUILD_ATTRIBUTES_TO_OCCURRENCE = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToOccurrence";

	private static final String BUILD_ATTRIBUTES_TO_LINK = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToLink";

	/**
	 * Read once per container of a part master rather than of a part iteration.
	 */
	private static final String BUILD_ATTRIBUTES_TO_MASTER = "/wt/epm/build/DefaultType/wt.epm.build.buildAttributesToMaster";

	/**
	 * Read with no container argument, so they land in the "org ..." entry.
	 */
	private static final String FIND_NUMBER_ATTR_PREF = "build.find.number.attribute";

	private static final String LINE_NUMBER_ATTR_PREF = "build.line.number.attribute";

	private static final String ALLOW_MULTIPLE_REP_ASSOCIATIONS = "allow.multiple.rep.associations";

	private static final String BUILD_IMAGES = "build.images";

	/**
	 * Appends the line followed by a newline.
	 */
	private static void println( StringBuffer buffer, String line) 
	{
		buffer.append(line);
		buffer.append("\n");
	}

	/**
	 * Surrounds the header with blank lines and two dotted rules.
	 */
	private static void printHeader( StringBuffer buffer, String header)
	{
		println(buffer, "" );
		println(buffer, "..............................................................................");
		println(buffer, header );
		println(buffer, "..............................................................................");
		println(buffer, "" );
	}

	// -------------------------------- Server Code ---------------------------------------------    

	public static class Server implements RemoteAccess {

		final boolean SERVER = RemoteMethodServer.ServerFlag;

		/**
		 * Entry point that main reaches through RemoteMethodServer.invoke using the "$Server"
		 * class name, so the work runs in the server. It resolves the reference string (for
		 * example "wt.epm.EPMDocument:12345") with ReferenceFactory and hands the object to
		 * getDetails.
		 */
		public static void printDetails(String idA2A2, String fileName) {

			try 
			{

				// Stops with a console message unless the session principal is a member of the
				// admin group (see isAdministrator).
				if ( !BuildUtility.isAdministrator() )
				{
					System.out.println( "BuildUtility should be executed as Site administrator");
					return;
				}

				ReferenceFactory factory = new ReferenceFactory();

				WTReference reference = factory.getReference(idA2A2);

				Persistable persistable = reference.getObject();

				BuildUtility buildUtility = new BuildUtility();

				buildUtility.getDetails( persistable, fileName);

			} catch (WTException e) {

				// A WTException here only prints its stack trace, and no files are written.
				e.printStackTrace();
			}

		}
	}

	//------------------------------------- Utility methods -----------------------------------//


	private static WTCollection  getRulesAndHistories(EPMDocument  doc, WTKeyedMap modelItemsMap, WTCollection childDocIterationsSet, WTKeyedMap childMasterModelItemsMap ) throws WTException

	{
		// Returns one set holding both the build rules and the build histories. getRulesForParent
		// and getHistoriesForParent later split it by type with subCollection.
		WTHashSet roles = new WTHashSet ();

		WTSet source = new WTHashSet();

		source.add(doc);
		source.addAll(childDocIterationsSet.subCollection(EPMDocument.class, true));
		// Rules are read before the model items are added to source, so rules cover only the main
		// document and the related EPMDocuments.
		roles.addAll(getBuildRule(source));

		// histories are collected for the documents plus their model items
		WTCollection modelItems = (WTCollection)modelItemsMap.get(doc);

		if (modelItems != null)
		{
			// The main document's model items may be absent from the map. In that case only the
			// documents count for histories.
			source.addAll(modelItems);
		}

		Collection values = childMasterModelItemsMap.values();

		Iterator iterator = values.iterator();

		while (iterator.hasNext())
		{

			WTCollection items = (WTCollection)iterator.next();

			// Adds the model items of every related document so their histories are included too.
			source.addAll(items);
		}

		roles.addAll(getBuildHistory(source));

		return roles;
	}

	private static WTCollection getRelatedDocs(EPMDocument doc, WTKeyedMap modelItemsMap, WTCollection docIterationsSet) throws WTException 

	{
		// Finds the other sources of the given parts. It reads the parts' build histories and
		// keeps each builtBy object unless it is the main document or one of its model items. The
		// result may hold EPMDocuments and ModelItems, which getSourceDetails tells apart.
		WTCollection coll = new WTHashSet();
		WTCollection childMasters = new WTHashSet();

		if (modelItemsMap.containsKey(doc))

		{
			// Without this the empty set stays, and only the main document itself is excluded.
			childMasters = (WTCollection)modelItemsMap.get(doc);
		}

		WTCollection histories = getBuildHistory(docIterationsSet);

		Iterator iterator = histories.persistableIterator();

		while (iterator.hasNext())
		{
			BuildSource source = ((EPMBuildHistory)iterator.next()).getBuiltBy();

			if ((PersistenceHelper.isEquivalent(source, doc)) || (childMasters.contains(source)))

				continue;

			else

				coll.add(source);

		}

		return coll;
	}

	private static void sortLinks(ArrayList parentLinks) throws WTException 

	{
		// Sorts in place, and only when there is more than one link. EPMMemberLinks sort by
		// ascending identifier and ModelItemLinks by uniqueId string order, with null keys last.
		// For example, identifiers 3, null, 1 sort to 1, 3, null.
		if (parentLinks.size() > 1) 
		{
			Collections.sort(parentLinks, new Comparator() 
			{

				@Override
				public int compare(Object obj1, Object obj2)

				{
					if ((obj1 instanceof EPMMemberLink) && (obj2 instanceof EPMMemberLink)) 
					{
						EPMMemberLink EPMMemberLink1 = (EPMMemberLink) obj1;
						EPMMemberLink EPMMemberLink2 = (EPMMemberLink) obj2;

						Integer EPMMemberLink1linkId = EPMMemberLink1.getIdentifier();

						Integer EPMMemberLink2linkId = EPMMemberLink2.getIdentifier();

						if ((EPMMemberLink1linkId != null) && (EPMMemberLink2linkId != null)) 

						{
							// Subtraction gives the ascending order. For example, 7 and 2 give 5,
							// so 2 sorts first.
							return EPMMemberLink1linkId.intValue() - EPMMemberLink2linkId.intValue();
						}

						else if ((EPMMemberLink1linkId != null) && (EPMMemberLink2linkId == null)) 

						{
							return -1;
						} 

						else if ((EPMMemberLink1linkId == null) && (EPMMemberLink2linkId != null)) 
						{
							return 1;
						}
					}


					else if ((obj1 instanceof ModelItemLink) && (obj2 instanceof ModelItemLink)) 
					{
						ModelItemLink ModelItemLink1 = (ModelItemLink) obj1;
						ModelItemLink ModelItemLink2 = (ModelItemLink) obj2;

						String ModelItemLink1linkId = ModelItemLink1.getUniqueId();

						String ModelItemLink2linkId = ModelItemLink2.getUniqueId();

						if ((ModelItemLink1linkId != null) && (ModelItemLink2linkId != null)) 

						{
							return ModelItemLink1linkId.compareTo(ModelItemLink2linkId);
						} 

						else if ((ModelItemLink1linkId != null) && (ModelItemLink2linkId == null)) 

						{
							return -1;
						} 

						else if ((ModelItemLink1linkId == null) && (ModelItemLink2linkId != null)) 
						{
							return 1;
						}

					}

					// Reached when both keys are null or the two objects are not the same link
					// type; those pairs keep their relative order, since Collections.sort is
					// stable.
					return 0;
				}

			});
		}
	}

	private static WTKeyedMap getModelItems(WTCollection docIterationsSet) throws WTException
	{

		// Navigates ModelItemContainedIn from each EPMDocument in the set to the objects on the
		// "item" role. It returns a map from document to the collection of its model items.
		// Documents with no items may have no entry, which is why callers check for null.
		WTKeyedMap modelItemHnS =  (WTKeyedMap)EPMSrvStructureHelper.service.expand(docIterationsSet.subCollection(EPMDocument.class, true),ModelItemContainedIn.class,"item",null,new NavigateCollectors.OtherSideObjects(new WTKeyedHashMap(),false));

		return modelItemHnS;
	}


	private static WTCollection getModelItemLinks(WTCollection itemMastersSet) throws WTException

	{

		WTSet qr = new WTHashSet();

		// A null set means the document had no model items, and the result is then an empty set.
		if (itemMastersSet != null)

		{
			// Navigates ModelItemLink on the "childMaster" role and merges every per-key
			// collection of links into one set.
			WTKeyedHashMap pLinks =  (WTKeyedHashMap)EPMSrvStructureHelper.service.expand(itemMastersSet,ModelItemLink.class,"childMaster",null,new NavigateCollectors.LinksObjects(new WTKeyedHashMap(),false));

			Collection pValues = pLinks.values();

			Iterator titerator = pValues.iterator();

			while (titerator.hasNext())

			{
				WTCollection coll = (WTCollection)titerator.next();

				if (coll != null)

				{
					qr.addAll(coll);

				}

			}
		}

		return qr;

	}

	private static WTCollection getMemberLinks(EPMDocument doc) throws WTException
	{
		WTSet links = new WTHashSet();

		if (doc != null)
		{

			// Access enforcement is turned off so the query sees every link. The previous setting
			// is restored in finally even when the query throws.
			boolean access = false;

			access = SessionServerHelper.manager.setAccessEnforced(false);

			try
			{

				QuerySpec qry = new QuerySpec(EPMMemberLink.class);

				// Suppressed and substitute member links are left out.
				qry.appendWhere(new SearchCondition(EPMMemberLink.class,"suppressed","FALSE"),0);

				qry.appendAnd();

				qry.appendWhere(new SearchCondition(EPMMemberLink.class,"substitute","FALSE"),0);

				QueryResult resultQr = new QueryResult();

				resultQr.getObjectVectorIfc().getVector().add(doc);

				// Starts from the document and follows EPMMemberLink with the latest configuration
				// spec. The result is narrowed with EPMQueryHelper before its objects are copied
				// into the set.
				resultQr = EPMStructureHelper.service.navigateMasterToIteration(resultQr,EPMMemberLink.class,qry,false,new LatestConfigSpec());

				resultQr= EPMQueryHelper.extractObjects(resultQr,0);

				links.addAll(resultQr.getObjectVectorIfc().getVector());


			}

			finally

			{
				SessionServerHelper.manager.setAccessEnforced(access);
			}

		}

		return links;

	}

	private static WTCollection getParts(EPMDocument doc, WTKeyedMap hnS) throws WTException
	{
		WTCollection coll = null;

		WTHashSet roles = new WTHashSet();

		WTCollection parts = new WTHashSet();

		// Seeds the history lookup with the document, every key of the model item map and all
		// model items. Because none of these are WTParts, getBuildHistory follows the "built" role
		// for all of them.
		roles.add(doc);
		roles.addAll(hnS.wtKeySet());

		Collection colc = hnS.values();
		Iterator iterator = colc.iterator();

		while (iterator.hasNext())

		{
			roles.addAll((WTCollection)iterator.next());
		}

		coll = getBuildHistory(roles);

		Iterator iterator1 = coll.persistableIterator();

		while (iterator1.hasNext())

		{
			Persistable persistableObj = (Persistable)iterator1.next();

			if (persistableObj instanceof EPMBuildHistory)

			{
				// Each history's built object is cast to WTPart. The set collapses parts built by
				// both the document and its model items into one entry.
				parts.add((WTPart)((EPMBuildHistory)persistableObj).getBuilt());
			}
		}

		return parts;
	}

	private static WTCollection getUsageLinks(WTCollection partsSet) throws WTException
	{
		// Follows BuildableLink from the parts on the "thePersistable" role. getUsageLinksData
		// later treats each result as a WTPartUsageLink.
		return BuildServiceUtility.expand(partsSet, BuildableLink.class, "thePersistable", null, false, false);
	}

	private static WTCollection getBuildableMemberLinks(WTCollection linksSet) throws WTException

	{
		// Passes the member links to EPMOperationWrapper.getBOMItems. getMemberLinks marks a link
		// bomLink only when it is in this result.
		return (WTCollection)new EPMOperationWrapper().getBOMItems(linksSet);
	}

	private static WTCollection getBuildableModelItemLinks(WTCollection mLinksSet) throws WTException

	{
		return (WTCollection)new EPMOperationWrapper().getBOMItems(mLinksSet);
	}

	private static String getTransformString(Matrix4d matrix3DLocation) {

		// Stays empty for a null matrix. Otherwise it lists all 16 entries row by row, m00 to m33,
		// comma-separated in brackets. The identity matrix gives
		// "[1.0,0.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,0.0,1.0]".
		String trans ="";

		if (matrix3DLocation != null)
		{
			trans = trans+"[";
			trans = trans+matrix3DLocation.m00+",";

			trans = trans+matrix3DLocation.m01+",";

			trans = trans+matrix3DLocation.m02+",";

			trans = trans+matrix3DLocation.m03+",";

			trans = trans+matrix3DLocation.m10+",";

			trans = trans+matrix3DLocation.m11+",";

			trans = trans+matrix3DLocation.m12+",";

			trans = trans+matrix3DLocation.m13+",";

			trans = trans+matrix3DLocation.m20+",";

			trans = trans+matrix3DLocation.m21+",";

			trans = trans+matrix3DLocation.m22+",";

			trans = trans+matrix3DLocation.m23+",";

			trans = trans+matrix3DLocation.m30+",";

			trans = trans+matrix3DLocation.m31+",";

			trans = trans+matrix3DLocation.m32+",";

			trans = trans+matrix3DLocation.m33;

			trans = trans+"]";
		}
		return trans;
	}

	private static WTSet getBuildHistory(WTCollection objs) throws WTException
	{
		WTSet coll = new WTHashSet();

		// Splits the input into parts and everything else, because the two groups are navigated
		// along different roles. Both results land in one set.
		WTCollection parts = objs.subCollection(WTPart.class, true);

		WTSet otheroTypes = new WTHashSet();

		otheroTypes.addAll(objs);
		otheroTypes.removeAll(parts);

		// From parts it follows the "builtBy" role.
		if (!parts.isEmpty())
		{

			QueryResult qry = new QueryResult();

			qry.getObjectVectorIfc().getVector().addAll(parts);

			qry = EPMSrvStructureHelper.service.expand(qry, BuildHistory.class, "builtBy", null, false);

			if (qry != null)
			{

				while (qry.hasMoreElements())

				{
					coll.add((EPMBuildHistory)qry.nextElement());
				}

			}

		}

		// From documents, model items and other non-parts it follows the "built" role.
		if (!otheroTypes.isEmpty()) 

		{

			QueryResult qry = new QueryResult();

			qry.getObjectVectorIfc().getVector().addAll(otheroTypes);

			qry = EPMSrvStructureHelper.service.expand(qry, BuildHistory.class, "built", null, false);

			if (qry != null)

			{

				while (qry.hasMoreElements())
					coll.add((EPMBuildHistory)qry.nextElement());

			}

		}

		return coll;
	}


	private static WTSet getBuildRule(WTCollection objs) throws WTException 

	{
		WTSet buildRules = new WTHashSet();

		// Documents and parts go into separate sets because each is expanded along its own rule
		// role.
		WTHashSet docSet = new WTHashSet(1, 2);

		WTHashSet partSet = new WTHashSet(1, 2);

		docSet.addAll(objs.subCollection(EPMDocument.class, true));
		partSet.addAll(objs.subCollection(WTPart.class, true));	

		docSet.deflate();
		partSet.deflate();

		if (!docSet.isEmpty())
		{

			// From documents, build rules are found on the "buildTarget" role.
			buildRules.addAll((WTSet)BuildServiceUtility.expand(docSet,EPMBuildRule.class,"buildTarget",null,true,true));
		}

		if (!partSet.isEmpty())
		{
			// From parts, build rules are found on the "buildSource" role.
			buildRules.addAll((WTSet)BuildServiceUtility.expand(partSet,EPMBuildRule.class,"buildSource",null,true,true));
		}

		return buildRules;
	}


	private static WTKeyedMap getUsageLinks2Occurrence(WTCollection links) throws WTException
	{
		WTKeyedMap hnS  = new WTKeyedHashMap();

		QuerySpec spcs =  new QuerySpec(UsesOccurrence.class);

		// Fetches every UsesOccurrence whose link id is among the given links' ids in one query,
		// instead of one query per link.
		spcs.appendWhere(new SearchCondition(UsesOccurrence.class,"linkReference.key.id",links.toArray(new long[links.size()])),0);

		QueryResult qry = PersistenceHelper.manager.find(spcs);

		WTHashSet occurrences = null;

		while (qry.hasMoreElements())
		{
			PartUsesOccurrence puO = (PartUsesOccurrence)qry.nextElement();

			WTPartUsageLink link = (WTPartUsageLink)puO.getLink();

			// Groups occurrences by their usage link, creating the set on a link's first
			// occurrence. Links with no occurrence get no entry, which getOccurrencesOnLink treats
			// as an empty list.
			if ((occurrences = (WTHashSet)hnS.get(link)) ==null)

			{
				occurrences = new WTHashSet();

				hnS.put(link, occurrences);
			}

			occurrences.add(puO);

		}

		return hnS;
	}


	private List<BuildPreference> getBuildPreferences(WTCollection parts) throws WTException

	{

		// Builds three groups of entries. There is one entry per distinct part container with
		// seven build preferences, and one entry per distinct part-master container with the
		// master preference. A last entry labelled "org ..." holds the find number and line number
		// preferences.
		List<BuildPreference> prefList = new ArrayList();

		WTCollection containerSet = new WTHashSet();

		WTCollection containerSet1 = new WTHashSet();

		Iterator pitr = parts.persistableIterator();


		while (pitr.hasNext())
		{

			WTPart part = (WTPart)pitr.next();

			WTContainerRef ref = part.getContainerReference();

			// A part's master can sit in a different container from the part, so master containers
			// are collected separately.
			WTContainerRef masterRef = ((WTContained)part.getMaster()).getContainerReference();

			containerSet.add(ref);

			containerSet1.add(masterRef);
		}

		pitr = containerSet.iterator();

		while ( pitr.hasNext() )

		{

			WTContainerRef ref = (WTContainerRef)pitr.next();

			BuildPreference buildPref = new BuildPreference();

			List<Preference> prefBList = new ArrayList ();


			PreferenceDefinition preferenceDefinition = PreferenceHelper.service.getPreferenceDefinition(BUILD_ATTRIBUTES_TO_PART);

			String preferenceValue_IBA = (String)PreferenceHelper.service.getValue(ref, BUILD_ATTRIBUTES_TO_PART, PREFERENCE_CLIENT, null);

			prefBList.add ( new Preference(preferenceDefinition.getName(), preferenceValue_IBA));


			preferenceDefinition = PreferenceHelper.service.getPreferenceDefinition(BUILD_ATTRIBUTES_TO_PART_CC);

			preferenceValue_IBA = (String)PreferenceHelper.service.getValue(ref, BUILD_ATTRIBUTES_TO_PART_CC, PREFERENCE_CLIENT, null);

			prefBList.add ( new Preference(preferenceDefinition.getName(), preferenceValue_IBA));


			preferenceDefinition = PreferenceHelper.service.getPreferenceDefinition(BUILD_ATTRIBUTES_TO_PART_CI);

			preferenceValue_IBA = (String)PreferenceHelper.service.getValue(ref, BUILD_ATTRIBUTES_TO_PART_CI, PREFERENCE_CLIENT, null);

			prefBList.add ( new Preference(preferenceDefinition.getName(), preferenceValue_IBA));


			preferenceDefinition = PreferenceHelper.service.getPreferenceDefinition(BUILD_ATTRIBUTES_TO_OCCURRENCE);

			preferenceValue_IBA = (String)PreferenceHelper.service.getValue(ref, BUILD_ATTRIBUTES_TO_OCCURRENCE, PREFERENCE_CLIENT, null);

			prefBList.add ( new Preference(preferenceDefinition.getName(), preferenceValue_IBA));


			preferenceDefinition = PreferenceHelper.service.getPreferenceDefinition(BUILD_ATTRIBUTES_TO_LINK);

			preferenceValue_IBA = (String)PreferenceHelper.service.getValue(ref, BUILD_ATTRIBUTES_TO_LINK, PREFERENCE_CLIENT, null);

			prefBList.add (  new Preference(preferenceDefinition.getName(), preferenceValue_IBA));


			preferenceDefinition = PreferenceHelper.service.getPreferenceDefinition(ALLOW_MULTIPLE_REP_ASSOCIATIONS);

			// This value and the build.images value are turned into text with toString rather than
			// cast to String.
			preferenceValue_IBA = PreferenceHelper.service.getValue(ref, ALLOW_MULTIPLE_REP_ASSOCIATIONS, PREFERENCE_CLIENT, null).toString();

			prefBList.add ( new Preference(preferenceDefinition.getName(), preferenceValue_IBA));


			preferenceDefinition = PreferenceHelper.service.getPreferenceDefinition(BUILD_IMAGES);

			preferenceValue_IBA = (PreferenceHelper.service.getValue(ref, BUILD_IMAGES, PREFERENCE_CLIENT, null)).toString();

			prefBList.add ( new Preference(preferenceDefinition.getName(), preferenceValue_IBA));

			buildPref.container = ref.getName();

			buildPref.preference = prefBList;

			prefList.add(buildPref);

		}

		// Master containers make a separate pass, so a container holding both parts and masters
		// appears twice, once in each group.
		pitr = containerSet1.iterator();

		while ( pitr.hasNext() )

		{

			WTContainerRef ref = (WTContainerRef)pitr.next();

			PreferenceDefinition preferenceDefinition = PreferenceHelper.service.getPreferenceDefinition(BUILD_ATTRIBUTES_TO_MASTER);

			String preferenceValue_IBA = (String)PreferenceHelper.service.getValue(ref, BUILD_ATTRIBUTES_TO_MASTER, PREFERENCE_CLIENT, null);

			BuildPreference buildPref = new BuildPreference();

			List<Preference> prefBList = new ArrayList ();

			buildPref.container = ref.getName();

			buildPref.preference = prefBList;

			// The entry is added before its list is filled. This works because the entry holds the
			// same list object.
			prefList.add(buildPref);

			prefBList.add (new Preference(preferenceDefinition.getName(), preferenceValue_IBA));
		}

		BuildPreference buildPref = new BuildPreference();

		List<Preference> prefBList = new ArrayList ();

		buildPref.container = "org ...";

		buildPref.preference = prefBList;

		prefList.add(buildPref);


		PreferenceDefinition pd = PreferenceHelper.service.getPreferenceDefinition(FIND_NUMBER_ATTR_PREF);

		// These two values are read without a container.
		String pv = (String) PreferenceHelper.service.getValue(FIND_NUMBER_ATTR_PREF, PREFERENCE_CLIENT);

		prefBList.add ( new Preference(pd.getName(), pv));

		pd = PreferenceHelper.service.getPreferenceDefinition(LINE_NUMBER_ATTR_PREF);

		pv = (String) PreferenceHelper.service.getValue(LINE_NUMBER_ATTR_PREF, PREFERENCE_CLIENT);

		prefBList.add ( new Preference(pd.getName(), pv));

		return prefList;
	}




	private static List<BuildRuleElement> getRulesForParent(WTCollection roles) throws WTException 

	{

		List<BuildRuleElement> ruleList = new ArrayList();

		// Takes only the EPMBuildRule entries from the combined set and sorts them by the branch
		// identifier of role A, ascending.
		ArrayList sortedRulesforParent = new ArrayList();
		sortedRulesforParent.addAll(roles.subCollection(EPMBuildRule.class, true).persistableCollection());
		Collections.sort(sortedRulesforParent,new Comparator() 
		{
			@Override
			public int compare(Object obj1, Object obj2) {

				int result =0;

				if ((obj1 instanceof EPMBuildRule) && (obj2 instanceof EPMBuildRule)) 
				{
					EPMBuildRule rule1 = (EPMBuildRule) obj1;
					EPMBuildRule rule2 = (EPMBuildRule) obj2;

					try {
						Long roleABranchId1 = VersionControlHelper.getBranchIdentifier((Iterated) rule1.getRoleAObject());
						Long roleABranchId2 = VersionControlHelper.getBranchIdentifier((Iterated) rule2.getRoleAObject());

						if (roleABranchId1  > roleABranchId2)
							result  = 1;
						else if ( roleABranchId2 <= roleABranchId1)
							result =  0;
						else if (roleABranchId1<roleABranchId2)
							result = -1;

					} catch (WTException e) {

						// If a branch lookup fails, the comparator returns 1 instead of throwing.
						return 1;
					}

				}

				return result;

			}
		});

		ArrayList rulesList = sortedRulesforParent;

		Iterator rulesIterator = rulesList.iterator();


		
		while (rulesIterator.hasNext())

		{
			EPMBuildRule rule = (EPMBuildRule)rulesIterator.next();

			// Role A is cast to EPMDocument and role B to WTPart, so every parent rule must link a
			// document to a part.
			EPMDocument roleA = (EPMDocument) rule.getRoleAObject();

			WTPart roleB = (WTPart) rule.getRoleBObject();


			BuildRuleElement ruleElement = new BuildRuleElement();

			ruleElement.idA2A2 = ""+ PersistenceHelper.getObjectIdentifier(rule).getId();
			ruleElement.roleAId = ""+rule.getRoleAObjectId();
			ruleElement.roleAname = roleA.getName();
			ruleElement.roleAnumber = roleA.getNumber();
			ruleElement.roleAversion = VersionControlHelper.getVersionIdentifier(roleA).getValue();

			ruleElement.roleBId = ""+rule.getRoleBObjectId();
			ruleElement.roleBname = roleB.getName();
			ruleElement.roleBnumber = roleB.getNumber();
			ruleElement.roleBversion = VersionControlHelper.getVersionIdentifier(roleB).getValue();

			ruleElement.uniqueId = ""+rule.getUniqueID();
			ruleElement.buildType = ""+rule.getBuildType();
			ruleElement.miMasterId= rule.getModelItemMaster() == null ? "":""+ PersistenceHelper.getObjectIdentifier(rule.getModelItemMaster()).getId();

			ruleList.add(ruleElement);

		}

		return ruleList;

	}





	private static List<BuildHistoryElement> getHistoriesForParent(WTCollection roles) throws WTException

	{
		List<BuildHistoryElement> historyList = new ArrayList();

		ArrayList sortedHistoriesForParent = new ArrayList();
		// Takes only the EPMBuildHistory entries and sorts them by the persisted id of the role A
		// object, ascending.
		sortedHistoriesForParent.addAll(roles.subCollection(EPMBuildHistory.class, true).persistableCollection());
		Collections.sort(sortedHistoriesForParent,new Comparator() 
		{
			@Override
			public int compare(Object obj1, Object obj2) {

				if ((obj1 instanceof EPMBuildHistory) && (obj2 instanceof EPMBuildHistory)) 
				{
					EPMBuildHistory history1 = (EPMBuildHistory) obj1;
					EPMBuildHistory history2 = (EPMBuildHistory) obj2;


					Long roleABranchId1 = PersistenceHelper.getObjectIdentifier(history1.getRoleAObject()).getId();
					Long roleABranchId2 = PersistenceHelper.getObjectIdentifier(history2.getRoleAObject()).getId();

					if (roleABranchId1  > roleABranchId2)
						return 1;
					else if ( roleABranchId2 > roleABranchId1)
						return -1;
					else 
						return 0;
				}

				return 0;

			}
		});

		ArrayList histories = sortedHistoriesForParent;


		Iterator historiesIterator = histories.iterator();

		while (historiesIterator.hasNext()) {
			EPMBuildHistory history = (EPMBuildHistory)historiesIterator.next();

			BuildSource roleA = history.getBuiltBy();

			WTPart roleB = (WTPart) history.getBuilt();

			BuildHistoryElement element = new BuildHistoryElement();

			element.idA2A2 = ""+ PersistenceHelper.getObjectIdentifier(history).getId();
			element.roleAId = ""+history.getRoleAObjectId();
			// Role A may be a document or a model item. A model item has no number or version
			// here, so those cells stay empty.
			if(roleA instanceof EPMDocument)
			{
				EPMDocument roleADoc = (EPMDocument) roleA;
				element.roleAname = roleADoc.getName();
				element.roleAnumber = roleADoc.getNumber();
				element.roleAversion = VersionControlHelper.getVersionIdentifier(roleADoc).getValue();

			}
			else
				if(roleA instanceof ModelItem)
				{
					ModelItem mitem =(ModelItem) roleA;
					element.roleAname = mitem.getName();
					element.roleAnumber="";
					element.roleAversion="";
				}

			element.roleBId = ""+history.getRoleBObjectId();
			element.roleBname = roleB.getName();
			element.roleBnumber = roleB.getNumber();
			element.roleBversion = VersionControlHelper.getVersionIdentifier(roleB).getValue();

			// The history's build rule id, type and status are kept as text.
			element.buildRuleId = ""+history.getBuildRuleID();
			element.buildType = ""+history.getBuildType();
			element.status = ""+history.getStatus();

			historyList.add(element);

		}

		return historyList;
	}




	private static List<BuildRuleElement> getRulesForChilds(WTCollection roles) throws WTException

	{

		List<BuildRuleElement> ruleList = new ArrayList();

		WTHashSet references = new WTHashSet();

		// Every entry must be an EPMMemberLink. getDetails passes the member link set.
		Iterator memberlinksIterator = roles.persistableIterator();

		while (memberlinksIterator.hasNext())

		{
			references.add(((EPMMemberLink)memberlinksIterator.next()).getUses());
		}

		if (!references.isEmpty())
		{
			// Gets every version of each child document master used by the links, so rules of
			// every child version are listed, not only the latest.
			QueryResult referencedResult = VersionControlHelper.service.allVersionsOf(references,false);

			while(referencedResult.hasMoreElements())

			{
				EPMDocument roleB = (EPMDocument)referencedResult.nextElement() ;	

				// Rules are looked up for one child version at a time so each rule can be labelled
				// with that version's name, number and version.
				WTCollection links = getBuildRule(new WTHashSet(Arrays.asList(new EPMDocument[] { roleB })));

				Iterator it = links.persistableIterator();

				while(it.hasNext())

				{
					EPMBuildRule rule = (EPMBuildRule)it.next();

					BuildRuleElement ruleElement = new BuildRuleElement();

					// Role B of a child rule is the built part. The role A cells describe the
					// child document version and the role B cells the part.
					WTPart roleA = (WTPart) rule.getRoleBObject();

					ruleElement.idA2A2 = ""+ PersistenceHelper.getObjectIdentifier(rule).getId();
					ruleElement.roleAId = ""+rule.getRoleAObjectId();
					ruleElement.roleAname = roleB.getName();
					ruleElement.roleAnumber = roleB.getNumber();
					ruleElement.roleAversion = VersionControlHelper.getVersionIdentifier(roleB).getValue();

					ruleElement.roleBId = ""+rule.getRoleBObjectId();
					ruleElement.roleBname = roleA.getName();
					ruleElement.roleBnumber = roleA.getNumber();
					ruleElement.roleBversion = VersionControlHelper.getVersionIdentifier(roleA).getValue();

					ruleElement.uniqueId = ""+rule.getUniqueID();
					ruleElement.buildType = ""+rule.getBuildType();
					ruleElement.miMasterId= rule.getModelItemMaster() == null ? "":""+ PersistenceHelper.getObjectIdentifier(rule.getModelItemMaster()).getId();

					ruleList.add(ruleElement);

				}

			}

		}

		return ruleList;

	}


	private static List<MemberLink> getMemberLinks(WTCollection roles, WTCollection buildableMemberLinkSet) throws WTException 

	{
		// Groups the links by the document master each one uses, that is the child, so each
		// child's links print together.
		WTKeyedHashMap parentMasterToMemberLinkMap = new WTKeyedHashMap();

		Iterator pitr = roles.persistableIterator();

		while ( pitr.hasNext() )
		{        

			EPMMemberLink link = (EPMMemberLink)pitr.next();

			EPMDocumentMaster docMaster = (EPMDocumentMaster) link.getUses();

			ArrayList parentLinks =  (ArrayList)parentMasterToMemberLinkMap.get(docMaster);

			if ( parentLinks == null )
			{
				parentLinks = new ArrayList();
				parentMasterToMemberLinkMap.put(docMaster, parentLinks );
			}

			parentLinks.add(link);
		}

		List<MemberLink> memberLinkList = new ArrayList<>();

		Iterator docMasterIterator = parentMasterToMemberLinkMap.wtKeySet().persistableIterator();

		while (docMasterIterator.hasNext())
		{
			EPMDocumentMaster docMaster = (EPMDocumentMaster)docMasterIterator.next();


			ArrayList parentLinks =  ( ArrayList)parentMasterToMemberLinkMap.get(docMaster);
			// Sorts each child's links by identifier before printing (see sortLinks).
			sortLinks(parentLinks);

			Iterator memberLinkIterator = parentLinks.iterator();

			while (memberLinkIterator.hasNext())
			{

				EPMMemberLink link = (EPMMemberLink)memberLinkIterator.next();

				MemberLink memberLink = new MemberLink();


				memberLink.idA2A2 = ""+ PersistenceHelper.getObjectIdentifier(link).getId();

				// Marks the links that getBuildableMemberLinks returned.
				memberLink.bomLink = buildableMemberLinkSet.contains(link);


				memberLink.childName = docMaster.getName();

				memberLink.number = docMaster.getNumber();

				memberLink.refDes = link.getName();

				memberLink.identifier = ""+link.getIdentifier();

				memberLink.uniqueLinkID = ""+link.getUniqueLinkID();

				memberLink.uniqueNDID = ""+link.getUniqueNDId();

				memberLink.childMasterId = ""+PersistenceHelper.getObjectIdentifier(link.getUses()).getId();

				memberLink.quantity = ""+link.getQuantity().getAmount();

				memberLink.unit = ""+link.getQuantity().getUnit();

				// An empty string when the link has no transform. Otherwise the transform becomes
				// a Matrix4d and is printed by getTransformString.
				memberLink.transform = ""+ (link.getTransform() != null ?getTransformString(link.getTransform().toMatrix4d()):"");

				memberLink.attributes = getAttributesOnMemberLink(link);

				memberLinkList.add(memberLink);

			}

		}

		return memberLinkList;

	}

	private static List<ModelItemLinkElement> getModelItemLinks(WTCollection itemLinks, WTCollection buildableItemLinkSet) throws WTException

	{

		// Groups model item links by child master so links to the same child print together, each
		// group ordered by sortLinks.
		WTKeyedHashMap childMastersHnS = new WTKeyedHashMap();

		Iterator iterator = itemLinks.persistableIterator();


		while (iterator.hasNext())
		{
			ModelItemLink link = (ModelItemLink)iterator.next();

			ModelItemMaster master = link.getChildMaster();

			ArrayList links;

			if ((links =  (ArrayList)childMastersHnS.get(master)) == null)
			{
				links = new ArrayList();

				childMastersHnS.put(master, links);

			}

			links.add(link);

		}


		iterator = childMastersHnS.wtKeySet().persistableIterator();


		List<ModelItemLinkElement> itemLinkList = new ArrayList();

		while (iterator.hasNext())
		{
			ModelItemMaster master = (ModelItemMaster)iterator.next();

			ArrayList links = (ArrayList)childMastersHnS.get(master);

			sortLinks(links);


			Iterator linksIterator = links.iterator();

			while (linksIterator.hasNext())
			{
				ModelItemLink link = (ModelItemLink)linksIterator.next();


				ModelItem parent = link.getParent();

				ModelItemLinkElement itemLink = new ModelItemLinkElement();

				itemLink.idA2A2 =""+ PersistenceHelper.getObjectIdentifier(link).getId() ;

				itemLink.parentName = parent.getName();

				// The child has no name field, so its display identity is used.
				itemLink.childName = ""+IdentityFactory.getDisplayIdentity(master);

				itemLink.refDes = link.getReferenceDesignator();

				itemLink.itemNumber = ""+link.getItemNumber();

				itemLink.uniqueId = link.getUniqueId();

				itemLink.childMasterId = ""+PersistenceHelper.getObjectIdentifier(link.getChildMaster()).getId();

				itemLink.quantity = ""+link.getQuantity().getAmount();

				itemLink.unit = ""+link.getQuantity().getUnit();

				itemLink.transform = ""+ (link.getOrientation() != null ?getTransformString(link.getOrientation().toMatrix4d()):"");

				// Marks the links that getBuildableModelItemLinks returned.
				itemLink.bomLink = buildableItemLinkSet.contains(link);

				itemLink.attributes = getAttributesOnModelItemLink(link);

				itemLinkList.add(itemLink);

			}

		}

		return itemLinkList;

	}


	private static List<Attribute> getAttributesOnDocument(EPMDocument doc) throws WTException
	{


		List<Attribute> list = new ArrayList();

		try 
		{
			// The attribute container is refreshed first, so getAttributeContainer returns loaded
			// values rather than an empty container.
			IBAValueHelper.service.refreshAttributeContainer(new WTHashSet(Arrays.asList(doc)));

			DefaultAttributeContainer cont = (DefaultAttributeContainer)doc.getAttributeContainer();

			AbstractValueView[] abs = cont.getAttributeValues();


			// One Attribute per value view. A multi-valued attribute gives several entries with
			// the same name.
			for(int i=0; i<=abs.length-1;i++)  
			{
				AbstractValueView absValueView = abs[i];

				String name = absValueView.getDefinition().getName();

				String value = absValueView.getLocalizedDisplayString();

				list.add(new Attribute(name, value));
			}

		} 
		catch (RemoteException e) 
		{

			// RemoteException is wrapped in WTException so callers handle one exception type.
			throw new WTException(e);
		}

		return list;

	}


	private static List<Attribute> getAttributesOnModelItem(ModelItem modeItem) throws WTException
	{

		List<Attribute> list = new ArrayList();
		try 
		{

			// A one-element set is used because refreshAttributeContainer takes a collection. The
			// loop then reads the object back from that set.
			WTHashSet mItems = new WTHashSet();

			mItems.add(modeItem);
			IBAValueHelper.service.refreshAttributeContainer(mItems);

			Iterator iterator = mItems.persistableIterator();

			while (iterator.hasNext())
			{

				ModelItem item = (ModelItem)iterator.next();

				DefaultAttributeContainer container = (DefaultAttributeContainer)item.getAttributeContainer();


				AbstractValueView[] abstractValueViews = container.getAttributeValues();

				for(int i=0; i<=abstractValueViews.length-1;i++)  						{
					AbstractValueView valView = abstractValueViews[i];

					String name = valView.getDefinition().getName();

					String value = valView.getLocalizedDisplayString();

					list.add(new Attribute(name, value));
				}

			}

		} catch (RemoteException e) {

			throw new WTException(e);
		}

		return list;

	}

	private static List<Attribute> getAttributesOnDocumentMaster(EPMDocument doc) throws WTException

	{

		List<Attribute> list = new ArrayList();


		// Reads attributes from the document's master rather than from the iteration.
		EPMDocumentMaster master = (EPMDocumentMaster)doc.getMaster();

		try {


			IBAValueHelper.service.refreshAttributeContainer(new WTHashSet(Arrays.asList(master)));

			DefaultAttributeContainer cont = (DefaultAttributeContainer)master.getAttributeContainer();

			AbstractValueView[] abs = cont.getAttributeValues();

			for(int i=0; i<=abs.length-1;i++)  
			{
				AbstractValueView absValueView = abs[i];

				String name = absValueView.getDefinition().getName();

				String value = absValueView.getLocalizedDisplayString();

				list.add(new Attribute(name, value));
			}

		} catch (RemoteException e) 

		{
			throw new WTException(e);
		}

		return list;
	}

	private static List<Attribute> getAttributesOnMemberLink(EPMMemberLink link) throws WTException
	{
		List<Attribute> list = new ArrayList();

		try {


			WTHashSet linkSet = new WTHashSet();

			linkSet.add(link);

			IBAValueHelper.service.refreshAttributeContainer(linkSet);

			Iterator iterator = linkSet.persistableIterator();

			while (iterator.hasNext())
			{

				EPMMemberLink item = (EPMMemberLink)iterator.next();

				DefaultAttributeContainer container = (DefaultAttributeContainer)item.getAttributeContainer();


				AbstractValueView[] abstractValueViews = container.getAttributeValues();

				for(int i=0; i<=abstractValueViews.length-1;i++)  						{
					AbstractValueView valView = abstractValueViews[i];

					String name = valView.getDefinition().getName();

					String value = valView.getLocalizedDisplayString();

					list.add(new Attribute(name, value));
				}

			}

		} catch (RemoteException e) {

			throw new WTException(e);
		}


		return list;

	}

	private static List<Attribute> getAttributesOnModelItemLink(ModelItemLink link) throws WTException

	{
		List<Attribute> list = new ArrayList();

		try {


			WTHashSet linkSet = new WTHashSet();

			linkSet.add(link);

			IBAValueHelper.service.refreshAttributeContainer(linkSet);

			Iterator iterator = linkSet.persistableIterator();

			while (iterator.hasNext())
			{

				ModelItemLink item = (ModelItemLink)iterator.next();

				DefaultAttributeContainer container = (DefaultAttributeContainer)item.getAttributeContainer();


				AbstractValueView[] abstractValueViews = container.getAttributeValues();

				for(int i=0; i<=abstractValueViews.length-1;i++)  						{
					AbstractValueView valView = abstractValueViews[i];

					String name = valView.getDefinition().getName();

					String value = valView.getLocalizedDisplayString();

					list.add(new Attribute(name, value));
				}

			}

		} catch (RemoteException e) {

			throw new WTException(e);
		}

		return list;
	}

	private static List<Attribute> getAttributesOnPart(WTPart part) throws WTException
	{

		List<Attribute> list = new ArrayList();

		try {

			WTHashSet partSet = new WTHashSet();

			partSet.add(part);

			IBAValueHelper.service.refreshAttributeContainer(partSet);

			Iterator iterator = partSet.persistableIterator();



			while (iterator.hasNext())
			{
				WTPart item = (WTPart)iterator.next();

				DefaultAttributeContainer container = (DefaultAttributeContainer)item.getAttributeContainer();


				AbstractValueView[] abstractValueViews = container.getAttributeValues();

				for(int i=0; i<=abstractValueViews.length-1;i++)  						
				{
					AbstractValueView valView = abstractValueViews[i];

					String name = valView.getDefinition().getName();

					String value = valView.getLocalizedDisplayString();

					list.add(new Attribute(name, value));
				}

			}

		} catch (RemoteException e) {

			throw new WTException(e);
		}

		return list;

	}

	private static List<Attribute> getMasterAttributesOnPart(WTPart part) throws WTException

	{

		List<Attribute> list = new ArrayList();

		try {

			WTHashSet partSet = new WTHashSet();

			// The set holds the part's master, so the values come from the WTPartMaster.
			partSet.add(part.getMaster());

			IBAValueHelper.service.refreshAttributeContainer(partSet);

			Iterator iterator = partSet.persistableIterator();

			while (iterator.hasNext())
			{
				WTPartMaster item = (WTPartMaster)iterator.next();

				DefaultAttributeContainer container = (DefaultAttributeContainer)item.getAttributeContainer();

				AbstractValueView[] abstractValueViews = container.getAttributeValues();

				for(int i=0; i<=abstractValueViews.length-1;i++)  						{
					AbstractValueView valView = abstractValueViews[i];

					String name = valView.getDefinition().getName();

					String value = valView.getLocalizedDisplayString();

					list.add(new Attribute(name, value));
				}

			}

		} catch (RemoteException e) {

			throw new WTException(e);
		}

		return list;

	}


	private static List<Attribute> getAttributesOnUsageLink(WTPartUsageLink link) throws WTException
	{

		List<Attribute> list = new ArrayList();

		try {

			WTHashSet linkSet = new WTHashSet();

			linkSet.add(link);

			IBAValueHelper.service.refreshAttributeContainer(linkSet);

			Iterator iterator = linkSet.persistableIterator();



			while (iterator.hasNext())
			{
				WTPartUsageLink item = (WTPartUsageLink)iterator.next();

				DefaultAttributeContainer container = (DefaultAttributeContainer)item.getAttributeContainer();


				AbstractValueView[] abstractValueViews = container.getAttributeValues();

				for(int i=0; i<=abstractValueViews.length-1;i++)  						{
					AbstractValueView valView = abstractValueViews[i];

					String name = valView.getDefinition().getName();

					String value = valView.getLocalizedDisplayString();

					list.add(new Attribute(name, value));
				}

			}

		} catch (RemoteException e) {

			throw new WTException(e);
		}

		return list;

	}


	private static List<Attribute> getAttributesOnOccurrence(PartUsesOccurrence puO) throws WTException
	{

		List<Attribute> list = new ArrayList();

		try {

			WTHashSet puOSet = new WTHashSet();

			puOSet.add(puO);

			WTKeyedHashMap uItemsHnS = new WTKeyedHashMap();

			WTHashSet uItemSet = new WTHashSet();

			WTCollection coll = null;

			// Occurrence attributes are not on the occurrence itself. The data objects of the
			// occurrence are read first, and the first UsesOccurrenceUserIBAs among them is used.
			WTKeyedMap usesOccIBAHnS = OccurrenceHelper.service.getUsesOccurrenceData(puOSet);

			Iterator iterator = puOSet.persistableIterator();

			while (iterator.hasNext())
			{
				PartUsesOccurrence occ = (PartUsesOccurrence)iterator.next();

				UsesOccurrenceUserIBAs uIBA =null;

				if ((coll = (WTCollection)usesOccIBAHnS.get(occ)) != null)

				{
					Iterator collIt = coll.persistableIterator();

					while (collIt.hasNext())
					{
						Object obj  = collIt.next();

						// Only the first matching data object is kept, and the rest are ignored.
						if (obj instanceof UsesOccurrenceUserIBAs)
						{
							uIBA = (UsesOccurrenceUserIBAs)obj;
							break;

						}	
					}

				}

				if (uIBA != null)
				{
					uItemSet.add(uIBA);

					uItemsHnS.put(occ, uIBA);
				}



			}			
			// All found containers are refreshed in one call before any values are read.
			IBAValueHelper.service.refreshAttributeContainer(uItemSet);

			Iterator occItr = puOSet.persistableIterator();


			while (occItr.hasNext())
			{
				PartUsesOccurrence puOcc = (PartUsesOccurrence)occItr.next();

				UsesOccurrenceUserIBAs item = (UsesOccurrenceUserIBAs)uItemsHnS.get(puOcc);

				// An occurrence with no data object, or with no container, contributes no
				// attributes.
				if ((item != null) && (item.getAttributeContainer() != null))

				{
					DefaultAttributeContainer container = (DefaultAttributeContainer)item.getAttributeContainer();


					AbstractValueView[] abstractValueViews = container.getAttributeValues();

					for(int i=0; i<=abstractValueViews.length-1;i++)  
					{
						AbstractValueView valView = abstractValueViews[i];

						String name = valView.getDefinition().getName();

						String value = valView.getLocalizedDisplayString();

						list.add(new Attribute(name, value));
					}

				}

			}

		} catch (RemoteException e) 

		{
			throw new WTException(e);
		}


		return list;

	}


	private static List<UsageLinksForPart> getUsageLinksData(WTCollection usageLinks, WTKeyedMap usageLinks2FindNumberMap) throws WTException 

	{

		List<UsageLinksForPart> usageLinksForPartList = new ArrayList();

		// Builds a two-level map from parent part to child master to the list of links, so each
		// parent becomes one UsageLinksForPart with its links grouped by child.
		WTKeyedHashMap parts2LinksMap = new WTKeyedHashMap();

		Iterator pitr = usageLinks.persistableIterator();  

		while (pitr.hasNext())
		{

			WTPartUsageLink link = (WTPartUsageLink)pitr.next();

			WTPartMaster uses = link.getUses();

			WTPart part = link.getUsedBy();

			WTKeyedHashMap childPartsToLinks = (WTKeyedHashMap)parts2LinksMap.get(part);

			if ( childPartsToLinks == null )
			{
				childPartsToLinks = new WTKeyedHashMap();
				parts2LinksMap.put(part, childPartsToLinks);
			}


			ArrayList links = (ArrayList)childPartsToLinks.get(uses);
			if (links == null ) 
			{
				links = new ArrayList();
				childPartsToLinks.put(uses, links);
			}


			links.add(link);
		}


		ArrayList parents = new ArrayList();

		// The parents are copied into an ArrayList for iteration.
		parents.addAll(parts2LinksMap.wtKeySet().persistableCollection() );

		Iterator parentsIterator = parents.iterator();

		while (parentsIterator.hasNext()) 
		{


			WTPart part = (WTPart) parentsIterator.next();

			UsageLinksForPart usageLinksForPart = new UsageLinksForPart(""+PersistenceHelper.getObjectIdentifier(part).getId(), ""+IdentityFactory.getDisplayIdentity(part));

			WTKeyedHashMap childHnS = (WTKeyedHashMap)parts2LinksMap.get(part);


			Iterator childsItr = childHnS.wtKeySet().persistableIterator();

			while (childsItr.hasNext())

			{
				WTPartMaster child = (WTPartMaster)childsItr.next();

				ArrayList links = (ArrayList)childHnS.get(child);  

				// Sorts a child's links ascending by persisted id. Equal ids never occur for
				// distinct links, so the comparator never returns 0 for two of them.
				Collections.sort(links,new Comparator() 
				{
					@Override
					public int compare(Object obj1, Object obj2) {

						if ((obj1 instanceof WTPartUsageLink) && (obj2 instanceof WTPartUsageLink)) 
						{
							WTPartUsageLink link1 = (WTPartUsageLink)obj1;
							WTPartUsageLink link2 = (WTPartUsageLink)obj2;



							long  id2 = PersistenceHelper.getObjectIdentifier(link1).getId();
							long id = PersistenceHelper.getObjectIdentifier(link2).getId();


							if (id2  > id)
								return 1;


							else 
								return -1;

						}

						return 0;

					}
				});


				for (Iterator linksIterator = links.iterator(); linksIterator.hasNext();)
				{
					WTPartUsageLink link = (WTPartUsageLink)linksIterator.next();


					UsageLink usageLink = new UsageLink();

					usageLink.idA2A2 = ""+PersistenceHelper.getObjectIdentifier(link).getId();
					usageLink.parentId =""+PersistenceHelper.getObjectIdentifier(link.getUsedBy()).getId();

					usageLink.child = ""+IdentityFactory.getDisplayIdentity(link.getUses());
					usageLink.childName = child.getName();;
					usageLink.childNumber = child.getNumber();;
					usageLink.childIdA2A2 =""+PersistenceHelper.getObjectIdentifier(link.getUses()).getId();


					usageLink.findNumber = ""+link.getFindNumber();

					usageLink.lineNumber = ""+link.getLineNumber();

					usageLink.quantity = ""+link.getQuantity().getAmount();

					usageLink.unit = ""+link.getQuantity().getUnit();

					// Without source identification, applicationTag and buildUniqueId stay empty.
					if (link.getSourceIdentification() != null)
					{
						usageLink.applicationTag = ""+ link.getSourceIdentification().getApplicationTag();

						usageLink.buildUniqueId = ""+link.getSourceIdentification().getUniqueId();
					}

					usageLink.cadSynchronized = ""+link.getCadSynchronized();

					usageLink.attributes = getAttributesOnUsageLink(link);
					// Uses the map built by getUsageLinks2Occurrence; links without an entry get
					// an empty occurrence list.
					usageLink.occurrences = getOccurrencesOnLink(link,usageLinks2FindNumberMap);

					usageLinksForPart.usageLink.add(usageLink);

				}


			}

			usageLinksForPartList.add(usageLinksForPart);
		}

		return usageLinksForPartList;

	}


	private static List<Occurrence> getOccurrencesOnLink(WTPartUsageLink link, WTKeyedMap usageLinks2OccursMap) throws WTException

	{

		List<Occurrence> occurrenceList = new ArrayList();


		// A missing entry and an empty collection both give an empty list.
		WTCollection occurrences = (WTCollection)usageLinks2OccursMap.get(link);


		if (occurrences == null || occurrences.isEmpty()) 
			return occurrenceList;


		Iterator occurrencesIterator = occurrences.persistableIterator();

		while (occurrencesIterator.hasNext())

		{
			PartUsesOccurrence occurrence = (PartUsesOccurrence)occurrencesIterator.next();

			if (null == occurrence) 
				continue;

			String applicationTag = "";

			String buildUniqueId ="";		

			// Without source identification the tag and unique id stay empty.
			if ( occurrence.getSourceIdentification() != null)
			{
				applicationTag = occurrence.getSourceIdentification().getApplicationTag();	
				buildUniqueId = occurrence.getSourceIdentification().getUniqueId();
			}



			// A null quantity puts the text "Occ Quantity : null" in both the quantity and the
			// unit cells, so it stands out in the report.
			Occurrence occ = new Occurrence(""+PersistenceHelper.getObjectIdentifier(occurrence).getId(), 
					""+PersistenceHelper.getObjectIdentifier(link).getId(), ""+occurrence.getName(),
					""+occurrence.getBuildStatus(), 
					occurrence.getQuantity() != null ? ""+occurrence.getQuantity().getAmount() : "Occ Quantity : null" ,
							occurrence.getQuantity() != null ? ""+occurrence.getQuantity().getUnit() : "Occ Quantity : null",""+occurrence.getUsesOccurrenceGlobalId(),
							""+occurrence.getComponentID(),""+occurrence.getUsesOccurrenceIdentifier(), ""+occurrence.getUsesOccurrenceDataIdentifier(),
							""+applicationTag,""+buildUniqueId,""+getTransformString(occurrence.toMatrix4d()));

			occ.attributes = getAttributesOnOccurrence(occurrence);
			occurrenceList.add(occ);


		}


		return occurrenceList;

	}

	private static List<Part> getPartDetails(WTCollection parts, WTKeyedMap deletedRefeRnCeMap) throws WTException 

	{

		List<Part> partList = new ArrayList();


		Iterator pItr = parts.persistableIterator();

		while (pItr.hasNext())

		{

			WTPart part = (WTPart)pItr.next();

			// The folder supplies the folder id and name cells.
			Folder folder = FolderHelper.service.getFolder(part);

			Part p = new Part();

			p.idA2A2 = ""+PersistenceHelper.getObjectIdentifier(part).getId();
			p.identity =  ""+IdentityFactory.getDisplayIdentity(part);
			p.name = part.getName();
			p.number = part.getNumber();
			p.masterId = ""+PersistenceHelper.getObjectIdentifier(part.getMaster()).getId();
			p.branchId = ""+VersionControlHelper.getBranchIdentifier(part);
			p.folderId = ""+PersistenceHelper.getObjectIdentifier(folder).getId();
			p.folderName = ""+folder.getName();
			p.state = ""+WorkInProgressHelper.getState(part);



			p.attributes =    getAttributesOnPart(part);
			p.masterAttributes =    getMasterAttributesOnPart(part);


			// The map comes from getDeletedBuildReferences2 and is keyed by part. A missing or
			// empty entry leaves the default empty list.
			WTCollection dbrs = (WTCollection)deletedRefeRnCeMap.get(part);

			if ( ( dbrs != null ) && ( !dbrs.isEmpty() ))

			{
				List<DBR> dbRs = new ArrayList();


				Iterator referencesList = dbrs.persistableIterator();

				while (referencesList.hasNext())

				{
					DeletedBuildReference dbr = (DeletedBuildReference)referencesList.next();

					WTPartMaster master = dbr.getChildPartMaster();

					DBR dbRef = new DBR();


					dbRef.idA2A2 =""+PersistenceHelper.getObjectIdentifier(dbr).getId();

					dbRef.usesOccurrenceIdentifier = ""+dbr.getUsesOccurrenceIdentifier();

					// Only a reference with source identification gets applicationTag and
					// buildUniqueId.
					if (dbr.getSourceIdentification() != null)

					{
						dbRef.applicationTag = dbr.getSourceIdentification().getApplicationTag();

						dbRef.buildUniqueId = ""+dbr.getSourceIdentification().getUniqueId();

					}

					dbRef.childPartMasterIdA2A2 = ""+PersistenceHelper.getObjectIdentifier(master).getId();
					dbRef.childPartName = ""+master.getName();
					dbRef.childPartNumber = ""+master.getNumber();
					dbRef.cadSynchronized = ""+dbr.getCadSynchronized();

					dbRs.add(dbRef);

				}

				p.deletedBuildReferences = dbRs;

			}


			partList.add(p);

		}

		return partList;

	}



	private static BuildSourceElement getSourceDetails(EPMDocument doc, WTKeyedMap modelItemsMap, WTCollection relatedDocs, WTKeyedMap relatedDocmodelItemsMap ) throws WTException

	{
		List<SourceElement> sourceList = new ArrayList();

		SourceElement source = new SourceElement();

		// idA2A2 holds the whole identifier's string form, while masterId holds only the numeric
		// id.
		source.idA2A2 = ""+PersistenceHelper.getObjectIdentifier(doc);
		source.name =  doc.getName();
		source.number = doc.getNumber();
		source.version = VersionControlHelper.getVersionIdentifier(doc).getValue();
		source.branchId = ""+VersionControlHelper.getBranchIdentifier(doc);
		source.masterId = ""+PersistenceHelper.getObjectIdentifier(doc.getMaster()).getId();

		source.attributes = getAttributesOnDocument(doc);
		source.masterAttributes = getAttributesOnDocumentMaster(doc);

		sourceList.add(source);

		// The main document's model items come right after it, before any related source.
		WTCollection modelItems = (WTCollection)modelItemsMap.get(doc);

		if (modelItems != null) 
		{
			Iterator modelItemsIterator = modelItems.persistableIterator();

			while (modelItemsIterator.hasNext())
			{
				ModelItem modelItem = (ModelItem)modelItemsIterator.next();

				source = new SourceElement();


				// Model items get no number, version, branch or master attributes, so those cells
				// stay empty.
				source.idA2A2 = ""+PersistenceHelper.getObjectIdentifier(modelItem);
				source.name = modelItem.getName();
				source.masterId = ""+PersistenceHelper.getObjectIdentifier(modelItem.getMaster()).getId();

				source.attributes = getAttributesOnModelItem(modelItem);


				sourceList.add(source);

			}

		}

		Iterator documentIterator = relatedDocs.persistableIterator();


		while (documentIterator.hasNext())
		{
			Persistable obj = (Persistable) documentIterator.next();

			// The main document is already the first entry, so it is skipped here.
			if (PersistenceHelper.isEquivalent(doc, obj))
			{
				continue;
			}

			if ( obj instanceof EPMDocument )
			{
				EPMDocument doc1 = (EPMDocument) obj;

				source = new SourceElement();

				source.idA2A2 = ""+PersistenceHelper.getObjectIdentifier(doc1);
				source.name = doc1.getName();
				source.number = doc1.getNumber();
				source.version = VersionControlHelper.getVersionIdentifier(doc1).getValue();
				source.branchId = ""+VersionControlHelper.getBranchIdentifier(doc1);
				source.masterId = ""+PersistenceHelper.getObjectIdentifier(doc1.getMaster()).getId();


				// collect all the attributes

				source.attributes = getAttributesOnDocument(doc1);
				source.masterAttributes = getAttributesOnDocumentMaster(doc1);


				sourceList.add(source);

			}
			else
				if ( obj instanceof ModelItem )
				{
					ModelItem item = (ModelItem) obj;


					source = new SourceElement();

					source.idA2A2 = ""+PersistenceHelper.getObjectIdentifier(item);
					source.name = item.getName();
					source.masterId = ""+PersistenceHelper.getObjectIdentifier(item.getMaster()).getId();

					// collect all the attributes

					source.attributes = getAttributesOnModelItem(item);


					sourceList.add(source);
				}

		}



		// Adds the model items of every related document, in map entry order.
		Set entries = relatedDocmodelItemsMap.entrySet();

		Iterator entriesItr = entries.iterator();


		while (entriesItr.hasNext())

		{
			WTKeyedMap.WTEntry entry1 = (WTKeyedMap.WTEntry)entriesItr.next();

			Iterator iterator = ((WTCollection)entry1.getValue()).persistableIterator();


			while (iterator.hasNext())

			{
				ModelItem modelItem = (ModelItem)iterator.next();

				source = new SourceElement();


				source.idA2A2 = ""+PersistenceHelper.getObjectIdentifier(modelItem);
				source.name = modelItem.getName();
				source.masterId = ""+PersistenceHelper.getObjectIdentifier(modelItem.getMaster()).getId();


				source.attributes = getAttributesOnModelItem(modelItem);


				sourceList.add(source);


			}

		}

		BuildSourceElement buildSourceElement = new BuildSourceElement();

		buildSourceElement.buildSources = sourceList;

		return buildSourceElement;
	}


	public void getDetails(Persistable persistable, String fileName) {

		// Declared outside the try so finally can close it.
		BufferedWriter writer =null; 
		try {
			
			// Only an EPMDocument is processed. For any other object no files are written.
			if (persistable instanceof EPMDocument) {

				EPMDocument doc = (EPMDocument)persistable;

				// A one-element set, because getModelItems takes a collection.
				WTCollection docIterationsSet = new WTHashSet(Arrays.asList(doc));

				WTKeyedMap modelItemsMap = getModelItems(docIterationsSet);

				// Needs the model item map, because histories of the model items also point at
				// parts.
				WTCollection parts  = getParts(doc,modelItemsMap);

				// Needs the parts: their other build sources become the related documents.
				WTCollection childDocIterationsSet = getRelatedDocs(doc, modelItemsMap, parts);

				WTKeyedMap childDocmodelItemsMap = getModelItems(childDocIterationsSet );

				// Needs the related documents and their model items, which is why it runs after
				// both are known.
				WTCollection roles  = getRulesAndHistories(doc, modelItemsMap, childDocIterationsSet,  childDocmodelItemsMap);

				// May be null when the document has no model items; getModelItemLinks accepts
				// null.
				WTCollection itemMastersSet = (WTCollection)modelItemsMap.get(doc);

				WTCollection linksSet = getMemberLinks(doc);

				// The buildable set must come from the same link set that is printed, so the
				// bomLink flags match.
				WTCollection buildableMemberLinkSet =  getBuildableMemberLinks(linksSet);

				WTCollection mLinksSet = getModelItemLinks(itemMastersSet);

				WTCollection links = getUsageLinks(parts);

				WTKeyedMap uToFMap =getUsageLinks2Occurrence(links);

				// Deleted build references for all parts at once, keyed by part for
				// getPartDetails.
				WTKeyedMap deletedRefeRnCeMap =  (WTKeyedMap) WTPartBuildHelper.service.getDeletedBuildReferences2(parts);


				BuildDetails buildDetails = new BuildDetails();

				// Every list field is filled below, so toString can iterate them all.
				buildDetails.sources = getSourceDetails(doc, modelItemsMap, childDocIterationsSet,  childDocmodelItemsMap);

				buildDetails.idA2A2 =  ""+PersistenceHelper.getObjectIdentifier(persistable);
				buildDetails.cadAssembly = ""+ IdentityFactory.getDisplayIdentity(persistable);
				buildDetails.masterId = ""+ PersistenceHelper.getObjectIdentifier(doc.getMaster()); 
				buildDetails.branchId = ""+VersionControlHelper.getBranchIdentifier(doc);
				buildDetails.name = "" + doc.getName() ;
				buildDetails.number = "" + doc.getNumber();
				buildDetails.cadName = ""+doc.getCADName();

				buildDetails.buildPreference =  getBuildPreferences(parts);

				buildDetails.rulesForParent   = getRulesForParent(roles);

				buildDetails.historiesForParent=  getHistoriesForParent (roles) ;

				buildDetails.memberLink =  getMemberLinks(linksSet, buildableMemberLinkSet);  

				buildDetails.modelItemLink =  getModelItemLinks(mLinksSet, getBuildableModelItemLinks(mLinksSet));

				buildDetails.rulesForChilds = getRulesForChilds( linksSet);

				buildDetails.part = getPartDetails(parts, deletedRefeRnCeMap );

				buildDetails.usageLinks = getUsageLinksData(links, uToFMap);

				
				
				// The XML goes to fileName.xml first, then the text goes to fileName.txt in UTF-8.
				// If marshalling throws, the trace is printed and the text file is not written.
				try {

					File file = new File(fileName+".xml");

					JAXBContext jaxbContext = JAXBContext.newInstance(BuildDetails.class);

					Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

					jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

					jaxbMarshaller.marshal(buildDetails, file);

					
					// A 1024-character buffer. The content reaches the file only when finally
					// calls close, which flushes it.
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName+".txt"), "utf-8"), 1024);
					writer.write(buildDetails.toString());

				} catch (JAXBException e) {
					e.printStackTrace();
				}


			}

		
		} catch (IOException e) 
		{
		
			e.printStackTrace();
		} catch (WTException e) 
		{

			e.printStackTrace();
		}

		finally {

			// Closes the writer whether or not an exception occurred; a failure while closing only
			// prints its trace.
			try {
				if (writer != null)
					writer.close();
			} catch (IOException exception) {

				exception.printStackTrace();
			}

		}

	}

	private static boolean isAdministrator() throws WTException
	{
		boolean isOrgAdmin = false;

		// Checks membership of the current session principal.
		WTPrincipal loggedInUser = SessionHelper.manager.getPrincipal();

		// Looks up the admin group in the context provider of the exchange container.
		WTGroup siteadmin_grp = OrganizationServicesHelper.manager.getGroup(AdministrativeDomainHelper.ADMIN_GROUP_NAME, WTContainerHelper.getExchangeRef().getContainer().getContextProvider());

		isOrgAdmin = OrganizationServicesHelper.manager.isMember(siteadmin_grp, loggedInUser);


		return isOrgAdmin;

	}

	public static void printUsage(){

		// Prints the expected command line when main gets the wrong number of arguments.
		System.out.println("Usage: windchill wt.epm.util.BuildUtility user password -d<docOrPartIdA2A2> outputFileName");
		System.out.println("   where:");
		System.out.println("     user = valid username");
		System.out.println("     password = valid password");
		System.out.println("     -d<idA2A2> = document IdA2A2");
		System.out.println("     outputFileName = output  file name with part (witout extension). utility will create two file with extension .xml and .txt");
	}

	// main method
	public static void main(String arg[])
	{
		String user = "", pass = "", idA2A2 = "",fileName="";

		try 
		{

			// Needs exactly four arguments: user, password, id and output base name. Any other
			// count prints the usage text and returns.
			if (arg.length !=4)
			{
				printUsage();


				return;
			}


			else 
			{
				user = arg[0];
				pass = arg[1];
				idA2A2 = arg[2].trim();
				fileName = arg[3].trim();


			}

			// Sets the credentials on the default method server.
			RemoteMethodServer rms = RemoteMethodServer.getDefault();
			rms.setUserName(user);
			rms.setPassword(pass);

			// The returned principal is unused. The call only triggers the login with the
			// credentials just set.
			SessionHelper.manager.getPrincipal();

			// Turns the short form into a reference string: "-d12345" becomes
			// "wt.epm.EPMDocument:12345", and "-p12345" becomes "wt.part.WTPart:12345" on the next
			// line.
			idA2A2 = idA2A2.replaceFirst("-d", "wt.epm.EPMDocument:");


			idA2A2=idA2A2.replaceFirst("-p", "wt.part.WTPart:");
			
			Object[] printDetailsArgs = new Object[2];

			Class[] printDetailsArgsTypes = new Class[2];

			printDetailsArgs[0] = idA2A2;

			printDetailsArgs[1] = fileName;

			printDetailsArgsTypes[0] = String.class;

			printDetailsArgsTypes[1] = String.class;

			// Calls the static Server.printDetails in the method server with the reference string
			// and the output base name. The null target means a static call.
			RemoteMethodServer.getDefault().invoke("printDetails", SERVER_CLASS, null, printDetailsArgsTypes, printDetailsArgs);



		} catch (Exception e) {

			e.printStackTrace();
		} 		
	}

}
