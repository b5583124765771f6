/*
 * Holds two kinds of fixed data for the control styles. One is a series of int constants, INDEX_1
 * to INDEX_344. The other is seventy-one int arrays, ATTRS_1 to ATTRS_71. The class is abstract
 * and declares no constructor or method, and nothing in it reads, combines or changes these
 * values, so all use happens in code that names a field directly. INDEX values are small, from 0
 * to 74, never negative, and often repeated. Each ATTRS array lists large values in strictly
 * ascending order. No INDEX constant is tied to any ATTRS array in this code.
 */
package app.ui.res;

/**
 * 各种控件的外部样式定义.
 *
 */
public abstract class StyleAttrs
{
    /**
     * Each INDEX field is a Java constant variable (a static final int set from a literal), so the
     * compiler copies its number into every class that reads it. After changing a number here,
     * recompile every class that uses it, or those classes keep the old value.
     */
    public static final int INDEX_1 = 6;

    /**
     * INDEX_2 is 32, and INDEX_45 and INDEX_215 also hold 32. Code that receives only the number
     * cannot tell which of these fields it came from.
     */
    public static final int INDEX_2 = 32;

    public static final int INDEX_3 = 26;

    public static final int INDEX_4 = 5;

    public static final int INDEX_5 = 3;

    public static final int INDEX_6 = 1;

    /**
     * 53 starts a run that climbs by one across later fields: 54 at INDEX_14, 55 at INDEX_20 and
     * so on to 62 at INDEX_67. It then jumps to 65 at INDEX_73 and ends at 74 at INDEX_136.
     */
    public static final int INDEX_7 = 53;

    public static final int INDEX_8 = 7;

    public static final int INDEX_9 = 33;

    public static final int INDEX_10 = 27;

    /**
     * INDEX_11 repeats the 6 of INDEX_1. Later INDEX_25, INDEX_41 and INDEX_63 hold 6 as well, so
     * duplicate values are normal in this list.
     */
    public static final int INDEX_11 = 6;

    public static final int INDEX_12 = 4;

    public static final int INDEX_13 = 2;

    public static final int INDEX_14 = 54;

    public static final int INDEX_15 = 8;

    public static final int INDEX_16 = 34;

    public static final int INDEX_17 = 28;

    public static final int INDEX_18 = 5;

    public static final int INDEX_19 = 3;

    public static final int INDEX_20 = 55;

    public static final int INDEX_21 = 9;

    public static final int INDEX_22 = 35;

    public static final int INDEX_23 = 29;

    /**
     * Zero is a legal value here. INDEX_24 is the first field set to 0, and INDEX_40, INDEX_57,
     * INDEX_64 and INDEX_65 are among the many later fields that share it.
     */
    public static final int INDEX_24 = 0;

    public static final int INDEX_25 = 6;

    public static final int INDEX_26 = 4;

    public static final int INDEX_27 = 56;

    public static final int INDEX_28 = 10;

    public static final int INDEX_29 = 36;

    public static final int INDEX_30 = 30;

    public static final int INDEX_31 = 1;

    public static final int INDEX_32 = 7;

    public static final int INDEX_33 = 5;

    public static final int INDEX_34 = 57;

    public static final int INDEX_35 = 11;

    public static final int INDEX_36 = 37;

    public static final int INDEX_37 = 31;

    public static final int INDEX_38 = 2;

    public static final int INDEX_39 = 8;

    public static final int INDEX_40 = 0;

    public static final int INDEX_41 = 6;

    public static final int INDEX_42 = 58;

    public static final int INDEX_43 = 12;

    public static final int INDEX_44 = 39;

    public static final int INDEX_45 = 32;

    public static final int INDEX_46 = 3;

    public static final int INDEX_47 = 9;

    public static final int INDEX_48 = 7;

    public static final int INDEX_49 = 59;

    public static final int INDEX_50 = 13;

    public static final int INDEX_51 = 40;

    public static final int INDEX_52 = 4;

    public static final int INDEX_53 = 8;

    public static final int INDEX_54 = 60;

    public static final int INDEX_55 = 14;

    public static final int INDEX_56 = 41;

    public static final int INDEX_57 = 0;

    public static final int INDEX_58 = 5;

    public static final int INDEX_59 = 9;

    public static final int INDEX_60 = 61;

    public static final int INDEX_61 = 15;

    public static final int INDEX_62 = 1;

    public static final int INDEX_63 = 6;

    public static final int INDEX_64 = 0;

    /**
     * INDEX_64 and INDEX_65 are both 0, and INDEX_66 jumps to 10. The number in a field's name
     * gives no hint of its value or of the values around it.
     */
    public static final int INDEX_65 = 0;

    public static final int INDEX_66 = 10;

    public static final int INDEX_67 = 62;

    public static final int INDEX_68 = 16;

    public static final int INDEX_69 = 0;

    public static final int INDEX_70 = 7;

    public static final int INDEX_71 = 1;

    public static final int INDEX_72 = 11;

    /**
     * This 65 follows the 62 of INDEX_67. No INDEX field anywhere holds 63 or 64, so the set of
     * values has a gap near its top.
     */
    public static final int INDEX_73 = 65;

    public static final int INDEX_74 = 17;

    public static final int INDEX_75 = 1;

    public static final int INDEX_76 = 8;

    public static final int INDEX_77 = 2;

    public static final int INDEX_78 = 12;

    public static final int INDEX_79 = 66;

    public static final int INDEX_80 = 18;

    public static final int INDEX_81 = 2;

