// Stand-in for the platform's interface of iterated objects whose versions are managed per view and variations.
package wt.vc.views;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.vc.Iterated;

/** A generated class that lists this interface gets the view and the two variations. */
@GenAsPersistable(properties = { @GeneratedProperty(name = "view", type = ViewReference.class),
      @GeneratedProperty(name = "variation1", type = Variation1.class), @GeneratedProperty(name = "variation2", type = Variation2.class) })
public interface ViewManageable extends Iterated {
   ViewReference getView();

   Variation1 getVariation1();

   Variation2 getVariation2();
}
