/*
 * Holds static int arrays of ids, each paired with int fields whose values are positions within
 * that array, so a reader picks one entry as styleable4[styleable4_2], which yields 2130969696.
 * There are no methods: every array and field is set when the class is initialized and is then
 * shared by all readers through static access. Every index field holds the number written after
 * its underscore, and a field declared without an initializer takes Java's default of 0, the first
 * position. Index fields name only some positions of some arrays, and the same id can sit at
 * different positions in different arrays. An index field is therefore meaningful only with the
 * array it is named after.
 */
package app.resources;

/**
 * Attribute id arrays for styled views; each array is followed by the positions
 * of its attributes within that array.
 */
public final class ResourceIds {
    /**
     * Eleven entries at indexes 0 to 10, rising by one from 2130968771 to 2130968781, so
     * styleable1[k] equals 2130968771 + k. Index 0 has no field of its own, but it still occupies
     * the first slot, which is what keeps styleable1_1 pointing at 2130968772.
     */
    public static int[] styleable1 = {2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777,
            2130968778, 2130968779, 2130968780, 2130968781};
    /**
     * The field is static but not final, so it is not a compile-time constant: code that reads it
     * fetches the current value from this class at run time instead of copying 1 into its own
     * body.
     */
    public static int styleable1_1 = 1;
    public static int styleable1_2 = 2;
    public static int styleable1_3 = 3;
    public static int styleable1_4 = 4;
    public static int styleable1_5 = 5;
    public static int styleable1_6 = 6;
    public static int styleable1_7 = 7;
    public static int styleable1_8 = 8;
    public static int styleable1_9 = 9;
    /**
     * The highest position the array has: styleable1[styleable1_10] is 2130968781, and any index
     * of 11 or more throws ArrayIndexOutOfBoundsException.
     */
    public static int styleable1_10 = 10;