    public static final int INDEX_82 = 9;

    public static final int INDEX_83 = 3;

    public static final int INDEX_84 = 13;

    public static final int INDEX_85 = 67;

    public static final int INDEX_86 = 19;

    public static final int INDEX_87 = 3;

    public static final int INDEX_88 = 0;

    public static final int INDEX_89 = 10;

    public static final int INDEX_90 = 4;

    public static final int INDEX_91 = 0;

    public static final int INDEX_92 = 14;

    public static final int INDEX_93 = 68;

    public static final int INDEX_94 = 20;

    public static final int INDEX_95 = 4;

    public static final int INDEX_96 = 1;

    public static final int INDEX_97 = 11;

    /**
     * INDEX_98 is 6 while its neighbours INDEX_97 and INDEX_99 are 11 and 1. The values rise and
     * fall across the declaration order and are not sorted.
     */
    public static final int INDEX_98 = 6;

    public static final int INDEX_99 = 1;

    public static final int INDEX_100 = 15;

    public static final int INDEX_101 = 69;

    public static final int INDEX_102 = 21;

    public static final int INDEX_103 = 5;

    public static final int INDEX_104 = 12;

    public static final int INDEX_105 = 7;

    public static final int INDEX_106 = 2;

    public static final int INDEX_107 = 16;

    public static final int INDEX_108 = 70;

    public static final int INDEX_109 = 22;

    public static final int INDEX_110 = 6;

    public static final int INDEX_111 = 0;

    public static final int INDEX_112 = 13;

    public static final int INDEX_113 = 8;

    public static final int INDEX_114 = 3;

    public static final int INDEX_115 = 17;

    public static final int INDEX_116 = 71;

    public static final int INDEX_117 = 24;

    public static final int INDEX_118 = 1;

    public static final int INDEX_119 = 14;

    public static final int INDEX_120 = 9;

    public static final int INDEX_121 = 4;

    public static final int INDEX_122 = 18;

    public static final int INDEX_123 = 72;

    public static final int INDEX_124 = 2;

    public static final int INDEX_125 = 15;

    public static final int INDEX_126 = 10;

    public static final int INDEX_127 = 5;

    public static final int INDEX_128 = 19;

    public static final int INDEX_129 = 73;

    public static final int INDEX_130 = 0;

    public static final int INDEX_131 = 0;

    public static final int INDEX_132 = 3;

    public static final int INDEX_133 = 16;

    public static final int INDEX_134 = 6;

    public static final int INDEX_135 = 20;

    /**
     * At 74, INDEX_136 holds the largest INDEX value. ATTRS_69, the longest array, has 75 entries,
     * so its valid positions are 0 to 74. Used as a position in any shorter array, 74 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int INDEX_136 = 74;

    public static final int INDEX_137 = 1;

    public static final int INDEX_138 = 4;

    public static final int INDEX_139 = 17;

    public static final int INDEX_140 = 7;

    public static final int INDEX_141 = 21;

    public static final int INDEX_142 = 0;

    public static final int INDEX_143 = 5;

    public static final int INDEX_144 = 18;

    public static final int INDEX_145 = 0;

    public static final int INDEX_146 = 8;

    public static final int INDEX_147 = 22;

    public static final int INDEX_148 = 0;

    public static final int INDEX_149 = 1;

    /**
     * INDEX_145, INDEX_148 and INDEX_150 are all 0 within six declarations. Any 0 from this list
     * therefore maps back to many possible fields.
     */
    public static final int INDEX_150 = 0;

    public static final int INDEX_151 = 6;

    public static final int INDEX_152 = 19;

    public static final int INDEX_153 = 1;

    public static final int INDEX_154 = 9;

    public static final int INDEX_155 = 23;

    public static final int INDEX_156 = 1;

    public static final int INDEX_157 = 3;

    public static final int INDEX_158 = 1;

    public static final int INDEX_159 = 7;

    public static final int INDEX_160 = 21;

    public static final int INDEX_161 = 2;

    public static final int INDEX_162 = 24;

    public static final int INDEX_163 = 2;

    public static final int INDEX_164 = 4;

    public static final int INDEX_165 = 2;

    public static final int INDEX_166 = 17;

    public static final int INDEX_167 = 22;

    public static final int INDEX_168 = 3;

    public static final int INDEX_169 = 25;

    public static final int INDEX_170 = 5;

    public static final int INDEX_171 = 18;

    public static final int INDEX_172 = 23;

    public static final int INDEX_173 = 2;

    public static final int INDEX_174 = 26;

    public static final int INDEX_175 = 6;

    public static final int INDEX_176 = 0;

    public static final int INDEX_177 = 19;

    public static final int INDEX_178 = 0;

    public static final int INDEX_179 = 3;

    public static final int INDEX_180 = 27;

    public static final int INDEX_181 = 0;

    public static final int INDEX_182 = 7;

    public static final int INDEX_183 = 1;

    public static final int INDEX_184 = 20;

    public static final int INDEX_185 = 0;

    public static final int INDEX_186 = 1;

    public static final int INDEX_187 = 4;

    public static final int INDEX_188 = 28;

    public static final int INDEX_189 = 1;

    public static final int INDEX_190 = 8;

    public static final int INDEX_191 = 2;

    public static final int INDEX_192 = 21;

    public static final int INDEX_193 = 1;

    public static final int INDEX_194 = 5;

    public static final int INDEX_195 = 29;

    public static final int INDEX_196 = 2;

    public static final int INDEX_197 = 9;

