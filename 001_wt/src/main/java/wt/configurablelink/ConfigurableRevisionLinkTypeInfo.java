/*
 * Holds the type-specific values of a configurable revision link, declared through the mapping
 * annotation as a Boolean ptc_bln_1 and a Timestamp ptc_tms_1 with basic externalizable
 * serialization. The static factory constructs an instance and runs initialize on it before
 * returning it.
 */
package wt.configurablelink;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.sql.Timestamp;

import wt.util.WTException;

/**
 *
 * ConfigurableRevisionLinkTypeInfo is the ObjectMappable type info class
 * for ConfigurableRevisionLink. 
 *
 */
@GenAsObjectMappable(
      						 properties = {
							 					@GeneratedProperty(
                                                                   name = "ptc_bln_1",
                                                                   type = Boolean.class
                                                                  ) ,

                                                        		  @GeneratedProperty(
                                                                   		         name = "ptc_tms_1",
                                                                                               type = Timestamp.class
								  		) },

		               serializable = Serialization.EXTERNALIZABLE_BASIC

		      )

public class ConfigurableRevisionLinkTypeInfo extends _ConfigurableRevisionLinkTypeInfo {

    static final long serialVersionUID = 1L;
    public static final int STRING_COLUMN_SIZE = 500;

   //initialization of the ConfigurableRevisionLinkTypeInfo
   public static ConfigurableRevisionLinkTypeInfo newConfigurableRevisionLinkTypeInfo() throws WTException {
      ConfigurableRevisionLinkTypeInfo instance = new ConfigurableRevisionLinkTypeInfo();
      // Any WTException thrown by initialize propagates out of the factory uncaught, and no
      // instance is returned.
      instance.initialize();
      return instance;
   }


   // Hook run once by the factory after construction; its body is empty, so the factory returns
   // the newly constructed object unchanged.
   protected void initialize() throws WTException {
   }

}
