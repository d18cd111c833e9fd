/*
 * Holds 201 int constants whose names give each value in hexadecimal; all share the high part
 * 0x7F09 and span 2131296271 to 2131297754. The constants sit in blank-separated groups of four,
 * with the last seven groups holding three. Reading the first entry of every group from top to
 * bottom, then the second, third and fourth, the ids rise strictly with no repeats. Being static
 * final ints set from literals, they are compile-time constants copied into each class that uses
 * them, so a changed value takes effect there only after that class is recompiled.
 */
package app.ui;

/** View resource ids, named after their hexadecimal values. */
public final class IdRes {

  /**
   * Worked check of the naming: 0x7F090000 is 2131296256, and adding the low part 0x00F (15) gives
   * 2131296271. A value and its name must change together to keep this match.
   */
  public static final int ID_7F09000F = 2131296271;
  /**
   * The second position starts at 0x20A (522), just above 0x207 where the first position ends, so
   * the positions split the range into consecutive bands.
   */
  public static final int ID_7F09020A = 2131296778;
  public static final int ID_7F090329 = 2131297065;
  public static final int ID_7F09050B = 2131297547;

  /**
   * 0x068 is 104, so 2131296256 + 104 = 2131296360. The first position jumps here from 0x00F to
   * 0x068, so the ids ascend but are not contiguous.
   */
  public static final int ID_7F090068 = 2131296360;
  public static final int ID_7F09020E = 2131296782;
  public static final int ID_7F09038B = 2131297163;
  public static final int ID_7F090513 = 2131297555;

  public static final int ID_7F090069 = 2131296361;
  public static final int ID_7F090224 = 2131296804;
  public static final int ID_7F09038D = 2131297165;
  public static final int ID_7F090516 = 2131297558;

  public static final int ID_7F09006A = 2131296362;
  public static final int ID_7F090227 = 2131296807;
  public static final int ID_7F09038F = 2131297167;
  public static final int ID_7F09051E = 2131297566;

  public static final int ID_7F09006B = 2131296363;
  public static final int ID_7F090228 = 2131296808;
  public static final int ID_7F090392 = 2131297170;
  public static final int ID_7F090523 = 2131297571;

  public static final int ID_7F09006C = 2131296364;
  public static final int ID_7F09022A = 2131296810;
  public static final int ID_7F0903A1 = 2131297185;
  public static final int ID_7F090527 = 2131297575;

  /**
   * A new id belongs at its sorted place within the band its hex value falls into, not at the end,
   * so that each position stays ascending. Here the first position jumps from 0x06C to 0x07E.
   */
  public static final int ID_7F09007E = 2131296382;
  public static final int ID_7F09022B = 2131296811;
  public static final int ID_7F0903A6 = 2131297190;
  public static final int ID_7F09052C = 2131297580;

  public static final int ID_7F09007F = 2131296383;
  public static final int ID_7F09022D = 2131296813;
  public static final int ID_7F0903A7 = 2131297191;
  public static final int ID_7F09052D = 2131297581;

  /**
   * 0x0A4 is 164, giving 2131296420, and 0x52F is 1327, giving 2131297583.
   */
  public static final int ID_7F0900A4 = 2131296420;
  public static final int ID_7F09022E = 2131296814;
  public static final int ID_7F0903A8 = 2131297192;
  public static final int ID_7F09052F = 2131297583;

  public static final int ID_7F0900A8 = 2131296424;
  public static final int ID_7F090237 = 2131296823;
  public static final int ID_7F0903AF = 2131297199;
  public static final int ID_7F090530 = 2131297584;

  public static final int ID_7F0900B8 = 2131296440;
  public static final int ID_7F090238 = 2131296824;
  public static final int ID_7F0903B2 = 2131297202;
  public static final int ID_7F090531 = 2131297585;

  public static final int ID_7F0900B9 = 2131296441;
  public static final int ID_7F090239 = 2131296825;
  public static final int ID_7F0903B8 = 2131297208;
  public static final int ID_7F090533 = 2131297587;

  public static final int ID_7F0900BA = 2131296442;
  public static final int ID_7F09023A = 2131296826;
  public static final int ID_7F0903B9 = 2131297209;
  public static final int ID_7F090535 = 2131297589;

  /**
   * 0x3C5 in the third position is 965, so its value is 2131297221. That position runs from 0x329
   * to 0x50A.
   */
  public static final int ID_7F0900BD = 2131296445;
  public static final int ID_7F09023D = 2131296829;
  public static final int ID_7F0903C5 = 2131297221;
  public static final int ID_7F090536 = 2131297590;