    /**
     * 124 entries, indexes 0 to 123. Order carries meaning here, because the index fields below
     * store positions rather than ids. Inserting or removing one element before position k shifts
     * every later entry, and every field from k onward would then select a different id.
     */
    public static int[] styleable2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968641,
            2130968701, 2130968702, 2130968703, 2130968832, 2130968971, 2130968972, 2130969073, 2130969185, 2130969186,
            2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
            2130969196, 2130969197, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969237, 2130969353,
            2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
            2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371,
            2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380,
            2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389,
            2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398,
            2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408,
            2130969411, 2130969416, 2130969582, 2130969583, 2130969637, 2130969645, 2130969657, 2130969683, 2130969684,
            2130969685, 2130970046, 2130970048, 2130970050, 2130970075};
    /**
     * No initializer, so Java sets it to 0 when the class loads; styleable2[styleable2_0] is
     * 16842948, the same first entry that styleable3 and styleable6 hold.
     */
    public static int styleable2_0;
    public static int styleable2_1 = 1;
    public static int styleable2_2 = 2;
    public static int styleable2_3 = 3;
    public static int styleable2_4 = 4;
    public static int styleable2_5 = 5;
    public static int styleable2_6 = 6;
    public static int styleable2_7 = 7;
    public static int styleable2_8 = 8;
    /**
     * The numbering jumps from 8 to 13. Positions 9 to 12 (16843039, 16843040, 16843071, 16843072)
     * still sit in the array, and they must stay there for styleable2[13] to remain 16843551.
     */
    public static int styleable2_13 = 13;
    public static int styleable2_14 = 14;
    public static int styleable2_15 = 15;
    public static int styleable2_16 = 16;
    public static int styleable2_17 = 17;
    public static int styleable2_18 = 18;
    public static int styleable2_19 = 19;
    public static int styleable2_20 = 20;
    public static int styleable2_21 = 21;
    public static int styleable2_22 = 22;
    public static int styleable2_23 = 23;
    public static int styleable2_24 = 24;
    public static int styleable2_25 = 25;
    public static int styleable2_26 = 26;
    /**
     * Position 27 (2130968637) has no field, so this one selects styleable2[28], which is
     * 2130968641.
     */
    public static int styleable2_28 = 28;
    public static int styleable2_29 = 29;
    public static int styleable2_30 = 30;
    public static int styleable2_31 = 31;
    public static int styleable2_32 = 32;
    public static int styleable2_33 = 33;
    /**
     * Selects 2130969073. styleable6 holds the same id one slot earlier, at 34, because the two
     * arrays diverge after position 33. Swapping styleable2_35 and styleable6_34 between the
     * arrays would therefore read a neighbouring id.
     */
    public static int styleable2_35 = 35;
    /**
     * Positions 36 to 53 have no fields; they hold the run 2130969185 to 2130969203 (without
     * 2130969198). This field therefore lands on styleable2[54], 2130969237.
     */
    public static int styleable2_54 = 54;
    public static int styleable2_55 = 55;
    public static int styleable2_56 = 56;
    public static int styleable2_57 = 57;
    public static int styleable2_58 = 58;
    public static int styleable2_59 = 59;
    public static int styleable2_60 = 60;
    public static int styleable2_61 = 61;
    public static int styleable2_62 = 62;
    public static int styleable2_63 = 63;
    public static int styleable2_64 = 64;
    public static int styleable2_65 = 65;
    public static int styleable2_66 = 66;
    public static int styleable2_67 = 67;
    public static int styleable2_68 = 68;
    public static int styleable2_69 = 69;
    public static int styleable2_70 = 70;
    public static int styleable2_71 = 71;
    public static int styleable2_72 = 72;
    public static int styleable2_73 = 73;
    public static int styleable2_74 = 74;
    public static int styleable2_75 = 75;
    public static int styleable2_76 = 76;
    public static int styleable2_77 = 77;
    public static int styleable2_78 = 78;
    public static int styleable2_79 = 79;
    public static int styleable2_80 = 80;
    public static int styleable2_81 = 81;
    public static int styleable2_82 = 82;
    public static int styleable2_83 = 83;
    public static int styleable2_84 = 84;
    public static int styleable2_85 = 85;
    public static int styleable2_86 = 86;
    public static int styleable2_87 = 87;
    public static int styleable2_88 = 88;
    public static int styleable2_89 = 89;
    public static int styleable2_90 = 90;
    public static int styleable2_91 = 91;
    public static int styleable2_92 = 92;
    public static int styleable2_93 = 93;
    public static int styleable2_94 = 94;
    public static int styleable2_95 = 95;
    public static int styleable2_96 = 96;
    public static int styleable2_97 = 97;
    public static int styleable2_98 = 98;
    public static int styleable2_99 = 99;
    public static int styleable2_100 = 100;
    public static int styleable2_101 = 101;
    public static int styleable2_102 = 102;
    /**
     * Position 103 (2130969402) is skipped, so the fields go from 102 (2130969401) straight to 104
     * (2130969403).
     */
    public static int styleable2_104 = 104;
    public static int styleable2_105 = 105;
    public static int styleable2_106 = 106;
    public static int styleable2_107 = 107;
    public static int styleable2_108 = 108;
    public static int styleable2_109 = 109;
    /**
     * Position 110 (2130969411) is skipped; styleable2[111] is 2130969416.
     */
    public static int styleable2_111 = 111;
    public static int styleable2_112 = 112;
    public static int styleable2_113 = 113;
    public static int styleable2_114 = 114;
    /**
     * Position 115 (2130969645) is skipped; styleable2[116] is 2130969657.
     */
    public static int styleable2_116 = 116;
    public static int styleable2_117 = 117;
    public static int styleable2_118 = 118;
    public static int styleable2_119 = 119;
    public static int styleable2_120 = 120;
    public static int styleable2_121 = 121;
    public static int styleable2_122 = 122;
    /**
     * The last valid index, equal to styleable2.length - 1; it selects 2130970075.
     */
    public static int styleable2_123 = 123;

    /**
     * 115 entries, indexes 0 to 114. Many ids here also appear in styleable2, but shifted:
     * 2130969185 is at 36 in styleable2 and at 37 here. Numbers from one array's fields cannot be
     * reused on the other.
     */
    public static int[] styleable3 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968701, 2130968702, 2130968703, 2130968832,
            2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968968, 2130968971, 2130968972, 2130969185,
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969237,
            2130969345, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360,
            2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369,
            2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378,
            2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387,
            2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396,
            2130969397, 2130969398, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406,
            2130969407, 2130969408, 2130969411, 2130969412, 2130969416};
    /**
     * Defaults to 0 and selects 16842948.
     */
    public static int styleable3_0;
    public static int styleable3_1 = 1;
    public static int styleable3_2 = 2;
    public static int styleable3_3 = 3;
    public static int styleable3_4 = 4;
    public static int styleable3_5 = 5;
    public static int styleable3_6 = 6;
    /**
     * Positions 7 to 13 have no fields, so the next field selects styleable3[14], 16843039.
     */
    public static int styleable3_14 = 14;
    public static int styleable3_15 = 15;
    public static int styleable3_16 = 16;
    public static int styleable3_17 = 17;
    public static int styleable3_18 = 18;
    public static int styleable3_19 = 19;
    /**
     * Positions 20 and 21 are skipped; styleable3[22] is 16843840.
     */
    public static int styleable3_22 = 22;
    /**
     * Positions 23 and 24 (16844091, 16844092) are skipped; styleable3[25] is 2130968701.
     */
    public static int styleable3_25 = 25;
    public static int styleable3_26 = 26;
    public static int styleable3_27 = 27;
    /**
     * Position 28 (2130968832) is skipped; styleable3[29] is 2130968872, the first of five
     * consecutive ids ending at 2130968876.
     */
    public static int styleable3_29 = 29;
    public static int styleable3_30 = 30;
    public static int styleable3_31 = 31;
    public static int styleable3_32 = 32;
    public static int styleable3_33 = 33;
    /**
     * styleable3[34] is 2130968968, the id that styleable38 stores as its only element.
     */
    public static int styleable3_34 = 34;
    public static int styleable3_35 = 35;
    /**
     * styleable3[36] is 2130968972; the following position, 37, holds 2130969185.
     */
    public static int styleable3_36 = 36;
    public static int styleable3_37 = 37;
    public static int styleable3_38 = 38;
    public static int styleable3_39 = 39;
    public static int styleable3_40 = 40;
    public static int styleable3_41 = 41;
    public static int styleable3_42 = 42;
    public static int styleable3_43 = 43;
    public static int styleable3_44 = 44;
    public static int styleable3_45 = 45;
    public static int styleable3_46 = 46;
    public static int styleable3_47 = 47;
    public static int styleable3_48 = 48;
    public static int styleable3_49 = 49;
    public static int styleable3_50 = 50;
    public static int styleable3_51 = 51;
    public static int styleable3_52 = 52;
    public static int styleable3_53 = 53;
    public static int styleable3_54 = 54;
    public static int styleable3_55 = 55;
    public static int styleable3_56 = 56;
    public static int styleable3_57 = 57;
    public static int styleable3_58 = 58;
    public static int styleable3_59 = 59;
    public static int styleable3_60 = 60;
    public static int styleable3_61 = 61;
    public static int styleable3_62 = 62;
    public static int styleable3_63 = 63;
    public static int styleable3_64 = 64;
    public static int styleable3_65 = 65;
    public static int styleable3_66 = 66;
    public static int styleable3_67 = 67;
    public static int styleable3_68 = 68;
    public static int styleable3_69 = 69;
    public static int styleable3_70 = 70;
    public static int styleable3_71 = 71;
    public static int styleable3_72 = 72;
    public static int styleable3_73 = 73;
    public static int styleable3_74 = 74;
    public static int styleable3_75 = 75;
    public static int styleable3_76 = 76;
    public static int styleable3_77 = 77;
    public static int styleable3_78 = 78;
    public static int styleable3_79 = 79;
    public static int styleable3_80 = 80;
    public static int styleable3_81 = 81;
    public static int styleable3_82 = 82;
    public static int styleable3_83 = 83;
    public static int styleable3_84 = 84;
    public static int styleable3_85 = 85;
    public static int styleable3_86 = 86;
    public static int styleable3_87 = 87;
    public static int styleable3_88 = 88;
    public static int styleable3_89 = 89;
    public static int styleable3_90 = 90;
    public static int styleable3_91 = 91;
    public static int styleable3_92 = 92;
    public static int styleable3_93 = 93;
    public static int styleable3_94 = 94;
    public static int styleable3_95 = 95;
    public static int styleable3_96 = 96;
    public static int styleable3_97 = 97;
    public static int styleable3_98 = 98;
    public static int styleable3_99 = 99;
    public static int styleable3_100 = 100;
    public static int styleable3_101 = 101;
    public static int styleable3_102 = 102;
    public static int styleable3_103 = 103;
    public static int styleable3_104 = 104;
    public static int styleable3_105 = 105;
    public static int styleable3_106 = 106;
    public static int styleable3_107 = 107;
    public static int styleable3_108 = 108;
    public static int styleable3_109 = 109;
    public static int styleable3_110 = 110;
    public static int styleable3_111 = 111;
    public static int styleable3_112 = 112;
    public static int styleable3_113 = 113;
    /**
     * Last valid index of the 115-entry array; it selects 2130969416.
     */
    public static int styleable3_114 = 114;

    /**
     * Four consecutive ids, 2130969694 to 2130969697, with a field for every position.
     */
    public static int[] styleable4 = {2130969694, 2130969695, 2130969696, 2130969697};
    /**
     * Defaults to 0 and selects 2130969694.
     */
    public static int styleable4_0;
    public static int styleable4_1 = 1;
    public static int styleable4_2 = 2;
    public static int styleable4_3 = 3;

    /**
     * Two entries: styleable5_0, which defaults to 0, selects 2130968974, and styleable5_1 selects
     * 2130969651.
     */
    public static int[] styleable5 = {2130968974, 2130969651};
    public static int styleable5_0;
    public static int styleable5_1 = 1;

    /**
     * 108 entries, indexes 0 to 107. Positions 0 to 33 hold the same ids as in styleable2. From 34
     * on, the arrays differ, because styleable2[34] (2130968972) has no counterpart here.
     */
    public static int[] styleable6 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968637, 2130968641,
            2130968701, 2130968702, 2130968703, 2130968832, 2130968971, 2130969073, 2130969185, 2130969186, 2130969187,
            2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969237, 2130969353, 2130969354,
            2130969355, 2130969359, 2130969363, 2130969364, 2130969365, 2130969368, 2130969369, 2130969370, 2130969371,
            2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969382,
            2130969387, 2130969388, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397,
            2130969398, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407,
            2130969408, 2130969411, 2130969416, 2130969582, 2130969583, 2130969584, 2130969637, 2130969645, 2130969657,
            2130969683, 2130969684, 2130969685, 2130970046, 2130970048, 2130970050, 2130970075};
    /**
     * Defaults to 0 and selects 16842948.
     */
    public static int styleable6_0;
    public static int styleable6_1 = 1;
    public static int styleable6_2 = 2;
    public static int styleable6_3 = 3;
    public static int styleable6_4 = 4;
    public static int styleable6_5 = 5;
    public static int styleable6_6 = 6;
    public static int styleable6_7 = 7;
    public static int styleable6_8 = 8;
    /**
     * Positions 9 to 12 are skipped, as in styleable2; because the two arrays still agree here,
     * styleable6[13] is 16843551 as well.
     */
    public static int styleable6_13 = 13;
    public static int styleable6_14 = 14;
    public static int styleable6_15 = 15;
    public static int styleable6_16 = 16;
    public static int styleable6_17 = 17;
    public static int styleable6_18 = 18;
    public static int styleable6_19 = 19;
    public static int styleable6_20 = 20;
    public static int styleable6_21 = 21;
    public static int styleable6_22 = 22;
    public static int styleable6_23 = 23;
    public static int styleable6_24 = 24;
    public static int styleable6_25 = 25;
    public static int styleable6_26 = 26;
    public static int styleable6_28 = 28;
    public static int styleable6_29 = 29;
    public static int styleable6_30 = 30;
    public static int styleable6_31 = 31;
    public static int styleable6_32 = 32;
    public static int styleable6_33 = 33;
    /**
     * Selects 2130969073, the id that styleable2 holds at 35. This is the first field whose id
     * differs from the same-numbered slot in styleable2.
     */
    public static int styleable6_34 = 34;
    /**
     * styleable6[54] is 2130969353, while styleable2[54] is 2130969237. Equal numbers on the two
     * field families do not mean equal ids.
     */
    public static int styleable6_54 = 54;
    public static int styleable6_55 = 55;
    public static int styleable6_56 = 56;
    public static int styleable6_57 = 57;
    public static int styleable6_58 = 58;
    public static int styleable6_59 = 59;
    public static int styleable6_60 = 60;
    /**
     * Positions 61 to 63 (2130969368 to 2130969370) are skipped; styleable6[64] is 2130969371.
     */
    public static int styleable6_64 = 64;
    public static int styleable6_65 = 65;
    public static int styleable6_66 = 66;
    public static int styleable6_67 = 67;
    public static int styleable6_68 = 68;
    public static int styleable6_69 = 69;
    public static int styleable6_70 = 70;
    public static int styleable6_71 = 71;
    public static int styleable6_72 = 72;
    public static int styleable6_73 = 73;
    public static int styleable6_74 = 74;
    public static int styleable6_75 = 75;
    public static int styleable6_76 = 76;
    public static int styleable6_77 = 77;
    public static int styleable6_78 = 78;
    public static int styleable6_79 = 79;
    public static int styleable6_80 = 80;
    public static int styleable6_81 = 81;
    public static int styleable6_82 = 82;
    public static int styleable6_83 = 83;
    /**
     * Position 84 (2130969400) is skipped, and this field selects 2130969401. Position 86
     * (2130969402) is skipped next, so styleable6_87 selects 2130969403.
     */
    public static int styleable6_85 = 85;
    public static int styleable6_87 = 87;
    public static int styleable6_88 = 88;
    public static int styleable6_89 = 89;
    public static int styleable6_90 = 90;
    public static int styleable6_91 = 91;
    public static int styleable6_92 = 92;
    public static int styleable6_94 = 94;
    public static int styleable6_95 = 95;
    public static int styleable6_96 = 96;
    public static int styleable6_97 = 97;
    public static int styleable6_98 = 98;
    public static int styleable6_100 = 100;
    public static int styleable6_101 = 101;
    public static int styleable6_102 = 102;
    public static int styleable6_103 = 103;
    public static int styleable6_104 = 104;
    public static int styleable6_105 = 105;
    public static int styleable6_106 = 106;
    /**
     * Last valid index; it selects 2130970075.
     */
    public static int styleable6_107 = 107;

    /**
     * 123 entries, indexes 0 to 122, but index fields exist only for positions 15 to 24, 27 and
     * 28. Positions 0 to 14 and 29 to 122 are still needed as they are, since they fix where the
     * fielded ids fall.
     */
    public static int[] styleable7 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968637, 2130968641, 2130968701, 2130968702, 2130968703, 2130968832, 2130968967, 2130968971, 2130968972,
            2130969047, 2130969073, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969199, 2130969200, 2130969201,
            2130969202, 2130969203, 2130969237, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358,
            2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367,
            2130969368, 2130969369, 2130969370, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377,
            2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
            2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969395, 2130969396,
            2130969397, 2130969398, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406,
            2130969407, 2130969408, 2130969411, 2130969416, 2130969582, 2130969583, 2130969637, 2130969645, 2130969657,
            2130969685, 2130969832, 2130970048, 2130970050};
    /**
     * Selects 16843551. The same id is at 13 in styleable2 and styleable6, and at 0 in
     * styleable11. The two extra ids at 13 and 14 here (16843189, 16843190) push it two places
     * later.
     */
    public static int styleable7_15 = 15;
    public static int styleable7_16 = 16;
    public static int styleable7_17 = 17;
    public static int styleable7_18 = 18;
    public static int styleable7_19 = 19;
    public static int styleable7_20 = 20;
    public static int styleable7_21 = 21;
    public static int styleable7_22 = 22;
    public static int styleable7_23 = 23;
    public static int styleable7_24 = 24;
    /**
     * Positions 25 and 26 are skipped; styleable7[27] is 16843770.
     */
    public static int styleable7_27 = 27;
    /**
     * The highest fielded position, selecting 16843840. Entries from 29 to the end are reachable
     * only by a literal index.
     */
    public static int styleable7_28 = 28;

    /**
     * Eleven entries with a field for every position, 0 to 10.
     */
    public static int[] styleable8 = {2130968651, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024,
            2130969026, 2130969027, 2130969028, 2130969529};
    /**
     * Defaults to 0 and selects 2130968651, the only id here outside the 2130969019 to 2130969028
     * range.
     */
    public static int styleable8_0;
    public static int styleable8_1 = 1;
    public static int styleable8_2 = 2;
    public static int styleable8_3 = 3;
    public static int styleable8_4 = 4;
    public static int styleable8_5 = 5;
    public static int styleable8_6 = 6;
    public static int styleable8_7 = 7;
    public static int styleable8_8 = 8;
    public static int styleable8_9 = 9;
    /**
     * Selects the last entry, 2130969529.
     */
    public static int styleable8_10 = 10;

    /**
     * Eleven consecutive ids, so styleable9[k] equals 2130969226 + k for k from 0 to 10; for
     * example, styleable9_7 selects 2130969233.
     */
    public static int[] styleable9 = {2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232,
            2130969233, 2130969234, 2130969235, 2130969236};
    public static int styleable9_0;
    public static int styleable9_1 = 1;
    public static int styleable9_2 = 2;
    public static int styleable9_3 = 3;
    public static int styleable9_4 = 4;
    public static int styleable9_5 = 5;
    public static int styleable9_6 = 6;
    public static int styleable9_7 = 7;
    public static int styleable9_8 = 8;
    public static int styleable9_9 = 9;
    public static int styleable9_10 = 10;

    /**
     * Fourteen entries, indexes 0 to 13, with every position fielded except 1.
     */
    public static int[] styleable10 = {2130968634, 2130968716, 2130968743, 2130968990, 2130969014, 2130969282, 2130969283,
            2130969284, 2130969285, 2130969615, 2130969716, 2130969722, 2130969733, 2130970077};
    /**
     * Defaults to 0 and selects 2130968634.
     */
    public static int styleable10_0;
    /**
     * Position 1 (2130968716) is skipped; styleable10[2] is 2130968743.
     */
    public static int styleable10_2 = 2;
    public static int styleable10_3 = 3;
    public static int styleable10_4 = 4;
    public static int styleable10_5 = 5;
    public static int styleable10_6 = 6;
    public static int styleable10_7 = 7;
    public static int styleable10_8 = 8;
    public static int styleable10_9 = 9;
    public static int styleable10_10 = 10;
    public static int styleable10_11 = 11;
    public static int styleable10_12 = 12;
    /**
     * Last valid index; it selects 2130970077.
     */
    public static int styleable10_13 = 13;

    /**
     * Nineteen entries. The first ten are the run 16843551 to 16843560, which also appears in
     * styleable2, styleable6 and styleable7 at other offsets.
     */
    public static int[] styleable11 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130969018, 2130969221, 2130969582, 2130969584, 2130970046, 2130970048,
            2130970050};
    /**
     * Defaults to 0 and selects 16843551.
     */
    public static int styleable11_0;
    public static int styleable11_1 = 1;
    public static int styleable11_2 = 2;
    public static int styleable11_3 = 3;
    public static int styleable11_4 = 4;
    public static int styleable11_5 = 5;
    public static int styleable11_6 = 6;
    public static int styleable11_7 = 7;
    public static int styleable11_8 = 8;
    public static int styleable11_9 = 9;
    public static int styleable11_10 = 10;
    public static int styleable11_11 = 11;
    public static int styleable11_12 = 12;
    public static int styleable11_13 = 13;
    public static int styleable11_14 = 14;
    public static int styleable11_15 = 15;
    /**
     * Position 16 (2130970046) is skipped, so this field selects styleable11[17], 2130970048.
     */
    public static int styleable11_17 = 17;
    /**
     * Last valid index; it selects 2130970050.
     */
    public static int styleable11_18 = 18;

    /**
     * 21 entries. Positions 0 to 15 match styleable17 id for id. After that, this array runs
     * 2130970079 to 2130970083, while styleable17 runs 2130970078 to 2130970082.
     */
    public static int[] styleable12 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130969018, 2130969221, 2130969582, 2130969584, 2130970048, 2130970050, 2130970079, 2130970080,
            2130970081, 2130970082, 2130970083};
    /**
     * Defaults to 0 and selects 16843551.
     */
    public static int styleable12_0;
    public static int styleable12_1 = 1;
    public static int styleable12_2 = 2;
    public static int styleable12_3 = 3;
    public static int styleable12_4 = 4;
    public static int styleable12_5 = 5;
    public static int styleable12_6 = 6;
    public static int styleable12_7 = 7;
    public static int styleable12_8 = 8;
    public static int styleable12_9 = 9;
    public static int styleable12_10 = 10;
    public static int styleable12_11 = 11;
    public static int styleable12_12 = 12;
    public static int styleable12_13 = 13;
    public static int styleable12_14 = 14;
    public static int styleable12_15 = 15;
    /**
     * Selects 2130970079, which styleable17 holds one slot later, at 17, where styleable17_17
     * points.
     */
    public static int styleable12_16 = 16;
    public static int styleable12_17 = 17;
    public static int styleable12_18 = 18;
    public static int styleable12_19 = 19;
    /**
     * Last valid index; it selects 2130970083.
     */
    public static int styleable12_20 = 20;

    /**
     * Zero-length arrays with no index fields. Their length is 0, a loop over them runs no
     * iterations, and any index, including 0, throws ArrayIndexOutOfBoundsException. Each new
     * int[0] creates its own object, so the three are distinct.
     */
    public static int[] styleable13 = new int[0];
    public static int[] styleable14 = new int[0];
    public static int[] styleable15 = new int[0];

    /**
     * Twelve entries with a field for every position, 0 to 11.
     */
    public static int[] styleable16 = {2130969018, 2130969073, 2130969221, 2130969334, 2130969584, 2130969637, 2130969639,
            2130969640, 2130969641, 2130969642, 2130969807, 2130970048};
    /**
     * Defaults to 0 and selects 2130969018.
     */
    public static int styleable16_0;
    public static int styleable16_1 = 1;
    public static int styleable16_2 = 2;
    public static int styleable16_3 = 3;
    public static int styleable16_4 = 4;
    public static int styleable16_5 = 5;
    public static int styleable16_6 = 6;
    public static int styleable16_7 = 7;
    public static int styleable16_8 = 8;
    public static int styleable16_9 = 9;
    public static int styleable16_10 = 10;
    public static int styleable16_11 = 11;

    /**
     * 21 entries sharing positions 0 to 15 with styleable12. The extra id 2130970078 at 16 moves
     * each later entry one slot past its place in styleable12.
     */
    public static int[] styleable17 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130969018, 2130969221, 2130969582, 2130969584, 2130970048, 2130970050, 2130970078, 2130970079,
            2130970080, 2130970081, 2130970082};
    /**
     * Defaults to 0 and selects 16843551.
     */
    public static int styleable17_0;
    public static int styleable17_1 = 1;
    public static int styleable17_2 = 2;
    public static int styleable17_3 = 3;
    public static int styleable17_4 = 4;
    public static int styleable17_5 = 5;
    public static int styleable17_6 = 6;
    public static int styleable17_7 = 7;
    public static int styleable17_8 = 8;
    public static int styleable17_9 = 9;
    public static int styleable17_10 = 10;
    public static int styleable17_11 = 11;
    public static int styleable17_12 = 12;
    public static int styleable17_13 = 13;
    public static int styleable17_14 = 14;
    public static int styleable17_15 = 15;
    /**
     * Position 16 (2130970078) is skipped; this field selects 2130970079.
     */
    public static int styleable17_17 = 17;
    public static int styleable17_18 = 18;
    /**
     * Position 19 (2130970081) is skipped; this field selects the last entry, 2130970082.
     */
    public static int styleable17_20 = 20;

    /**
     * Thirteen entries with a field for every position, 0 to 12.
     */
    public static int[] styleable18 = {2130969221, 2130969584, 2130969585, 2130969586, 2130969604, 2130969606, 2130969607,
            2130970052, 2130970053, 2130970054, 2130970072, 2130970073, 2130970074};
    /**
     * Defaults to 0 and selects 2130969221.
     */
    public static int styleable18_0;
    public static int styleable18_1 = 1;
    public static int styleable18_2 = 2;
    public static int styleable18_3 = 3;
    public static int styleable18_4 = 4;
    public static int styleable18_5 = 5;
    public static int styleable18_6 = 6;
    public static int styleable18_7 = 7;
    public static int styleable18_8 = 8;
    public static int styleable18_9 = 9;
    public static int styleable18_10 = 10;
    public static int styleable18_11 = 11;
    public static int styleable18_12 = 12;

    /**
     * 76 entries, indexes 0 to 75, with fields reaching only up to 71. Positions 72 to 75
     * (2130969501, 2130969507, 2130969531, 2130969535) have no field.
     */
    public static int[] styleable19 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968701, 2130968702, 2130968703, 2130968832, 2130968971, 2130968972, 2130969237, 2130969353, 2130969354,
            2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363,
            2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372,
            2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381,
            2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969388, 2130969389, 2130969390, 2130969391,
            2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969400, 2130969401,
            2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969411, 2130969416,
            2130969501, 2130969507, 2130969531, 2130969535};
    /**
     * Defaults to 0 and selects 16842948.
     */
    public static int styleable19_0;
    public static int styleable19_1 = 1;
    public static int styleable19_2 = 2;
    public static int styleable19_3 = 3;
    public static int styleable19_4 = 4;
    public static int styleable19_5 = 5;
    public static int styleable19_6 = 6;
    public static int styleable19_7 = 7;
    public static int styleable19_8 = 8;
    public static int styleable19_9 = 9;
    public static int styleable19_10 = 10;
    public static int styleable19_11 = 11;
    public static int styleable19_12 = 12;
    public static int styleable19_13 = 13;
    /**
     * Position 14 (2130968972) is skipped; styleable19[15] is 2130969237.
     */
    public static int styleable19_15 = 15;
    public static int styleable19_16 = 16;
    public static int styleable19_17 = 17;
    public static int styleable19_18 = 18;
    public static int styleable19_19 = 19;
    /**
     * Positions 20 and 21 are skipped; styleable19[22] is 2130969359.
     */
    public static int styleable19_22 = 22;
    public static int styleable19_23 = 23;
    public static int styleable19_24 = 24;
    public static int styleable19_25 = 25;
    public static int styleable19_26 = 26;
    public static int styleable19_27 = 27;
    public static int styleable19_28 = 28;
    public static int styleable19_29 = 29;
    public static int styleable19_30 = 30;
    public static int styleable19_31 = 31;
    public static int styleable19_32 = 32;
    public static int styleable19_33 = 33;
    public static int styleable19_34 = 34;
    /**
     * Positions 35 and 36 are skipped; styleable19[37] is 2130969374.
     */
    public static int styleable19_37 = 37;
    public static int styleable19_38 = 38;
    public static int styleable19_39 = 39;
    public static int styleable19_40 = 40;
    public static int styleable19_41 = 41;
    public static int styleable19_42 = 42;
    public static int styleable19_43 = 43;
    public static int styleable19_44 = 44;
    public static int styleable19_45 = 45;
    public static int styleable19_46 = 46;
    public static int styleable19_47 = 47;
    public static int styleable19_48 = 48;
    public static int styleable19_49 = 49;
    public static int styleable19_50 = 50;
    public static int styleable19_51 = 51;
    public static int styleable19_52 = 52;
    public static int styleable19_53 = 53;
    public static int styleable19_54 = 54;
    public static int styleable19_55 = 55;
    public static int styleable19_56 = 56;
    /**
     * Position 57 (2130969395) is skipped; styleable19[58] is 2130969396.
     */
    public static int styleable19_58 = 58;
    public static int styleable19_59 = 59;
    public static int styleable19_60 = 60;
    public static int styleable19_61 = 61;
    public static int styleable19_62 = 62;
    /**
     * Position 63 (2130969401) is skipped; styleable19[64] is 2130969402.
     */
    public static int styleable19_64 = 64;
    public static int styleable19_65 = 65;
    public static int styleable19_66 = 66;
    public static int styleable19_67 = 67;
    public static int styleable19_68 = 68;
    public static int styleable19_69 = 69;
    /**
     * Position 70 (2130969411) is skipped; this field selects 2130969416.
     */
    public static int styleable19_71 = 71;

    /**
     * Six consecutive ids, 2130969536 to 2130969541, with a field for every position.
     */
    public static int[] styleable20 = {2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541};
    /**
     * Defaults to 0 and selects 2130969536.
     */
    public static int styleable20_0;
    public static int styleable20_1 = 1;
    public static int styleable20_2 = 2;
    public static int styleable20_3 = 3;
    public static int styleable20_4 = 4;
    public static int styleable20_5 = 5;

    /**
     * Ten entries with a field for every position, 0 to 9.
     */
    public static int[] styleable21 = {2130968637, 2130968641, 2130969073, 2130969581, 2130969583, 2130969637, 2130969683,
            2130969684, 2130969685, 2130970048};
    /**
     * Defaults to 0 and selects 2130968637.
     */
    public static int styleable21_0;
    public static int styleable21_1 = 1;
    public static int styleable21_2 = 2;
    public static int styleable21_3 = 3;
    public static int styleable21_4 = 4;
    public static int styleable21_5 = 5;
    public static int styleable21_6 = 6;
    public static int styleable21_7 = 7;
    public static int styleable21_8 = 8;
    /**
     * Last valid index; it selects 2130970048.
     */
    public static int styleable21_9 = 9;

    /**
     * Eight consecutive ids, 2130969571 to 2130969578, so styleable22[k] equals 2130969571 + k.
     */
    public static int[] styleable22 = {2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577,
            2130969578};
    public static int styleable22_0;
    public static int styleable22_1 = 1;
    public static int styleable22_2 = 2;
    public static int styleable22_3 = 3;
    public static int styleable22_4 = 4;
    public static int styleable22_5 = 5;
    public static int styleable22_6 = 6;
    public static int styleable22_7 = 7;

    /**
     * Two entries: styleable23_0, which defaults to 0, selects 2130969605, and styleable23_1
     * selects 2130969608.
     */
    public static int[] styleable23 = {2130969605, 2130969608};
    public static int styleable23_0;
    public static int styleable23_1 = 1;

    /**
     * 25 entries, indexes 0 to 24. Positions 6 and 21 have no field, but they stay in place so
     * that the fields after them keep selecting the intended ids.
     */
    public static int[] styleable24 = {16842901, 16842902, 16842903, 16842904, 16842927, 16843087, 16843108, 16843692, 16844085,
            2130968719, 2130968720, 2130969735, 2130969947, 2130969948, 2130969949, 2130969950, 2130969951, 2130969966,
            2130969967, 2130969968, 2130969969, 2130969973, 2130969974, 2130969975, 2130969976};
    /**
     * Defaults to 0 and selects 16842901. The same id also opens styleable33.
     */
    public static int styleable24_0;
    public static int styleable24_1 = 1;
    public static int styleable24_2 = 2;
    public static int styleable24_3 = 3;
    public static int styleable24_4 = 4;
    public static int styleable24_5 = 5;
    /**
     * Position 6 (16843108) is skipped; styleable24[7] is 16843692.
     */
    public static int styleable24_7 = 7;
    public static int styleable24_8 = 8;
    public static int styleable24_9 = 9;
    public static int styleable24_10 = 10;
    public static int styleable24_11 = 11;
    public static int styleable24_12 = 12;
    public static int styleable24_13 = 13;
    public static int styleable24_14 = 14;
    public static int styleable24_15 = 15;
    public static int styleable24_16 = 16;
    public static int styleable24_17 = 17;
    public static int styleable24_18 = 18;
    public static int styleable24_19 = 19;
    public static int styleable24_20 = 20;
    /**
     * Position 21 (2130969973) is skipped; styleable24[22] is 2130969974.
     */
    public static int styleable24_22 = 22;
    public static int styleable24_23 = 23;
    /**
     * Last valid index; it selects 2130969976.
     */
    public static int styleable24_24 = 24;

    /**
     * Six entries with a field for every position, 0 to 5.
     */
    public static int[] styleable25 = {2130968645, 2130969015, 2130969345, 2130969542, 2130969582, 2130969780};
    public static int styleable25_0;
    public static int styleable25_1 = 1;
    public static int styleable25_2 = 2;
    public static int styleable25_3 = 3;
    public static int styleable25_4 = 4;
    public static int styleable25_5 = 5;

    /**
     * Two entries: index 0 (the default) selects 2130969036 and index 1 selects 2130969346. The id
     * 2130969346 is also styleable35[5].
     */
    public static int[] styleable26 = {2130969036, 2130969346};
    public static int styleable26_0;
    public static int styleable26_1 = 1;

    /**
     * Three consecutive ids, 2130969906 to 2130969908.
     */
    public static int[] styleable27 = {2130969906, 2130969907, 2130969908};
    public static int styleable27_0;
    public static int styleable27_1 = 1;
    public static int styleable27_2 = 2;

    /**
     * Two entries: 2130968878 at 0 and 2130969905 at 1.
     */
    public static int[] styleable28 = {2130968878, 2130969905};
    public static int styleable28_0;
    public static int styleable28_1 = 1;

    /**
     * Nineteen entries with a field for every position, 0 to 18.
     */
    public static int[] styleable29 = {2130968653, 2130969069, 2130969070, 2130969071, 2130969421, 2130969497, 2130969506,
            2130969587, 2130969597, 2130969610, 2130969715, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821,
            2130970030, 2130970031, 2130970032};
    /**
     * Defaults to 0 and selects 2130968653.
     */
    public static int styleable29_0;
    public static int styleable29_1 = 1;
    public static int styleable29_2 = 2;
    public static int styleable29_3 = 3;
    public static int styleable29_4 = 4;
    public static int styleable29_5 = 5;
    public static int styleable29_6 = 6;
    public static int styleable29_7 = 7;
    public static int styleable29_8 = 8;
    public static int styleable29_9 = 9;
    public static int styleable29_10 = 10;
    public static int styleable29_11 = 11;
    public static int styleable29_12 = 12;
    public static int styleable29_13 = 13;
    public static int styleable29_14 = 14;
    public static int styleable29_15 = 15;
    public static int styleable29_16 = 16;
    public static int styleable29_17 = 17;
    public static int styleable29_18 = 18;

    /**
     * Five entries. Position 2 (2130969387) has no field, so the fields are 0, 1, 3 and 4.
     */
    public static int[] styleable30 = {16842972, 16843551, 2130969387, 2130969582, 2130970075};
    public static int styleable30_0;
    public static int styleable30_1 = 1;
    /**
     * Selects styleable30[3], 2130969582.
     */
    public static int styleable30_3 = 3;
    public static int styleable30_4 = 4;

    /**
     * Two entries. The id at 1, 2130968973, is also styleable36[0], again an example of one id at
     * different positions.
     */
    public static int[] styleable31 = {16842960, 2130968973};
    public static int styleable31_0;
    public static int styleable31_1 = 1;

    /**
     * A one-element array, so 0 is its only valid index.
     */
    public static int[] styleable32 = {2130969040};
    /**
     * Defaults to 0, the array's only position, and selects 2130969040.
     */
    public static int styleable32_0;

    /**
     * Fourteen entries and no index fields, so readers must count positions from 0 themselves. Its
     * first three ids match styleable24[0..2], and styleable33[3] (16843087) is the id that
     * styleable24 holds at 5.
     */
    public static int[] styleable33 = {16842901, 16842902, 16842903, 16843087, 16843105, 16843106, 16843107, 16843108, 16843692,
            2130968719, 2130968720, 2130969955, 2130969966, 2130969967};

    /**
     * Twelve entries with a field for every position. It starts at 16843552, the id that
     * styleable11 holds at 1.
     */
    public static int[] styleable34 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130970046};
    /**
     * Defaults to 0 and selects 16843552.
     */
    public static int styleable34_0;
    public static int styleable34_1 = 1;
    public static int styleable34_2 = 2;
    public static int styleable34_3 = 3;
    public static int styleable34_4 = 4;
    public static int styleable34_5 = 5;
    public static int styleable34_6 = 6;
    public static int styleable34_7 = 7;
    public static int styleable34_8 = 8;
    public static int styleable34_9 = 9;
    public static int styleable34_10 = 10;
    public static int styleable34_11 = 11;

    /**
     * Eleven entries with a field for every position, 0 to 10.
     */
    public static int[] styleable35 = {16842960, 2130968661, 2130968969, 2130968970, 2130969091, 2130969346, 2130969579,
            2130969637, 2130969824, 2130970047, 2130970049};
    /**
     * Defaults to 0 and selects 16842960.
     */
    public static int styleable35_0;
    public static int styleable35_1 = 1;
    public static int styleable35_2 = 2;
    public static int styleable35_3 = 3;
    public static int styleable35_4 = 4;
    public static int styleable35_5 = 5;
    public static int styleable35_6 = 6;
    public static int styleable35_7 = 7;
    public static int styleable35_8 = 8;
    public static int styleable35_9 = 9;
    public static int styleable35_10 = 10;

    /**
     * Five entries, fielded 0 to 4. The first, 2130968973, is shared with styleable31; the other
     * four are consecutive, 2130969702 to 2130969705.
     */
    public static int[] styleable36 = {2130968973, 2130969702, 2130969703, 2130969704, 2130969705};
    public static int styleable36_0;
    public static int styleable36_1 = 1;
    public static int styleable36_2 = 2;
    public static int styleable36_3 = 3;
    public static int styleable36_4 = 4;

    /**
     * Fifteen entries with a field for every position, 0 to 14.
     */
    public static int[] styleable37 = {16842960, 2130968576, 2130968577, 2130968877, 2130969091, 2130969277, 2130969278,
            2130969579, 2130969584, 2130969609, 2130969637, 2130969758, 2130970047, 2130970058, 2130970071};
    /**
     * Defaults to 0 and selects 16842960, the same first id as styleable35.
     */
    public static int styleable37_0;
    public static int styleable37_1 = 1;
    public static int styleable37_2 = 2;
    public static int styleable37_3 = 3;
    public static int styleable37_4 = 4;
    public static int styleable37_5 = 5;
    public static int styleable37_6 = 6;
    public static int styleable37_7 = 7;
    public static int styleable37_8 = 8;
    public static int styleable37_9 = 9;
    public static int styleable37_10 = 10;
    public static int styleable37_11 = 11;
    public static int styleable37_12 = 12;
    public static int styleable37_13 = 13;
    /**
     * Last valid index; it selects 2130970071.
     */
    public static int styleable37_14 = 14;

    /**
     * A one-element array holding 2130968968, the same id that styleable3 holds at 34.
     */
    public static int[] styleable38 = {2130968968};
    /**
     * Defaults to 0, the array's only valid index.
     */
    public static int styleable38_0;
}
