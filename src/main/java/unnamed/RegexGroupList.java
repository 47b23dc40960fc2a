/*
 * Presents a regex match's groups as a read-only list. The size is groupCount plus one, so index 0
 * is the whole match, and a group that did not take part reads as "". For example, (a)(b)? matched
 * against "a" gives "a", "a", "". Searches for non-String values return false or -1 without
 * scanning.
 */
package unnamed;

public final class RegexGroupList extends kotlin.collections.AbstractList {
   public final MatcherList matcher;

   public RegexGroupList(MatcherList matcher) {
      super();
      this.matcher = matcher;
   }

   @Override
   public final boolean contains(Object value) {
      return value instanceof String ? super.contains((String) value) : false;
   }

   @Override
   public final Object get(int index) {
      String group = this.matcher.matcher.group(index);
      return group == null ? "" : group;
   }

   @Override
   public final int indexOf(Object value) {
      if (!(value instanceof String)) {
         return -1;
      }
      return super.indexOf((String) value);
   }

   @Override
   public final int lastIndexOf(Object value) {
      if (!(value instanceof String)) {
         return -1;
      }
      return super.lastIndexOf((String) value);
   }

   @Override
   public final int getSize() {
      return this.matcher.matcher.groupCount() + 1;
   }
}
