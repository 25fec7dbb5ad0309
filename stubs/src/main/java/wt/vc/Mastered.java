// Stand-in for the platform's interface of a master, the part shared by all versions of an object.
package wt.vc;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

/** A generated class that lists this interface gets the number, name and series it does not declare itself. */
@GenAsPersistable(properties = { @GeneratedProperty(name = "number", type = String.class), @GeneratedProperty(name = "name", type = String.class),
      @GeneratedProperty(name = "series", type = String.class) })
public interface Mastered extends Persistable {
   String getNumber();

   String getName();

   /** The name of the series the versions' labels come from. */
   String getSeries();

   void setSeries(String series) throws WTPropertyVetoException;
}