    public static final int INDEX_198 = 3;

    /**
     * INDEX_199 is 24, the same as INDEX_117, INDEX_162 and INDEX_294. Each stays a separate
     * field, and changing one leaves the others as they are.
     */
    public static final int INDEX_199 = 24;

    public static final int INDEX_200 = 2;

    public static final int INDEX_201 = 0;

    public static final int INDEX_202 = 6;

    public static final int INDEX_203 = 30;

    public static final int INDEX_204 = 3;

    public static final int INDEX_205 = 10;

    public static final int INDEX_206 = 4;

    public static final int INDEX_207 = 25;

    public static final int INDEX_208 = 3;

    public static final int INDEX_209 = 1;

    public static final int INDEX_210 = 31;

    public static final int INDEX_211 = 4;

    public static final int INDEX_212 = 11;

    public static final int INDEX_213 = 5;

    public static final int INDEX_214 = 4;

    public static final int INDEX_215 = 32;

    public static final int INDEX_216 = 5;

    public static final int INDEX_217 = 12;

    public static final int INDEX_218 = 6;

    public static final int INDEX_219 = 0;

    public static final int INDEX_220 = 5;

    public static final int INDEX_221 = 0;

    public static final int INDEX_222 = 33;

    public static final int INDEX_223 = 6;

    public static final int INDEX_224 = 13;

    public static final int INDEX_225 = 7;

    public static final int INDEX_226 = 1;

    public static final int INDEX_227 = 0;

    public static final int INDEX_228 = 34;

    public static final int INDEX_229 = 7;

    public static final int INDEX_230 = 14;

    public static final int INDEX_231 = 8;

    public static final int INDEX_232 = 0;

    public static final int INDEX_233 = 1;

    public static final int INDEX_234 = 35;

    public static final int INDEX_235 = 8;

    public static final int INDEX_236 = 15;

    public static final int INDEX_237 = 9;

    public static final int INDEX_238 = 0;

    public static final int INDEX_239 = 2;

    public static final int INDEX_240 = 2;

    public static final int INDEX_241 = 36;

    public static final int INDEX_242 = 16;

    public static final int INDEX_243 = 10;

    public static final int INDEX_244 = 2;

    public static final int INDEX_245 = 4;

    public static final int INDEX_246 = 0;

    public static final int INDEX_247 = 3;

    public static final int INDEX_248 = 37;

    public static final int INDEX_249 = 17;

    public static final int INDEX_250 = 11;

    public static final int INDEX_251 = 7;

    public static final int INDEX_252 = 1;

    public static final int INDEX_253 = 4;

    public static final int INDEX_254 = 38;

    public static final int INDEX_255 = 0;

    public static final int INDEX_256 = 18;

    public static final int INDEX_257 = 12;

    public static final int INDEX_258 = 0;

    public static final int INDEX_259 = 2;

    public static final int INDEX_260 = 5;

    /**
     * 39 at INDEX_261 starts a second run that climbs by one: 40 at INDEX_269, 41 at INDEX_277,
     * and so on. INDEX_44 also holds 39, outside this run.
     */
    public static final int INDEX_261 = 39;

    public static final int INDEX_262 = 1;

    public static final int INDEX_263 = 19;

    public static final int INDEX_264 = 13;

    public static final int INDEX_265 = 1;

    public static final int INDEX_266 = 1;

    public static final int INDEX_267 = 3;

    public static final int INDEX_268 = 6;

    public static final int INDEX_269 = 40;

    public static final int INDEX_270 = 2;

    public static final int INDEX_271 = 20;

    public static final int INDEX_272 = 14;

    public static final int INDEX_273 = 2;

    public static final int INDEX_274 = 2;

    public static final int INDEX_275 = 4;

    public static final int INDEX_276 = 7;

    public static final int INDEX_277 = 41;

    public static final int INDEX_278 = 21;

    public static final int INDEX_279 = 15;

    public static final int INDEX_280 = 3;

    public static final int INDEX_281 = 8;

    public static final int INDEX_282 = 42;

    public static final int INDEX_283 = 22;

    public static final int INDEX_284 = 16;

    public static final int INDEX_285 = 4;

    public static final int INDEX_286 = 0;

    public static final int INDEX_287 = 9;

    public static final int INDEX_288 = 43;

    public static final int INDEX_289 = 23;

    public static final int INDEX_290 = 17;

    public static final int INDEX_291 = 5;

    public static final int INDEX_292 = 1;

    public static final int INDEX_293 = 44;

    public static final int INDEX_294 = 24;

    public static final int INDEX_295 = 18;

    public static final int INDEX_296 = 7;

    public static final int INDEX_297 = 2;

    public static final int INDEX_298 = 0;

    public static final int INDEX_299 = 45;

    public static final int INDEX_300 = 25;

    public static final int INDEX_301 = 19;

    public static final int INDEX_302 = 8;

    public static final int INDEX_303 = 46;

    public static final int INDEX_304 = 0;

    public static final int INDEX_305 = 26;

    public static final int INDEX_306 = 20;

    public static final int INDEX_307 = 9;

    public static final int INDEX_308 = 47;

    public static final int INDEX_309 = 1;

    public static final int INDEX_310 = 27;

    public static final int INDEX_311 = 21;

    public static final int INDEX_312 = 0;

    public static final int INDEX_313 = 10;

    public static final int INDEX_314 = 0;

    public static final int INDEX_315 = 48;

    public static final int INDEX_316 = 2;

    public static final int INDEX_317 = 28;

    public static final int INDEX_318 = 22;

