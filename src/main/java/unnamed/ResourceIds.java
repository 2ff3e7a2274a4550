/*
 * Holds named integer constants and arrays of attribute identifiers as static fields. Nothing here
 * runs except the array initialisers when the class loads.
 */
package unnamed;

/**
 * Índices e arrays de atributos de estilo.
 */
public final class ResourceIds {
    /**
     * Several names share a value, such as MODE_ONE and STYLE_ONE, or every ZERO constant, so a
     * comparison by value alone cannot tell these groups apart.
     */
    public static final int MODE_ONE = 0x00000001;
    public static final int MODE_TWO = 0x00000002;
    public static final int MODE_ZERO_D = 0;
    public static final int MODE_ZERO_F = 0x00000000;
    public static final int STYLE_ONE = 0x00000001;
    public static final int STYLE_TWO = 0x00000002;
    /**
     * The KIND constants run from 0 to 15 in steps of one.
     */
    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    public static final int KIND_FIVE = 5;
    public static final int KIND_SIX = 6;
    public static final int KIND_SEVEN = 7;
    public static final int KIND_EIGHT = 8;
    public static final int KIND_NINE = 9;
    public static final int KIND_TEN = 10;
    public static final int KIND_ELEVEN = 11;
    public static final int KIND_TWELVE = 12;
    public static final int KIND_THIRTEEN = 13;
    public static final int KIND_FOURTEEN = 14;
    public static final int KIND_FIFTEEN = 15;
    /**
     * The LEVEL, POS, SIZE, FLAG and ALIGN groups also count upward from zero in steps of one.
     */
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int POS_ZERO = 0;
    public static final int POS_ONE = 1;
    public static final int SIZE_ZERO = 0;
    public static final int SIZE_ONE = 1;
    public static final int SIZE_TWO = 2;
    public static final int FLAG_ZERO = 0;
    public static final int FLAG_ONE = 1;
    public static final int ALIGN_ZERO = 0;
    public static final int ALIGN_ONE = 1;
    public static final int ALIGN_TWO = 2;
    public static final int ALIGN_THREE = 3;
    public static final int ALIGN_FOUR = 4;
    public static final int ALIGN_FIVE = 5;
    public static final int ALIGN_SIX = 6;
    public static final int WEIGHT_ZERO = 0x00000000;
    public static final int GRAVITY_ZERO = 0x00000000;
    /**
     * The arrays are final references only. Any code can overwrite their elements, and every
     * reader then sees the change, since each array exists once per loaded class.
     */
    public static final int[] headerAttrs = new int[]{16842964, 2130968720, 2130968728};
    public static final int[] itemAttrs = new int[]{2130968839, 2130968840};
    public static final int[] dialogAttrs = new int[]{2130968627, 2130968629, 2130968630};
    public static final int[] tabAttrs = new int[]{2130968763, 2130968941};
    /**
     * textAttrs has seven entries, the second longest array here.
     */
    public static final int[] textAttrs = new int[]{16842931, 2130968788, 2130968789, 2130968790, 2130968827, 2130968836, 2130968837};
    public static final int[] fabAttrs = new int[]{2130968626};
    public static final int[] sliderAttrs = new int[]{16843017, 16843264, 2130968737};
    public static final int[] cardAttrs = new int[]{2130968628};
    /**
     * menuAttrs and headerAttrs both contain 2130968720, so that identifier appears in two arrays.
     */
    public static final int[] menuAttrs = new int[]{16843039, 2130968720, 2130968854};
    /**
     * toolbarAttrs holds sixteen entries, in the fixed order given.
     */
    public static final int[] toolbarAttrs = new int[]{16842906, 16843088, 2130968690, 2130968691, 2130968692, 2130968693, 2130968724, 2130968725, 2130968744, 2130968745, 2130968746, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880};
}
