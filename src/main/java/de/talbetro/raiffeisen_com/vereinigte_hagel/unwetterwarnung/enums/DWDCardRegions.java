/*
 * Lists the card regions. toEnum returns DE for any unknown or null name.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums;

public enum DWDCardRegions {
  DE, BAW, BBB, BAY,
  HES, MVP, NIB, NRW,
  RPS, SAC, SAA, SHH, THU
  ;

  public static DWDCardRegions toEnum(String value) {

    try {
      return DWDCardRegions.valueOf(value);
    } catch(Exception ex) {
      return DE;
    }

  }
}