    public static final int INDEX_319 = 1;

    public static final int INDEX_320 = 1;

    public static final int INDEX_321 = 49;

    public static final int INDEX_322 = 3;

    public static final int INDEX_323 = 29;

    public static final int INDEX_324 = 23;

    public static final int INDEX_325 = 2;

    public static final int INDEX_326 = 0;

    public static final int INDEX_327 = 2;

    public static final int INDEX_328 = 0;

    public static final int INDEX_329 = 50;

    public static final int INDEX_330 = 4;

    public static final int INDEX_331 = 30;

    public static final int INDEX_332 = 24;

    public static final int INDEX_333 = 3;

    public static final int INDEX_334 = 1;

    public static final int INDEX_335 = 3;

    public static final int INDEX_336 = 51;

    public static final int INDEX_337 = 5;

    public static final int INDEX_338 = 31;

    public static final int INDEX_339 = 25;

    public static final int INDEX_340 = 4;

    public static final int INDEX_341 = 2;

    public static final int INDEX_342 = 4;

    public static final int INDEX_343 = 0;

    /**
     * 52 ends the run that began with 39 at INDEX_261. Together with the run from 53 at INDEX_7,
     * the values 39 through 62 and 65 through 74 are each held by at least one field.
     */
    public static final int INDEX_344 = 52;

    /**
     * Holds nine values in ascending order: three near 16.8 million, then six near 2.13 billion.
     * Every ATTRS array that has values from both bands lists the smaller band first. The final
     * modifier fixes only which array the field refers to; its elements can still be assigned at
     * run time, and any such store is seen by every class that reads the field.
     */
    public static final int ATTRS_1[] = { 16842964, 16843919,
                                         16844096, 2130969211, 2130969281,
                                         2130969617, 2130969618, 2130969619,
                                         2130970244 };

    /**
     * Holds four values as two pairs of neighbours, …235 with …236 and …240 with …241. Array
     * lengths in this class range from 1 to 75, so a loop over any array must take that array's
     * own length.
     */
    public static final int ATTRS_2[] = { 2130970235, 2130970236,
                                         2130970240, 2130970241 };

    /**
     * Three consecutive values, from 2130969613 to 2130969615. Position i holds 2130969613 + i, so
     * position 2 holds 2130969615.
     */
    public static final int ATTRS_3[] = { 2130969613, 2130969614,
                                         2130969615 };

    /**
     * Holds twenty-eight values, all near 2.13 billion. The values 2130968673 to 2130968678 are
     * consecutive, and the run then resumes from 2130968680 to 2130968690, with 2130968679 absent.
     */
    public static final int ATTRS_4[] = { 2130968651, 2130968663,
                                         2130968673, 2130968674, 2130968675,
                                         2130968676, 2130968677, 2130968678,
                                         2130968680, 2130968681, 2130968682,
                                         2130968683, 2130968684, 2130968685,
                                         2130968686, 2130968687, 2130968688,
                                         2130968689, 2130968690, 2130969439,
                                         2130969440, 2130969534, 2130969745,
                                         2130969750, 2130969904, 2130969907,
                                         2130970545, 2130970546 };

    /**
     * Holds sixteen values, with a single value near 16.8 million at position 0 and the rest above
     * 2.13 billion.
     */
    public static final int ATTRS_5[] = { 16843065, 2130969424,
                                         2130969466, 2130969469, 2130969474,
                                         2130969791, 2130970131, 2130970133,
                                         2130970493, 2130970496, 2130970513,
                                         2130970563, 2130970569, 2130970571,
                                         2130970572, 2130970573 };

    /**
     * Holds seventeen values. 2130969211 at position 2 also appears in ATTRS_1, ATTRS_18,
     * ATTRS_20, ATTRS_31, ATTRS_49, ATTRS_51, ATTRS_56 and ATTRS_63, so one value may belong to
     * many arrays.
     */
    public static final int ATTRS_6[] = { 2130968619, 2130968671,
                                         2130969211, 2130969315, 2130969316,
                                         2130969317, 2130969318, 2130969320,
                                         2130969321, 2130969322, 2130969428,
                                         2130969785, 2130969892, 2130969922,
                                         2130969924, 2130969925, 2130970044 };

    /**
     * Holds five values and ends with 2130970106 and 2130970117. That pair makes up the whole of
     * ATTRS_41 and closes many other arrays here.
     */
    public static final int ATTRS_7[] = { 16843072, 2130968948,
                                         2130969496, 2130970106, 2130970117 };

    /**
     * Holds twenty-five values. Its first five match the first five of ATTRS_60, and the two
     * arrays part at position 5. It includes 2130968702 and 2130968704 but not 2130968703, which
     * is the sole value of ATTRS_55.
     */
    public static final int ATTRS_8[] = { 16843039, 16843040,
                                         16843840, 2130968671, 2130968697,
                                         2130968698, 2130968699, 2130968700,
                                         2130968701, 2130968702, 2130968704,
                                         2130968705, 2130968706, 2130968707,
                                         2130969399, 2130969683, 2130969684,
                                         2130969685, 2130969922, 2130969924,
                                         2130969925, 2130969929, 2130970106,
                                         2130970117, 2130970130 };

    /**
     * Eleven consecutive values from 2130968777 to 2130968787. Position i holds 2130968777 + i, so
     * position 10, the last, holds 2130968787.
     */
    public static final int ATTRS_9[] = { 2130968777, 2130968778,
                                         2130968779, 2130968780, 2130968781,
                                         2130968782, 2130968783, 2130968784,
                                         2130968785, 2130968786, 2130968787 };

