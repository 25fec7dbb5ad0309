// Stand-in for the platform's multi-level label series (revision labels such as "A" or "B.1").
package wt.series;

import java.beans.PropertyChangeEvent;

import wt.util.WTPropertyVetoException;

public class MultilevelSeries extends Series {
   private String name;
   private int level = 1;

   public static MultilevelSeries newMultiLevelSeriesFromSeriesName(String name) {
      MultilevelSeries s = new MultilevelSeries();
      s.name = name;
      s.value = "A";
      return s;
   }

   public static MultilevelSeries newMultilevelSeries(String name, String value, Integer level) throws WTPropertyVetoException {
      MultilevelSeries s = newMultiLevelSeriesFromSeriesName(name);
      s.setValueWithValidation(value, level);
      return s;
   }

   /** Takes the value if it has the given number of '.'-separated levels. */
   public void setValueWithValidation(String value, int level) throws WTPropertyVetoException {
      if (value == null || value.isEmpty() || value.split("\\.").length != level)
         throw new WTPropertyVetoException("Invalid series value \"" + value + "\" for level " + level,
               new PropertyChangeEvent(this, "value", this.value, value));
      this.value = value;
      this.level = level;
   }

   public String getUniqueSeriesName() { return name; }

   /** The number of '.'-separated parts of the value. */
   public Integer getLevel() { return level; }

   /** Steps the last level: letters A..Z then AA, numbers by one. */
   public Series next() {
      int dot = value.lastIndexOf('.');
      String last = value.substring(dot + 1);
      String step;
      if (last.matches("\\d+")) step = String.valueOf(Long.parseLong(last) + 1);
      else if (last.endsWith("Z")) step = last + "A";
      else step = last.substring(0, last.length() - 1) + (char) (last.charAt(last.length() - 1) + 1);
      MultilevelSeries s = newMultiLevelSeriesFromSeriesName(name);
      s.value = value.substring(0, dot + 1) + step;
      s.level = level;
      return s;
   }
}