  public static final int ID_7F0900BF = 2131296447;
  public static final int ID_7F09023E = 2131296830;
  public static final int ID_7F0903C8 = 2131297224;
  public static final int ID_7F09053A = 2131297594;

  public static final int ID_7F0900C0 = 2131296448;
  public static final int ID_7F09023F = 2131296831;
  public static final int ID_7F0903CC = 2131297228;
  public static final int ID_7F09053E = 2131297598;

  public static final int ID_7F0900C2 = 2131296450;
  public static final int ID_7F090245 = 2131296837;
  public static final int ID_7F0903D2 = 2131297234;
  public static final int ID_7F090543 = 2131297603;

  public static final int ID_7F0900C5 = 2131296453;
  public static final int ID_7F090246 = 2131296838;
  public static final int ID_7F0903D5 = 2131297237;
  public static final int ID_7F09054A = 2131297610;

  /**
   * 0x0E0 is 224, giving 2131296480; the step from 0x0C5 above is 27, another gap in the sequence.
   */
  public static final int ID_7F0900E0 = 2131296480;
  public static final int ID_7F090247 = 2131296839;
  public static final int ID_7F0903DC = 2131297244;
  public static final int ID_7F09054D = 2131297613;

  public static final int ID_7F0900E2 = 2131296482;
  public static final int ID_7F090248 = 2131296840;
  public static final int ID_7F0903E6 = 2131297254;
  public static final int ID_7F09054F = 2131297615;

  public static final int ID_7F0900EA = 2131296490;
  public static final int ID_7F090253 = 2131296851;
  /**
   * 0x3E8 is exactly 1000, so this value is 2131296256 + 1000 = 2131297256.
   */
  public static final int ID_7F0903E8 = 2131297256;
  public static final int ID_7F090551 = 2131297617;

  public static final int ID_7F0900F0 = 2131296496;
  public static final int ID_7F090254 = 2131296852;
  public static final int ID_7F0903F5 = 2131297269;
  public static final int ID_7F090564 = 2131297636;

  public static final int ID_7F0900F6 = 2131296502;
  public static final int ID_7F090256 = 2131296854;
  public static final int ID_7F0903F7 = 2131297271;
  public static final int ID_7F090565 = 2131297637;

  public static final int ID_7F0900F7 = 2131296503;
  public static final int ID_7F090257 = 2131296855;
  public static final int ID_7F0903F8 = 2131297272;
  public static final int ID_7F090569 = 2131297641;

  public static final int ID_7F0900F8 = 2131296504;
  public static final int ID_7F090258 = 2131296856;
  public static final int ID_7F0903F9 = 2131297273;
  public static final int ID_7F09056F = 2131297647;

  public static final int ID_7F0900FA = 2131296506;
  public static final int ID_7F090259 = 2131296857;
  /**
   * The third position crosses here from 0x3F9 to 0x40F, values 2131297273 and 2131297295, a step
   * of 22.
   */
  public static final int ID_7F09040F = 2131297295;
  public static final int ID_7F090574 = 2131297652;

  public static final int ID_7F0900FC = 2131296508;
  public static final int ID_7F09025A = 2131296858;
  public static final int ID_7F090412 = 2131297298;
  public static final int ID_7F090578 = 2131297656;

  public static final int ID_7F0900FE = 2131296510;
  public static final int ID_7F09025D = 2131296861;
  public static final int ID_7F090413 = 2131297299;
  public static final int ID_7F090579 = 2131297657;

  /**
   * The first position passes 0x0FF here: 0x10F is 271, so 0x7F09010F is 2131296527.
   */
  public static final int ID_7F09010F = 2131296527;
  public static final int ID_7F09025F = 2131296863;
  public static final int ID_7F090438 = 2131297336;
  public static final int ID_7F09057B = 2131297659;

  public static final int ID_7F090116 = 2131296534;
  public static final int ID_7F090260 = 2131296864;
  public static final int ID_7F090457 = 2131297367;
  public static final int ID_7F09057C = 2131297660;

  public static final int ID_7F090119 = 2131296537;
  public static final int ID_7F090263 = 2131296867;
  public static final int ID_7F09047A = 2131297402;
  public static final int ID_7F09057E = 2131297662;

  public static final int ID_7F090125 = 2131296549;
  public static final int ID_7F090265 = 2131296869;
  public static final int ID_7F090480 = 2131297408;
  public static final int ID_7F090587 = 2131297671;

  public static final int ID_7F090132 = 2131296562;
  public static final int ID_7F090269 = 2131296873;
  public static final int ID_7F09048A = 2131297418;
  public static final int ID_7F090588 = 2131297672;