    /**
     * Holds forty-two values: seven near 16.8 million at positions 0 to 6, then thirty-five near
     * 2.13 billion, the last being 2130970398 at position 41.
     */
    public static final int ATTRS_10[] = { 16842804, 16842901,
                                          16842904, 16842923, 16843039,
                                          16843087, 16843237, 2130968806,
                                          2130968807, 2130968811, 2130968812,
                                          2130968815, 2130968816, 2130968817,
                                          2130968819, 2130968820, 2130968821,
                                          2130968822, 2130968823, 2130968824,
                                          2130968825, 2130968830, 2130968831,
                                          2130968832, 2130968834, 2130968859,
                                          2130968860, 2130968861, 2130968862,
                                          2130968863, 2130968864, 2130968865,
                                          2130969236, 2130969425, 2130969444,
                                          2130969450, 2130970047, 2130970106,
                                          2130970117, 2130970136, 2130970383,
                                          2130970398 };

    /**
     * Holds seven values. Three of them, 2130968826 to 2130968828, are consecutive, and 2130970103
     * and 2130970151 recur in ATTRS_33.
     */
    public static final int ATTRS_11[] = { 2130968805, 2130968826,
                                          2130968827, 2130968828, 2130970103,
                                          2130970149, 2130970151 };

    /**
     * Holds five ascending values between 2130969465 and 2130969473. 2130969473 recurs as the last
     * value of ATTRS_27.
     */
    public static final int ATTRS_12[] = { 2130969465, 2130969468,
                                          2130969470, 2130969472, 2130969473 };

    /**
     * A two-element array, so only positions 0 and 1 are valid.
     */
    public static final int ATTRS_13[] = { 2130968855, 2130968858 };

    /**
     * Holds three values. 2130969717 at position 1 is also the only value of ATTRS_52.
     */
    public static final int ATTRS_14[] = { 2130968856, 2130969717,
                                          2130970104 };

    /**
     * Holds thirty-three values, all near 2.13 billion. It contains the consecutive runs
     * 2130968871 to 2130968876 and 2130969292 to 2130969302.
     */
    public static final int ATTRS_15[] = { 2130968871, 2130968872,
                                          2130968873, 2130968874, 2130968875,
                                          2130968876, 2130968989, 2130969292,
                                          2130969293, 2130969294, 2130969295,
                                          2130969296, 2130969297, 2130969298,
                                          2130969299, 2130969300, 2130969301,
                                          2130969302, 2130969314, 2130969393,
                                          2130969748, 2130970084, 2130970086,
                                          2130970245, 2130970258, 2130970260,
                                          2130970433, 2130970435, 2130970436,
                                          2130970443, 2130970444, 2130970447,
                                          2130970450 };

    /**
     * Two consecutive values, 2130969550 and 2130969551.
     */
    public static final int ATTRS_16[] = { 2130969550, 2130969551 };

    /**
     * Holds three values, and all three also appear in ATTRS_8 in the same relative order.
     */
    public static final int ATTRS_17[] = { 2130968671, 2130969922,
                                          2130969929 };

    /**
     * Holds seven ascending values. The pair 2130969304 and 2130969305 sits at positions 2 and 3.
     */
    public static final int ATTRS_18[] = { 2130968870, 2130969211,
                                          2130969304, 2130969305, 2130969425,
                                          2130970136, 2130970141 };

    /**
     * Two values. The first of them alone makes up ATTRS_21.
     */
    public static final int ATTRS_19[] = { 2130968695, 2130968696 };

    /**
     * Holds twenty-six values. It starts with 16842766, like ATTRS_32, ATTRS_33, ATTRS_61 and
     * ATTRS_69, and has the run 2130969323 to 2130969333 at positions 6 to 16.
     */
    public static final int ATTRS_20[] = { 16842766, 2130968671,
                                          2130968672, 2130968712, 2130969211,
                                          2130969236, 2130969323, 2130969324,
                                          2130969325, 2130969326, 2130969327,
                                          2130969328, 2130969329, 2130969330,
                                          2130969331, 2130969332, 2130969333,
                                          2130969425, 2130969442, 2130969747,
                                          2130969983, 2130970047, 2130970106,
                                          2130970117, 2130970136, 2130970538 };

    /**
     * A one-element array, so position 0 is the only valid one. Its value is also position 0 of
     * ATTRS_19.
     */
    public static final int ATTRS_21[] = { 2130968695 };

    /**
     * Holds five values. The last four, 2130969681 to 2130969685 without 2130969682, are also the
     * first four of ATTRS_25.
     */
    public static final int ATTRS_22[] = { 2130968671, 2130969681,
                                          2130969683, 2130969684, 2130969685 };

    /**
     * Holds four ascending values, ending with 2130970547.
     */
    public static final int ATTRS_23[] = { 2130969436, 2130969441,
                                          2130969624, 2130970547 };

    /**
     * Holds three values: two near 16.8 million, then 2130969395.
     */
    public static final int ATTRS_24[] = { 16843017, 16843264,
                                          2130969395 };

    /**
     * Holds nine values, and every one of them lies between 2130969681 and 2130969929.
     */
    public static final int ATTRS_25[] = { 2130969681, 2130969683,
                                          2130969684, 2130969685, 2130969922,
                                          2130969924, 2130969925, 2130969927,
                                          2130969929 };

