// Stand-in for the platform's standard part configuration specification: the latest iterations, in a view and variations when given.
package wt.part;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;

/**
 * Filters in memory. process keeps the objects that are not view-managed, plus those whose view
 * and variations equal the ones set here (an unset one matches anything), and passes the survivors
 * to LatestConfigSpec. appendSearchCriteria ignores the view and variations, and
 * getRelationalConfigSpec gives null.
 */
public class WTPartStandardConfigSpec implements ConfigSpec {
   private View view;
   private Variation1 variation1;
   private Variation2 variation2;

   public static WTPartStandardConfigSpec newWTPartStandardConfigSpec() { return new WTPartStandardConfigSpec(); }

   public View getView() { return view; }

   public void setView(View view) { this.view = view; }

   public void setVariation1(Variation1 variation1) { this.variation1 = variation1; }

   public void setVariation2(Variation2 variation2) { this.variation2 = variation2; }

   public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException { return new LatestConfigSpec().appendSearchCriteria(querySpec); }

   /** The latest iterations (one per master) among those in the view and variations, when given. */
   public QueryResult process(QueryResult result) throws WTException {
      Vector<Object> inView = new Vector<>();
      for (Iterator<?> i = result.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
         Object o = i.next();
         if (!(o instanceof ViewManageable) || matches((ViewManageable) o)) inView.add(o);
      }
      return new LatestConfigSpec().process(new QueryResult(new ObjectVector(inView)));
   }

   private boolean matches(ViewManageable m) {
      return (view == null || Objects.equals(view, ViewHelper.getView(m))) && (variation1 == null || variation1.equals(m.getVariation1()))
            && (variation2 == null || variation2.equals(m.getVariation2()));
   }

   public Object getRelationalConfigSpec() { return null; }

   public void writeExternal(ObjectOutput out) throws IOException {
      out.writeObject(view);
      out.writeObject(variation1);
      out.writeObject(variation2);
   }

   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      view = (View) in.readObject();
      variation1 = (Variation1) in.readObject();
      variation2 = (Variation2) in.readObject();
   }
}
