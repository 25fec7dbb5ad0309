// Stand-in for the platform's integer label series (iteration numbers).
package wt.series;

public class IntegerSeries extends Series {
   public static IntegerSeries newIntegerSeries(Integer start) {
      IntegerSeries s = new IntegerSeries();
      s.value = String.valueOf(start);
      return s;
   }

   public Series next() { return newIntegerSeries(Integer.parseInt(value) + 1); }
}