    /**
     * Holds five values. The last three, 2130970509, 2130970511 and 2130970512, are close but not
     * all consecutive.
     */
    public static final int ATTRS_26[] = { 2130969464, 2130969471,
                                          2130970509, 2130970511, 2130970512 };

    /**
     * Holds five values. 2130969469 and 2130969473 also appear in ATTRS_5 and ATTRS_12
     * respectively.
     */
    public static final int ATTRS_27[] = { 2130968956, 2130968957,
                                          2130968972, 2130969469, 2130969473 };

    /**
     * Holds five values: four consecutive from 2130968664 to 2130968667, then 2130968671.
     */
    public static final int ATTRS_28[] = { 2130968664, 2130968665,
                                          2130968666, 2130968667, 2130968671 };

    /**
     * Six consecutive values. Position i holds 2130969686 + i, so the last, at position 5, is
     * 2130969691.
     */
    public static final int ATTRS_29[] = { 2130969686, 2130969687,
                                          2130969688, 2130969689, 2130969690,
                                          2130969691 };

    /**
     * Holds seven values. Two near 16.8 million come before five near 2.13 billion, and 2130970144
     * to 2130970147 are consecutive.
     */
    public static final int ATTRS_30[] = { 16843296, 16843916,
                                          2130969201, 2130970144, 2130970145,
                                          2130970146, 2130970147 };

    /**
     * Holds twenty-four values. 16843191 to 16843194 at positions 2 to 5 are the same four values
     * that open ATTRS_35.
     */
    public static final int ATTRS_31[] = { 16842964, 16843014,
                                          16843191, 16843192, 16843193,
                                          16843194, 16843237, 2130968671,
                                          2130968672, 2130968999, 2130969211,
                                          2130969443, 2130969445, 2130969447,
                                          2130969448, 2130969451, 2130969452,
                                          2130969916, 2130970047, 2130970106,
                                          2130970117, 2130970249, 2130970250,
                                          2130970449 };

    /**
     * Holds six values, five of them shared with ATTRS_33. The two arrays differ at position 2,
     * 2130968752 here against 2130968804 there.
     */
    public static final int ATTRS_32[] = { 16842766, 16843027,
                                          2130968752, 2130969477, 2130970106,
                                          2130970117 };

    /**
     * Holds eight values: the five shared with ATTRS_32 plus 2130968804, 2130970103 and
     * 2130970151.
     */
    public static final int ATTRS_33[] = { 16842766, 16843027,
                                          2130968804, 2130969477, 2130970103,
                                          2130970106, 2130970117, 2130970151 };

    /**
     * Holds eleven values. 2130970589 at position 10 is the largest value in any ATTRS array, and
     * 2147483647 minus 2130970589 leaves about 16.5 million below the int limit.
     */
    public static final int ATTRS_34[] = { 16843277, 2130968671,
                                          2130969061, 2130969062, 2130969063,
                                          2130969064, 2130969901, 2130970001,
                                          2130970587, 2130970588, 2130970589 };

    /**
     * Holds ten values: four consecutive ones near 16.8 million, then six near 2.13 billion.
     */
    public static final int ATTRS_35[] = { 16843191, 16843192,
                                          16843193, 16843194, 2130969493,
                                          2130969507, 2130969508, 2130969515,
                                          2130969516, 2130969521 };

    /**
     * Holds thirteen values, with 16843237 alone in the smaller band. It ends with 2130970249 and
     * 2130970250, a pair that also closes ATTRS_31.
     */
    public static final int ATTRS_36[] = { 16843237, 2130968772,
                                          2130968806, 2130968808, 2130968809,
                                          2130968810, 2130968811, 2130970047,
                                          2130970106, 2130970117, 2130970237,
                                          2130970249, 2130970250 };

    /**
     * Holds eleven values. Both values of ATTRS_40 appear here, at positions 5 and 10, and the
     * value of ATTRS_65 is its last.
     */
    public static final int ATTRS_37[] = { 16843015, 2130968744,
                                          2130968746, 2130968748, 2130968749,
                                          2130968755, 2130968796, 2130968813,
                                          2130969240, 2130969247, 2130970540 };

    /**
     * Two consecutive values, 2130970238 and 2130970239.
     */
    public static final int ATTRS_38[] = { 2130970238, 2130970239 };

    /**
     * Holds five ascending values. 2130969128 and 2130969129 also appear in ATTRS_51.
     */
    public static final int ATTRS_39[] = { 2130969126, 2130969128,
                                          2130969129, 2130969131, 2130969536 };

    /**
     * Two values, both found in ATTRS_37. ATTRS_65 holds the second of them alone.
     */
    public static final int ATTRS_40[] = { 2130968755, 2130970540 };

    /**
     * Exactly the pair 2130970106 and 2130970117, which also ends ATTRS_7, ATTRS_32 and many other
     * arrays.
     */
    public static final int ATTRS_41[] = { 2130970106, 2130970117 };

    /**
     * Holds two values, 2130969058 and 2130970248, far apart.
     */
    public static final int ATTRS_42[] = { 2130969058, 2130970248 };

    /**
     * Holds seven values in two runs, 2130970408 to 2130970411 and 2130970498 to 2130970500.
     */
    public static final int ATTRS_43[] = { 2130970408, 2130970409,
                                          2130970410, 2130970411, 2130970498,
                                          2130970499, 2130970500 };

    /**
     * Holds five values. 16844159 and 2130969621 also make up the last two of ATTRS_45.
     */
    public static final int ATTRS_44[] = { 16843958, 16844144,
                                          16844159, 2130969391, 2130969621 };

