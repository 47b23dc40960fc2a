/*
 * Holds only static int arrays of constant values, grouped under widget-style names; the class is
 * abstract and has no behaviour. Several values appear in more than one array, so editing a value
 * in one place does not update the other arrays.
 */
package unnamed;

public abstract class ThemeAttrs {
    /**
     * Any caller that indexes these arrays by position depends on this order. Inserting or moving
     * an entry shifts every entry after it.
     */
    public static final int[] baseAttrs = {16843065, 2130903656, 2130903693, 2130903696, 2130903701, 2130903952, 2130904155,
            2130904157, 2130904417, 2130904420, 2130904437, 2130904465, 2130904466, 2130904467, 2130904473, 2130904475,
            2130904476, 2130904477};
    public static final int[] textAttrs = {16843039, 16843040, 16843840, 2130903121, 2130903145, 2130903148, 2130903149,
            2130903150, 2130903151, 2130903152, 2130903153, 2130903154, 2130903156, 2130903157, 2130903158, 2130903159,
            2130903633, 2130903870, 2130903871, 2130903872, 2130904043, 2130904045, 2130904046, 2130904050, 2130904131,
            2130904142, 2130904154};
    public static final int[] chipAttrs = {2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214,
            2130903215, 2130903216, 2130903217, 2130903218};
    public static final int[] indicatorAttrs = {2130903692, 2130903695, 2130903697, 2130903699, 2130903700};
    public static final int[] checkboxAttrs = {2130903146, 2130903147};
    /**
     * Holds one value, which is also the first element of checkboxAttrs.
     */
    public static final int[] buttonAttrs = {2130903146};
    public static final int[] carouselAttrs = {2130903606, 2130903607, 2130903608, 2130903609, 2130903610, 2130903611, 2130903612,
            2130903613, 2130903614};
    public static final int[] progressAttrs = {2130903691, 2130903698, 2130904433, 2130904435, 2130904436};
    public static final int[] sliderAttrs = {2130903114, 2130903115, 2130903116, 2130903117, 2130903121};
    public static final int[] dividerAttrs = {16843296, 16843916, 2130903482, 2130904167, 2130904168, 2130904169, 2130904170};
    public static final int[] searchBarAttrs = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903121,
            2130903122, 2130903411, 2130903490, 2130903674, 2130903676, 2130903678, 2130903679, 2130903681, 2130903682,
            2130904034, 2130904107, 2130904121, 2130904122, 2130904123, 2130904124, 2130904131, 2130904142, 2130904217,
            2130904218, 2130904401};
    public static final int[] switchAttrs = {16843015, 2130903188, 2130903190, 2130903192, 2130903193, 2130903198, 2130903219,
            2130903235, 2130903509, 2130903516, 2130904107, 2130904453};
    /**
     * All three values also appear in switchAttrs.
     */
    public static final int[] tabLayoutAttrs = {2130903198, 2130904107, 2130904453};
    /**
     * Both values also appear in textAttrs, searchBarAttrs and rangeAttrs.
     */
    public static final int[] textInputAttrs = {2130904131, 2130904142};
    public static final int[] toolbarAttrs = {2130903438, 2130904216};
    public static final int[] cardAttrs = {16843958, 16844144, 16844159, 2130903626, 2130903833};
    /**
     * Shares its last two values with cardAttrs and its first value with navigationAttrs.
     */
    public static final int[] shapeAttrs = {16842804, 16844159, 2130903833};
    public static final int[] radioAttrs = {2130903155};
    public static final int[] sidebarAttrs = {2130903406, 2130903407, 2130903408, 2130903409, 2130903410, 2130903412, 2130903413,
            2130903414, 2130903415, 2130903416};
    /**
     * Starts with the same three values that open textAttrs.
     */
    public static final int[] rangeAttrs = {16843039, 16843040, 16843840, 2130903121, 2130903148, 2130903405, 2130904131,
            2130904142};
    public static final int[] navigationAttrs = {16842804, 2130903506, 2130903507};
}
