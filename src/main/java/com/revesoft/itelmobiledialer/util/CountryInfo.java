/*
 * Holds a fixed country table and splits it once, when the class loads, into parallel arrays that
 * share one index: ISO code, dial code, English country name and flag drawable. Callers get an
 * index from getIndexByIso or getIndexByCode and use it to read the public arrays. The arrays must
 * therefore keep the table's order and length, and CountrySelectionActivity relies on the same
 * indexing.
 */
package com.revesoft.itelmobiledialer.util;

import com.solvavia.voip.calls.R;

import java.util.Locale;

public final class CountryInfo {
    /**
     * ISO code and dial code of every country, in dial-code order; where several share a code,
     * the main one comes first, so getIndexByCode finds it.
     */
    private static final String[] TABLE = {
        "US1", "CA1", "AG1268", "AI1264", "AS1684", "BB1246", "BM1441", "BS1242", "DM1767", "DO1809",
        "GD1473", "GU1671", "JM1876", "KN1869", "KY1345", "LC1758", "MP1670", "MS1664", "PR1787", "SX1721",
        "TC1649", "TT1868", "VC1784", "VG1284", "VI1340", "RU7", "KZ7", "EG20", "ZA27", "GR30", "NL31",
        "BE32", "FR33", "ES34", "HU36", "IT39", "VA39", "RO40", "CH41", "AT43", "GB44", "GG44", "IM44",
        "JE44", "DK45", "SE46", "NO47", "SJ47", "PL48", "DE49", "PE51", "MX52", "CU53", "AR54", "BR55",
        "CL56", "CO57", "VE58", "MY60", "AU61", "CX61", "CC61", "ID62", "PH63", "NZ64", "PN64", "SG65",
        "TH66", "JP81", "KR82", "VN84", "CN86", "TR90", "IN91", "PK92", "AF93", "LK94", "MM95", "IR98",
        "SS211", "MA212", "EH212", "DZ213", "TN216", "LY218", "GM220", "SN221", "MR222", "ML223", "GN224",
        "CI225", "BF226", "NE227", "TG228", "BJ229", "MU230", "LR231", "SL232", "GH233", "NG234", "TD235",
        "CF236", "CM237", "CV238", "ST239", "GQ240", "GA241", "CG242", "CD243", "AO244", "GW245", "IO246",
        "SC248", "SD249", "RW250", "ET251", "SO252", "DJ253", "KE254", "TZ255", "UG256", "BI257", "MZ258",
        "ZM260", "MG261", "RE262", "YT262", "ZW263", "NA264", "MW265", "LS266", "BW267", "SZ268", "KM269",
        "SH290", "ER291", "AW297", "FO298", "GL299", "GI350", "PT351", "LU352", "IE353", "IS354", "AL355",
        "MT356", "CY357", "FI358", "AX358", "BG359", "LT370", "LV371", "EE372", "MD373", "AM374", "BY375",
        "AD376", "MC377", "SM378", "UA380", "RS381", "ME382", "HR385", "SI386", "BA387", "MK389", "CZ420",
        "SK421", "LI423", "FK500", "GS500", "BZ501", "GT502", "SV503", "HN504", "NI505", "CR506", "PA507",
        "PM508", "HT509", "GP590", "BL590", "MF590", "BO591", "GY592", "EC593", "GF594", "PY595", "MQ596",
        "SR597", "UY598", "CW599", "BQ599", "TL670", "NF672", "BN673", "NR674", "PG675", "TO676", "SB677",
        "VU678", "FJ679", "PW680", "WF681", "CK682", "NU683", "WS685", "KI686", "NC687", "TV688", "PF689",
        "TK690", "FM691", "MH692", "KP850", "HK852", "MO853", "KH855", "LA856", "BD880", "TW886", "MV960",
        "LB961", "JO962", "SY963", "IQ964", "KW965", "SA966", "YE967", "OM968", "PS970", "AE971", "IL972",
        "BH973", "QA974", "BT975", "MN976", "NP977", "TJ992", "TM993", "AZ994", "GE995", "KG996", "UZ998",
    };

    /**
     * Each array has the same length and order as TABLE, so one index finds all four values of a
     * country.
     */
    public static final String[] countryNames = new String[TABLE.length];
    public static final String[] dialCodes = new String[TABLE.length];
    public static final int[] flagIds = new int[TABLE.length];
    private static final String[] isoCodes = new String[TABLE.length];

    static {
        for (int i = 0; i < TABLE.length; i++) {
            // Each entry is a two-letter ISO code followed by the dial code: "AG1268" splits into
            // "AG" and "1268". An entry whose country code is not exactly two letters would split
            // wrongly.
            isoCodes[i] = TABLE[i].substring(0, 2);
            dialCodes[i] = TABLE[i].substring(2);
            // Names come from the JVM's locale data in English, not from the table, so they follow
            // what Locale knows about each ISO code.
            countryNames[i] = new Locale("", isoCodes[i]).getDisplayCountry(Locale.ENGLISH);
            // Every country gets the same placeholder drawable.
            flagIds[i] = R.drawable.flag_placeholder;
        }
    }

    private CountryInfo() {
    }

    /** Index of the country with this ISO code (any case), or -1. */
    public static int getIndexByIso(String iso) {
        for (int i = 0; i < isoCodes.length; i++) {
            // equalsIgnoreCase makes "gb" and "GB" match. A null argument matches nothing and
            // gives -1.
            if (isoCodes[i].equalsIgnoreCase(iso)) return i;
        }
        return -1;
    }

    /** Index of the first country with this dial code, or -1. */
    public static int getIndexByCode(String code) {
        for (int i = 0; i < dialCodes.length; i++) {
            // Matching is exact and the first hit wins: "1" returns the index of US, not CA, and
            // "44" returns that of GB. A code with a leading "+" is not found.
            if (dialCodes[i].equals(code)) return i;
        }
        return -1;
    }
}