    /**
     * Holds three values, the last two shared with ATTRS_44 and the first shared with ATTRS_10.
     */
    public static final int ATTRS_45[] = { 16842804, 16844159,
                                          2130969621 };

    /**
     * Holds three ascending values, starting with 2130968671 like ATTRS_6 and ATTRS_17.
     */
    public static final int ATTRS_46[] = { 2130968671, 2130968857,
                                          2130969525 };

    /**
     * Holds five values. The last two, 2130970259 and 2130970434, sit well above the first three.
     */
    public static final int ATTRS_47[] = { 2130969661, 2130969663,
                                          2130969892, 2130970259, 2130970434 };

    /**
     * Holds twelve values. It ends with 2130970106 but, unlike most arrays with that value, does
     * not also hold 2130970117.
     */
    public static final int ATTRS_48[] = { 16843093, 16843097,
                                          16843173, 2130969282, 2130969283,
                                          2130969284, 2130969285, 2130969286,
                                          2130969289, 2130969303, 2130969682,
                                          2130970106 };

    /**
     * Holds twenty-four values, all near 2.13 billion. Several, such as 2130969519 to 2130969521,
     * recur in ATTRS_51.
     */
    public static final int ATTRS_49[] = { 2130968615, 2130968671,
                                          2130969211, 2130969437, 2130969438,
                                          2130969446, 2130969491, 2130969492,
                                          2130969494, 2130969497, 2130969499,
                                          2130969500, 2130969504, 2130969505,
                                          2130969506, 2130969518, 2130969519,
                                          2130969520, 2130969521, 2130969529,
                                          2130969530, 2130969533, 2130969782,
                                          2130969784 };

    /**
     * Holds eighteen values. 2130969922, 2130969927 and 2130969929 at positions 11 to 13 also
     * appear in ATTRS_25.
     */
    public static final int ATTRS_50[] = { 2130968869, 2130968981,
                                          2130969281, 2130969288, 2130969290,
                                          2130969291, 2130969417, 2130969418,
                                          2130969502, 2130969514, 2130969786,
                                          2130969922, 2130969927, 2130969929,
                                          2130970087, 2130970106, 2130970117,
                                          2130970256 };

    /**
     * Holds thirty-eight values, four near 16.8 million at positions 0 to 3. After ATTRS_69 and
     * ATTRS_61 it is the longest array here.
     */
    public static final int ATTRS_51[] = { 16842931, 16842964,
                                          16842973, 16843039, 2130968715,
                                          2130969128, 2130969129, 2130969199,
                                          2130969211, 2130969233, 2130969417,
                                          2130969492, 2130969495, 2130969498,
                                          2130969499, 2130969500, 2130969501,
                                          2130969506, 2130969507, 2130969508,
                                          2130969509, 2130969510, 2130969511,
                                          2130969512, 2130969513, 2130969517,
                                          2130969519, 2130969521, 2130969522,
                                          2130969784, 2130970106, 2130970117,
                                          2130970232, 2130970252, 2130970253,
                                          2130970254, 2130970255, 2130970458 };

    /**
     * A one-element array holding the value that is also at position 1 of ATTRS_14.
     */
    public static final int ATTRS_52[] = { 2130969717 };

    /**
     * Two values, 2130969792 and 2130970544.
     */
    public static final int ATTRS_53[] = { 2130969792, 2130970544 };

    /**
     * A one-element array, so only position 0 is valid.
     */
    public static final int ATTRS_54[] = { 2130969478 };

    /**
     * A one-element array. Its value, 2130968703, is absent from ATTRS_8, which jumps from
     * 2130968702 to 2130968704.
     */
    public static final int ATTRS_55[] = { 2130968703 };

    /**
     * Holds seventeen values, four near 16.8 million. It shares 2130969617 and 2130969618 with
     * ATTRS_1.
     */
    public static final int ATTRS_56[] = { 16842804, 16843039,
                                          16843087, 16843088, 2130968671,
                                          2130969066, 2130969069, 2130969211,
                                          2130969394, 2130969426, 2130969617,
                                          2130969618, 2130969892, 2130970249,
                                          2130970250, 2130970380, 2130970432 };

    /**
     * Holds twenty-nine values. The seven near 16.8 million fill positions 0 to 6, and 2130970555
     * is last, at position 28.
     */
    public static final int ATTRS_57[] = { 16842804, 16842970,
                                          16843039, 16843087, 16843088,
                                          16843296, 16843364, 2130968636,
                                          2130968637, 2130968654, 2130968661,
                                          2130968671, 2130968859, 2130968947,
                                          2130969068, 2130969400, 2130969417,
                                          2130969426, 2130969453, 2130969542,
                                          2130969997, 2130969998, 2130970088,
                                          2130970089, 2130970090, 2130970257,
                                          2130970267, 2130970539, 2130970555 };

    /**
     * Holds ten values, 2130968994 to 2130969004 without 2130968999. That missing value appears in
     * ATTRS_31.
     */
    public static final int ATTRS_58[] = { 2130968994, 2130968995,
                                          2130968996, 2130968997, 2130968998,
                                          2130969000, 2130969001, 2130969002,
                                          2130969003, 2130969004 };

    /**
     * Holds eleven values: seven consecutive from 2130968982 to 2130968988, then four scattered
     * higher values.
     */
    public static final int ATTRS_59[] = { 2130968982, 2130968983,
                                          2130968984, 2130968985, 2130968986,
                                          2130968987, 2130968988, 2130970106,
                                          2130970117, 2130970249, 2130970250 };

