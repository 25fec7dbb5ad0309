/*
 * Supplies the attribute definition behind a family table column. getDefinition builds the
 * definition on its first call and caches it. It finds the table's top member, looks up that
 * member's IBA definition by the column name, and wraps it in the inner
 * EPMNDAttributeDefinitionImpl. The same call sets the base unit that the inner class reports, so
 * the unit is filled in before any caller holds a definition.
 */
package wt.epm.download;

import com.ptc.core.meta.server.IBAModel;

import java.util.Collection;

import wt.epm.attributes.EPMParameterUnitInfo;
import wt.epm.download.cache.document.AttributeCacheHandler;
import wt.epm.download.cache.familytable.MemberCacheHandler;
import wt.epm.familytable.EPMFamilyTableAttribute;
import wt.epm.ndi.EPMNDAttributeDefinition;
import wt.epm.ndi.impl.NDIAttributeHelper;
import wt.epm.structure.EPMContainedIn;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.definition.litedefinition.FloatDefView;
import wt.util.WTException;

public class NDFamilyTableAttribute extends NDPersistable 
{	
	private EPMNDAttributeDefinition definition = null;
	private String baseUnit = "";

	public EPMNDAttributeDefinition getDefinition() throws WTException
    {
        if(definition == null)
        {
            EPMFamilyTableAttribute epmftc = (EPMFamilyTableAttribute)getPersistable();
            MemberCacheHandler memberCacheHandler = (MemberCacheHandler)getCacheHandler(wt.epm.download.cache.familytable.MemberCacheHandler.class);
            // The top member's role A object id is the key for both the definition lookup and the
            // unit lookup below.
            EPMContainedIn containedin = memberCacheHandler.getTopMember(epmftc.getFamilyTableReference().getKey());
            AttributeCacheHandler pesc = (AttributeCacheHandler)getCacheHandler(wt.epm.download.cache.document.AttributeCacheHandler.class);
            AttributeDefDefaultView attrdef = pesc.getIBADefinition(containedin.getRoleAObjectId(), epmftc.getName(), true);
            definition = new EPMNDAttributeDefinitionImpl(epmftc.getName(), attrdef);
            // Float attributes take the base unit symbol from stored parameter unit info and keep
            // the empty default when there is none. Other types get their base unit from
            // NDIAttributeHelper.
            if(attrdef instanceof FloatDefView)
            {
                EPMParameterUnitInfo epmnd = pesc.getParameterUnitInfo(containedin.getRoleAObjectId(), attrdef.getName());
                if(epmnd != null)
                    baseUnit = epmnd.getBaseUnitSymbol();
            } else
            {
                baseUnit = NDIAttributeHelper.getBaseUnit(attrdef);
            }
        }
        return definition;
    }

    class EPMNDAttributeDefinitionImpl
        implements EPMNDAttributeDefinition
    {

        public String getDefName() throws WTException
        {
            // Maps the definition's hierarchy id to its external form through IBAModel.
            return IBAModel.getExternalHid(def.getHierarchyID());
        }

        public String getParamName() throws WTException
        {
            return columnName;
        }

        public int getValueType() throws WTException
        {
            // The value type is derived from the runtime class of the definition view.
            return NDIAttributeHelper.getAttributeType(def.getClass());
        }

        public String getBaseUnit() throws WTException
        {
            return baseUnit;
        }

        /**
         * No access list is supplied; callers get null.
         */
        public Collection getAccessList() throws WTException
        {
            return null;
        }

        EPMNDAttributeDefinitionImpl(String snap, AttributeDefDefaultView attrdef)
        {
            columnName = null;
            def = null;
            columnName = snap;
            def = attrdef;
        }

        private String columnName;
        private AttributeDefDefaultView def;
    }
}