  public static final int ID_7F090144 = 2131296580;
  public static final int ID_7F09026B = 2131296875;
  public static final int ID_7F090490 = 2131297424;
  public static final int ID_7F090589 = 2131297673;

  public static final int ID_7F090161 = 2131296609;
  public static final int ID_7F09026C = 2131296876;
  public static final int ID_7F09049F = 2131297439;
  public static final int ID_7F09058B = 2131297675;

  public static final int ID_7F090164 = 2131296612;
  public static final int ID_7F09027A = 2131296890;
  public static final int ID_7F0904AC = 2131297452;
  public static final int ID_7F090590 = 2131297680;

  public static final int ID_7F09016C = 2131296620;
  public static final int ID_7F090282 = 2131296898;
  /**
   * 0x4B4 through 0x4BA in the third position, across this and the next six groups, are seven
   * consecutive ids, 2131297460 to 2131297466.
   */
  public static final int ID_7F0904B4 = 2131297460;
  public static final int ID_7F090591 = 2131297681;

  public static final int ID_7F090188 = 2131296648;
  public static final int ID_7F090287 = 2131296903;
  public static final int ID_7F0904B5 = 2131297461;
  public static final int ID_7F090592 = 2131297682;

  public static final int ID_7F0901A9 = 2131296681;
  public static final int ID_7F090288 = 2131296904;
  public static final int ID_7F0904B6 = 2131297462;
  public static final int ID_7F090595 = 2131297685;

  public static final int ID_7F0901AE = 2131296686;
  public static final int ID_7F09028E = 2131296910;
  public static final int ID_7F0904B7 = 2131297463;
  public static final int ID_7F09059A = 2131297690;

  public static final int ID_7F0901B2 = 2131296690;
  public static final int ID_7F09028F = 2131296911;
  public static final int ID_7F0904B8 = 2131297464;
  public static final int ID_7F0905A7 = 2131297703;

  public static final int ID_7F0901B8 = 2131296696;
  public static final int ID_7F090290 = 2131296912;
  public static final int ID_7F0904B9 = 2131297465;
  /**
   * 0x5CB follows 0x5A7 in the fourth position, moving from 2131297703 to 2131297739, a step of
   * 36.
   */
  public static final int ID_7F0905CB = 2131297739;

  public static final int ID_7F0901BC = 2131296700;
  public static final int ID_7F090293 = 2131296915;
  public static final int ID_7F0904BA = 2131297466;
  public static final int ID_7F0905CF = 2131297743;

  public static final int ID_7F0901C7 = 2131296711;
  public static final int ID_7F09029B = 2131296923;
  public static final int ID_7F0904C2 = 2131297474;
  public static final int ID_7F0905D9 = 2131297753;

  /**
   * This is the last group of four: its fourth entry, 0x5DA (1498), gives 2131297754, the largest
   * value in the class.
   */
  public static final int ID_7F0901DF = 2131296735;
  public static final int ID_7F0902A4 = 2131296932;
  public static final int ID_7F0904ED = 2131297517;
  public static final int ID_7F0905DA = 2131297754;

  /**
   * From here each group has three entries, because the fourth position holds 45 ids against 52 in
   * each of the other three.
   */
  public static final int ID_7F0901E0 = 2131296736;
  public static final int ID_7F0902B0 = 2131296944;
  public static final int ID_7F0904F3 = 2131297523;

  public static final int ID_7F0901E1 = 2131296737;
  public static final int ID_7F0902C7 = 2131296967;
  public static final int ID_7F0904F6 = 2131297526;

  public static final int ID_7F0901F3 = 2131296755;
  public static final int ID_7F0902CD = 2131296973;
  public static final int ID_7F0904F7 = 2131297527;

  public static final int ID_7F090203 = 2131296771;
  public static final int ID_7F0902D1 = 2131296977;
  public static final int ID_7F0904FA = 2131297530;

  public static final int ID_7F090204 = 2131296772;
  /**
   * The second position jumps from 0x2D1 to 0x301, that is from 2131296977 to 2131297025, a step
   * of 48.
   */
  public static final int ID_7F090301 = 2131297025;
  public static final int ID_7F0904FC = 2131297532;

  public static final int ID_7F090206 = 2131296774;
  public static final int ID_7F09030C = 2131297036;
  public static final int ID_7F0904FD = 2131297533;

  /**
   * In the final group, 0x50A (1290) gives 2131297546, one below 0x50B at the head of the fourth
   * position, so the four bands meet without overlap.
   */
  public static final int ID_7F090207 = 2131296775;
  public static final int ID_7F09030F = 2131297039;
  public static final int ID_7F09050A = 2131297546;

}