    /**
     * Holds eight values. The first five match the start of ATTRS_8, and it ends with the
     * 2130970106 and 2130970117 pair.
     */
    public static final int ATTRS_60[] = { 16843039, 16843040,
                                          16843840, 2130968671, 2130968697,
                                          2130968993, 2130970106, 2130970117 };

    /**
     * Holds sixty-four values. It contains twenty-two consecutive values, from 2130970153 to
     * 2130970174, which start at position 13 and end at position 34.
     */
    public static final int ATTRS_61[] = { 16842766, 16842788,
                                          16842927, 16842948, 16843078,
                                          16843486, 16843487, 2130968797,
                                          2130969414, 2130969415, 2130969528,
                                          2130969531, 2130969793, 2130970153,
                                          2130970154, 2130970155, 2130970156,
                                          2130970157, 2130970158, 2130970159,
                                          2130970160, 2130970161, 2130970162,
                                          2130970163, 2130970164, 2130970165,
                                          2130970166, 2130970167, 2130970168,
                                          2130970169, 2130970170, 2130970171,
                                          2130970172, 2130970173, 2130970174,
                                          2130970405, 2130970406, 2130970407,
                                          2130970412, 2130970413, 2130970414,
                                          2130970418, 2130970419, 2130970420,
                                          2130970421, 2130970422, 2130970426,
                                          2130970427, 2130970428, 2130970429,
                                          2130970493, 2130970494, 2130970495,
                                          2130970497, 2130970501, 2130970502,
                                          2130970503, 2130970504, 2130970505,
                                          2130970506, 2130970507, 2130970508,
                                          2130970510, 2130970512 };

    /**
     * Three consecutive values, 2130970176 to 2130970178. 2130970175 appears neither here nor in
     * the run of ATTRS_61.
     */
    public static final int ATTRS_62[] = { 2130970176, 2130970177,
                                          2130970178 };

    /**
     * Holds ten values, with 16843039 alone in the smaller band at position 0.
     */
    public static final int ATTRS_63[] = { 16843039, 2130968613,
                                          2130968641, 2130968668, 2130968671,
                                          2130968672, 2130969211, 2130969743,
                                          2130970106, 2130970117 };

    /**
     * A one-element array, so position 0 is its only valid position.
     */
    public static final int ATTRS_64[] = { 2130970575 };

    /**
     * A one-element array whose value is also the last of ATTRS_37 and of ATTRS_40.
     */
    public static final int ATTRS_65[] = { 2130970540 };

    /**
     * Holds three values, all near 16.8 million. It is the only ATTRS array with no value near
     * 2.13 billion.
     */
    public static final int ATTRS_66[] = { 16842754, 16842994,
                                          16843087 };

    /**
     * Holds twenty-seven values, from 2130970287 to 2130970315 without 2130970309 and 2130970312.
     * So position i holds 2130970287 + i only up to position 21.
     */
    public static final int ATTRS_67[] = { 2130970287, 2130970288,
                                          2130970289, 2130970290, 2130970291,
                                          2130970292, 2130970293, 2130970294,
                                          2130970295, 2130970296, 2130970297,
                                          2130970298, 2130970299, 2130970300,
                                          2130970301, 2130970302, 2130970303,
                                          2130970304, 2130970305, 2130970306,
                                          2130970307, 2130970308, 2130970310,
                                          2130970311, 2130970313, 2130970314,
                                          2130970315 };

    /**
     * A one-element array holding 2130970388.
     */
    public static final int ATTRS_68[] = { 2130970388 };

    /**
     * Holds seventy-five values, the most of any array here. Its last position is 74, and a
     * position of 75 or more throws ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_69[] = { 16842766, 16842906,
                                          16843039, 16843071, 16843088,
                                          16843095, 16843098, 2130968720,
                                          2130968721, 2130968722, 2130968723,
                                          2130968724, 2130968725, 2130968726,
                                          2130968727, 2130968728, 2130968729,
                                          2130968730, 2130969006, 2130969007,
                                          2130969008, 2130969009, 2130969010,
                                          2130969011, 2130969045, 2130969046,
                                          2130969225, 2130969226, 2130969227,
                                          2130969228, 2130969229, 2130969230,
                                          2130969231, 2130969232, 2130969241,
                                          2130969242, 2130969243, 2130969244,
                                          2130969245, 2130969246, 2130969248,
                                          2130969249, 2130969287, 2130969420,
                                          2130969421, 2130969422, 2130969423,
                                          2130969429, 2130969430, 2130969431,
                                          2130969432, 2130969433, 2130969933,
                                          2130969934, 2130969935, 2130969936,
                                          2130969937, 2130969954, 2130969955,
                                          2130969956, 2130969979, 2130969980,
                                          2130969981, 2130970106, 2130970117,
                                          2130970225, 2130970226, 2130970227,
                                          2130970228, 2130970229, 2130970230,
                                          2130970231, 2130970264, 2130970265,
                                          2130970266 };

    /**
     * Holds three values: 16842804, then the consecutive pair 2130969234 and 2130969235.
     */
    public static final int ATTRS_70[] = { 16842804, 2130969234,
                                          2130969235 };

    /**
     * Holds nine values. Seven are near 16.8 million, then come 2130968671 and 2130970135 at
     * positions 7 and 8.
     */
    public static final int ATTRS_71[] = { 16842804, 16842904,
                                          16842965, 16842998, 16843071,
                                          16843072, 16843087, 2130968671,
                                          2130970135 };

};
