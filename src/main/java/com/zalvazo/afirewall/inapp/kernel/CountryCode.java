/*
 * Translates between telephone country calling codes, mobile country codes (MCC) and country
 * names, using two lookup tables built once when the class is loaded. One table maps a calling
 * code to a "name,mcc" string and answers name lookups and the check for a known code. The other
 * maps an MCC to a calling code; getMyCountryAreaCode uses it to find the device's own calling
 * code, first from the MCC in the current resource configuration and then from the first three
 * digits of the SIM subscriber ID. The result is kept in a static field, so later calls skip the
 * lookup. getMyMccMnc reads the configuration directly and does not touch the tables.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zalvazo.afirewall.inapp.AFirewallApp;

import java.util.HashMap;

/**
 * Holds only static state and static methods; the tables are filled in the static initializer
 * before any method can run, so no call order is needed for them, while the device lookups depend
 * on AFirewallApp.mContext being set first.
 */
public final class CountryCode {
    /**
     * Keyed by calling code without a leading plus, such as "49"; each value is the country name,
     * a comma, then a three-digit MCC. A HashMap keeps one value per key, so calling codes shared
     * by several countries end up with a single entry.
     */
    private static HashMap<String,String> mCountryCodeMap;
    /**
     * Keyed by MCC as a decimal string so that both String.valueOf(mcc) from the configuration and
     * the first three characters of the subscriber ID can be looked up directly. Unlike the other
     * table, several MCCs may map to the same calling code.
     */
    private static HashMap<String,String> mMccToCcMap;
    /**
     * Cached calling code of the device; null means not yet found, so the lookup in
     * getMyCountryAreaCode is retried on every call until one source gives a match, and after that
     * the value is never changed for the life of the class.
     */
    private static String   mMyCc;

    static{
        // calling code -> "country name,mcc"; later puts for the same key replace earlier ones
        mCountryCodeMap=new HashMap<String, String>();
        // Example of the value format: key "7" with value "Abkhazia,289", which getCountryName
        // splits at the first comma to return "Abkhazia".
        mCountryCodeMap.put("7", "Abkhazia,289");
        mCountryCodeMap.put("93", "Afganistan,412");
        mCountryCodeMap.put("355", "Albania,276");
        mCountryCodeMap.put("213", "Algeria,603");
        mCountryCodeMap.put("1684", "American Samoa,544");
        mCountryCodeMap.put("376", "Andorra,213");
        mCountryCodeMap.put("244", "Angola,631");
        mCountryCodeMap.put("1264", "Anguilla,365");
        mCountryCodeMap.put("1268", "Antigua and Barbuda,344");
        mCountryCodeMap.put("54", "Argentina,722");
        mCountryCodeMap.put("374", "Armenia,283");
        mCountryCodeMap.put("297", "Aruba,363");
        mCountryCodeMap.put("61", "Australia,505");
        mCountryCodeMap.put("43", "Austria,232");
        mCountryCodeMap.put("994", "Azerbaijan,400");
        mCountryCodeMap.put("1242", "Bahamas,364");
        mCountryCodeMap.put("973", "Bahrain,426");
        mCountryCodeMap.put("880", "Bangladesh,470");
        mCountryCodeMap.put("1246", "Barbados,342");
        mCountryCodeMap.put("375", "Belarus,257");
        mCountryCodeMap.put("32", "Belgium,206");
        mCountryCodeMap.put("501", "Belize,702");
        mCountryCodeMap.put("229", "Benin,616");
        mCountryCodeMap.put("1441", "Bermuda,350");
        mCountryCodeMap.put("975", "Bhutan,402");
        mCountryCodeMap.put("591", "Bolivia,736");
        mCountryCodeMap.put("387", "Bosnia and Herzegovina,218");
        mCountryCodeMap.put("267", "Botswana,652");
        mCountryCodeMap.put("55", "Brazil,724");
        mCountryCodeMap.put("1284", "British Virgin Islands,348");
        mCountryCodeMap.put("673", "Brunei Darussalam,528");
        mCountryCodeMap.put("359", "Bulgaria,284");
        mCountryCodeMap.put("226", "Burkina Faso,613");
        mCountryCodeMap.put("257", "Burundi,642");
        mCountryCodeMap.put("855", "Cambodia,456");
        mCountryCodeMap.put("237", "Cameroon,624");
        mCountryCodeMap.put("1", "Canada,302");
        mCountryCodeMap.put("238", "Cape Verde,625");
        mCountryCodeMap.put("1345", "Cayman Islands,346");
        mCountryCodeMap.put("236", "Central African Republic,623");
        mCountryCodeMap.put("235", "Chad,622");
        mCountryCodeMap.put("56", "Chile,730");
        mCountryCodeMap.put("86", "China,460");
        mCountryCodeMap.put("57", "Colombia,732");
        mCountryCodeMap.put("269", "Comoros and Mayotte,654");
        mCountryCodeMap.put("682", "Cook Islands,548");
        mCountryCodeMap.put("506", "Costa Rica,712");
        mCountryCodeMap.put("225", "Cote dIvoire,612");
        mCountryCodeMap.put("385", "Croatia,219");
        mCountryCodeMap.put("53", "Cuba,368");
        mCountryCodeMap.put("357", "Cyprus,280");
        mCountryCodeMap.put("420", "Czech Rep.,230");
        mCountryCodeMap.put("243", "Democratic Republic of the Congo,630");
        mCountryCodeMap.put("45", "Denmark,238");
        mCountryCodeMap.put("253", "Djibouti,638");
        mCountryCodeMap.put("1767", "Dominica,366");
        mCountryCodeMap.put("1809", "Dominican Republic,370");
        mCountryCodeMap.put("593", "Ecuador,740");
        mCountryCodeMap.put("20", "Egypt,602");
        mCountryCodeMap.put("503", "El Salvador,706");
        mCountryCodeMap.put("240", "Equatorial Guinea,627");
        mCountryCodeMap.put("291", "Eritrea,657");
        mCountryCodeMap.put("372", "Estonia,248");
        mCountryCodeMap.put("251", "Ethiopia,636");
        mCountryCodeMap.put("500", "Falkland Islands,750");
        mCountryCodeMap.put("298", "Faroe Islands,288");
        mCountryCodeMap.put("679", "Fiji,542");
        mCountryCodeMap.put("358", "Finland,244");
        mCountryCodeMap.put("33", "France,208");
        mCountryCodeMap.put("594", "French Guiana,742");
        mCountryCodeMap.put("689", "French Polynesia,547");
        mCountryCodeMap.put("241", "Gabon,628");
        mCountryCodeMap.put("220", "Gambia,607");
        mCountryCodeMap.put("995", "Georgia,282");
        mCountryCodeMap.put("49", "Germany,262");
        mCountryCodeMap.put("233", "Ghana,620");
        mCountryCodeMap.put("350", "Gibraltar,266");
        mCountryCodeMap.put("30", "Greece,202");
        mCountryCodeMap.put("299", "Greenland,290");
        mCountryCodeMap.put("1473", "Grenada,352");
        mCountryCodeMap.put("1671", "Guam (US),535");
        mCountryCodeMap.put("502", "Guatemala,704");
        mCountryCodeMap.put("224", "Guinea,611");
        mCountryCodeMap.put("245", "Guinea-Bissau,632");
        mCountryCodeMap.put("592", "Guyana,738");
        mCountryCodeMap.put("509", "Haiti,372");
        mCountryCodeMap.put("504", "Honduras,708");
        mCountryCodeMap.put("852", "Hongkong, China,454");
        mCountryCodeMap.put("36", "Hungary,216");
        mCountryCodeMap.put("354", "Iceland,274");
        mCountryCodeMap.put("91", "India,404");
        // Replaces the "India,404" value just put under "91", so the lookup for "91" returns
        // "India,405".
        mCountryCodeMap.put("91", "India,405");
        mCountryCodeMap.put("62", "Indonesia,510");
        mCountryCodeMap.put("", "International,901");
        mCountryCodeMap.put("98", "Iran,432");
        mCountryCodeMap.put("964", "Iraq,418");
        mCountryCodeMap.put("353", "Ireland,272");
        mCountryCodeMap.put("972", "Israel,425");
        mCountryCodeMap.put("39", "Italy,222");
        mCountryCodeMap.put("1876", "Jamaica,338");
        mCountryCodeMap.put("81", "Japan,440");
        mCountryCodeMap.put("81", "Japan,441");
        mCountryCodeMap.put("962", "Jordan,416");
        // Overwrites the "Abkhazia,289" value stored under "7"; this value is itself replaced
        // again further down by the Russian Federation entry, which is the one that stays.
        mCountryCodeMap.put("7", "Kazakhstan,401");
        mCountryCodeMap.put("254", "Kenya,639");
        mCountryCodeMap.put("686", "Kiribati,545");
        mCountryCodeMap.put("850", "Korea (North),467");
        mCountryCodeMap.put("82", "Korea (South),450");
        mCountryCodeMap.put("965", "Kuwait,419");
        mCountryCodeMap.put("996", "Kyrqyzstan,437");
        mCountryCodeMap.put("856", "Laos,457");
        mCountryCodeMap.put("371", "Latvia,247");
        mCountryCodeMap.put("961", "Lebanon,415");
        mCountryCodeMap.put("266", "Lesotho,651");
        mCountryCodeMap.put("231", "Liberia,618");
        mCountryCodeMap.put("218", "Libya,606");
        mCountryCodeMap.put("423", "Liechtenstein,295");
        mCountryCodeMap.put("370", "Lithuania,246");
        mCountryCodeMap.put("352", "Luxembourg,270");
        mCountryCodeMap.put("853", "Macao, China,455");
        mCountryCodeMap.put("389", "Macedonia,294");
        mCountryCodeMap.put("261", "Madagascar,646");
        mCountryCodeMap.put("265", "Malawi,650");
        mCountryCodeMap.put("60", "Malaysia,502");
        mCountryCodeMap.put("960", "Maldives,472");
        mCountryCodeMap.put("223", "Mali,610");
        mCountryCodeMap.put("356", "Malta,278");
        mCountryCodeMap.put("692", "Marshall Islands,551");
        mCountryCodeMap.put("596", "Martinique & Guadeloupe,340");
        mCountryCodeMap.put("222", "Mauritania,609");
        mCountryCodeMap.put("230", "Mauritius,617");
        mCountryCodeMap.put("52", "Mexico,334");
        mCountryCodeMap.put("691", "Micronesia,550");
        mCountryCodeMap.put("373", "Moldova,259");
        mCountryCodeMap.put("377", "Monaco,212");
        mCountryCodeMap.put("976", "Mongolia,428");
        mCountryCodeMap.put("382", "Montenegro,297");
        mCountryCodeMap.put("1664", "Montserrat,354");
        mCountryCodeMap.put("212", "Morocco,604");
        mCountryCodeMap.put("258", "Mozambique,643");
        mCountryCodeMap.put("95", "Myanmar,414");
        mCountryCodeMap.put("264", "Namibia,649");
        mCountryCodeMap.put("674", "Nauru,536");
        mCountryCodeMap.put("977", "Nepal,429");
        mCountryCodeMap.put("31", "Netherlands,204");
        mCountryCodeMap.put("599", "Netherlands Antilles,362");
        mCountryCodeMap.put("687", "New Caledonia,546");
        mCountryCodeMap.put("64", "New Zealand,530");
        mCountryCodeMap.put("505", "Nicaraqua,710");
        mCountryCodeMap.put("227", "Niger,614");
        mCountryCodeMap.put("234", "Nigeria,621");
        mCountryCodeMap.put("1670", "Northern Mariana Islands (US),534");
        mCountryCodeMap.put("47", "Norway,242");
        mCountryCodeMap.put("968", "Oman,422");
        mCountryCodeMap.put("92", "Pakistan,410");
        mCountryCodeMap.put("680", "Palau,552");
        mCountryCodeMap.put("970", "Palestine,423");
        mCountryCodeMap.put("507", "Panama,714");
        mCountryCodeMap.put("675", "Papua New Guinea,537");
        mCountryCodeMap.put("595", "Paraquay,744");
        mCountryCodeMap.put("51", "Peru,716");
        mCountryCodeMap.put("63", "Philippines,515");
        mCountryCodeMap.put("48", "Poland,260");
        mCountryCodeMap.put("351", "Portugal,268");
        mCountryCodeMap.put("1787", "Puerto Rico (US),330");
        mCountryCodeMap.put("974", "Quatar,427");
        mCountryCodeMap.put("242", "Republic of Congo,629");
        mCountryCodeMap.put("262", "Reunion,647");
        mCountryCodeMap.put("40", "Romania,226");
        // Last put for key "7", so getCountryName("7") returns "Russian Federation".
        mCountryCodeMap.put("7", "Russian Federation,250");
        mCountryCodeMap.put("250", "Rwanda,635");
        mCountryCodeMap.put("1869", "Saint Kitts and Nevis,356");
        mCountryCodeMap.put("1758", "Saint Lucia,358");
        mCountryCodeMap.put("508", "Saint Pierre and Miquelon,308");
        mCountryCodeMap.put("1784", "Saint Vincent and the Grenadines,360");
        mCountryCodeMap.put("685", "Samoa,549");
        mCountryCodeMap.put("378", "San Marino,292");
        mCountryCodeMap.put("239", "Sao Tome and Principe,626");
        mCountryCodeMap.put("966", "Saudi Arabia,420");
        mCountryCodeMap.put("221", "Senegal,608");
        mCountryCodeMap.put("381", "Serbia,220");
        mCountryCodeMap.put("248", "Seychelles,633");
        mCountryCodeMap.put("232", "Sierra Leone,619");
        mCountryCodeMap.put("65", "Singapore,525");
        mCountryCodeMap.put("421", "Slovakia,231");
        mCountryCodeMap.put("386", "Slovenia,293");
        mCountryCodeMap.put("677", "Solomon Islands,540");
        mCountryCodeMap.put("252", "Somalia,637");
        mCountryCodeMap.put("27", "South Africa,655");
        mCountryCodeMap.put("211", "South Sudan,659");
        mCountryCodeMap.put("34", "Spain,214");
        mCountryCodeMap.put("94", "Sri Lanka,413");
        mCountryCodeMap.put("249", "Sudan,634");
        mCountryCodeMap.put("597", "Suriname,746");
        mCountryCodeMap.put("268", "Swaziland,653");
        mCountryCodeMap.put("46", "Sweden,240");
        mCountryCodeMap.put("41", "Switzerland,228");
        mCountryCodeMap.put("963", "Syrian Arab Republic,417");
        mCountryCodeMap.put("886", "Taiwan,466");
        mCountryCodeMap.put("992", "Tajikistan,436");
        mCountryCodeMap.put("255", "Tanzania,640");
        mCountryCodeMap.put("66", "Thailand,520");
        mCountryCodeMap.put("640", "Timor-Leste (East Timor),514");
        mCountryCodeMap.put("228", "Togo,615");
        mCountryCodeMap.put("676", "Tonga,539");
        mCountryCodeMap.put("1868", "Trinidad and Tobago,374");
        mCountryCodeMap.put("216", "Tunisia,605");
        mCountryCodeMap.put("90", "Turkey,286");
        mCountryCodeMap.put("993", "Turkmenistan,438");
        mCountryCodeMap.put("1649", "Turks and Caicos Islands (UK),376");
        mCountryCodeMap.put("256", "Uganda,641");
        mCountryCodeMap.put("44","UK,234");
        mCountryCodeMap.put("44","UK,235");
        mCountryCodeMap.put("380", "Ukraine,255");
        mCountryCodeMap.put("971", "United Arab Emirates,424");
        mCountryCodeMap.put("971", "United Arab Emirates,430");
        mCountryCodeMap.put("971", "United Arab Emirates,431");
        // Key "1" was first set to "Canada,302"; this and the following puts for "1" replace it,
        // and the last one, "United States,311", is the value left in the map.
        mCountryCodeMap.put("1", "United States,310");
        mCountryCodeMap.put("1", "United States,316");
        mCountryCodeMap.put("", "Unknown destination,-1");
        mCountryCodeMap.put("1", "United States,311");
        mCountryCodeMap.put("598", "Uruguay,748");
        mCountryCodeMap.put("1340", "US Virgin Islands,332");
        mCountryCodeMap.put("998", "Uzbekistan,434");
        mCountryCodeMap.put("678", "Vanuatu,541");
        mCountryCodeMap.put("379", "Vatican City State,225");
        mCountryCodeMap.put("58", "Venezuela,734");
        mCountryCodeMap.put("84", "Vietnam,452");
        mCountryCodeMap.put("681", "Wallis and Futuna (France),543");
        mCountryCodeMap.put("967", "Yemen,421");
        mCountryCodeMap.put("260", "Zambia,645");
        mCountryCodeMap.put("263", "Zimbabwe,648");

        // mcc -> calling code
        mMccToCcMap = new HashMap<String, String>();
        // Each key is a distinct MCC here, so no entry overwrites another; for example "289" and
        // "401" both keep their mapping to "7".
        mMccToCcMap.put("289", "7");
        mMccToCcMap.put("412", "93");
        mMccToCcMap.put("276", "355");
        mMccToCcMap.put("603", "213");
        mMccToCcMap.put("544", "1684");
        mMccToCcMap.put("213", "376");
        mMccToCcMap.put("631", "244");
        mMccToCcMap.put("365", "1264");
        mMccToCcMap.put("344", "1268");
        mMccToCcMap.put("722", "54");
        mMccToCcMap.put("283", "374");
        mMccToCcMap.put("363", "297");
        mMccToCcMap.put("505", "61");
        mMccToCcMap.put("232", "43");
        mMccToCcMap.put("400", "994");
        mMccToCcMap.put("364", "1242");
        mMccToCcMap.put("426", "973");
        mMccToCcMap.put("470", "880");
        mMccToCcMap.put("342", "1246");
        mMccToCcMap.put("257", "375");
        mMccToCcMap.put("206", "32");
        mMccToCcMap.put("702", "501");
        mMccToCcMap.put("616", "229");
        mMccToCcMap.put("350", "1441"); // Bermuda,BMU,BM
        mMccToCcMap.put("402", "975");
        mMccToCcMap.put("736", "591");
        mMccToCcMap.put("218", "387");
        mMccToCcMap.put("652", "267");
        mMccToCcMap.put("724", "55");
        mMccToCcMap.put("348", "1284");
        mMccToCcMap.put("528", "673");
        mMccToCcMap.put("284", "359");
        mMccToCcMap.put("613", "226");// "Burkina Faso" -, BFA,BF
        mMccToCcMap.put("642", "257");
        mMccToCcMap.put("456", "855");
        mMccToCcMap.put("624", "237");
        mMccToCcMap.put("302", "1");
        mMccToCcMap.put("625", "238");
        mMccToCcMap.put("346", "1345");
        mMccToCcMap.put("623", "236");
        mMccToCcMap.put("622", "235");
        mMccToCcMap.put("730", "56");
        mMccToCcMap.put("460", "86");
        mMccToCcMap.put("732", "57");
        mMccToCcMap.put("654", "269");
        mMccToCcMap.put("548", "682");
        mMccToCcMap.put("712", "506");
        mMccToCcMap.put("612", "225");
        mMccToCcMap.put("219", "385");
        mMccToCcMap.put("368", "53");
        mMccToCcMap.put("280", "357");
        mMccToCcMap.put("230", "420");
        mMccToCcMap.put("630", "243");
        mMccToCcMap.put("238", "45");
        mMccToCcMap.put("638", "253");
        mMccToCcMap.put("366", "1767");
        mMccToCcMap.put("370", "1809");
        mMccToCcMap.put("740", "593");
        mMccToCcMap.put("602", "20");
        mMccToCcMap.put("706", "503");
        mMccToCcMap.put("627", "240");
        mMccToCcMap.put("657", "291");
        mMccToCcMap.put("248", "372");
        mMccToCcMap.put("636", "251");
        mMccToCcMap.put("750", "500");
        mMccToCcMap.put("288", "298");
        mMccToCcMap.put("542", "679");
        mMccToCcMap.put("244", "358");
        mMccToCcMap.put("208", "33");
        mMccToCcMap.put("742", "594");
        mMccToCcMap.put("547", "689");
        mMccToCcMap.put("628", "241");
        mMccToCcMap.put("607", "220");
        mMccToCcMap.put("282", "995");
        mMccToCcMap.put("262", "49");
        mMccToCcMap.put("620", "233");
        mMccToCcMap.put("266", "350");
        mMccToCcMap.put("202", "30");
        mMccToCcMap.put("290", "299");
        mMccToCcMap.put("352", "1473"); // Grenada GRD GD
        mMccToCcMap.put("535", "1671"); // "Guam (US)" GUM GU
        mMccToCcMap.put("704", "502");
        mMccToCcMap.put("611", "224");
        mMccToCcMap.put("632", "245");
        mMccToCcMap.put("738", "592");
        mMccToCcMap.put("372", "509");
        mMccToCcMap.put("708", "504");
        mMccToCcMap.put("454", "852");
        mMccToCcMap.put("216", "36");
        mMccToCcMap.put("274", "354");
        // Both MCCs 404 and 405 resolve to "91", so a device on either network gets the same
        // calling code.
        mMccToCcMap.put("404", "91");
        mMccToCcMap.put("405", "91");
        mMccToCcMap.put("510", "62");
        // A match here yields an empty string rather than null, so getMyCountryAreaCode treats MCC
        // 901 as found, caches the empty value and does not try the SIM.
        mMccToCcMap.put("901", "");
        mMccToCcMap.put("432", "98");
        mMccToCcMap.put("418", "964");
        mMccToCcMap.put("272", "353");
        mMccToCcMap.put("425", "972");
        mMccToCcMap.put("222", "39");
        mMccToCcMap.put("338", "1876");
        mMccToCcMap.put("440", "81");
        mMccToCcMap.put("441", "81");
        mMccToCcMap.put("416", "962");
        // Kept alongside "289" and "250", which also map to "7"; three MCCs lead to one calling
        // code.
        mMccToCcMap.put("401", "7");
        mMccToCcMap.put("639", "254");//"Kenya" KEN KE
        mMccToCcMap.put("545", "686");
        mMccToCcMap.put("467", "850");
        mMccToCcMap.put("450", "82");
        mMccToCcMap.put("419", "965");
        mMccToCcMap.put("437", "996");
        mMccToCcMap.put("457", "856");
        mMccToCcMap.put("247", "371");
        mMccToCcMap.put("415", "961");
        mMccToCcMap.put("651", "266");
        mMccToCcMap.put("618", "231");
        mMccToCcMap.put("606", "218");
        mMccToCcMap.put("295", "423");
        mMccToCcMap.put("246", "370");
        mMccToCcMap.put("270", "352");
        mMccToCcMap.put("455", "853");
        mMccToCcMap.put("294", "389"); //"Macedonia" -, MKD,MK
        mMccToCcMap.put("646", "261");
        mMccToCcMap.put("650", "265");
        mMccToCcMap.put("502", "60");
        mMccToCcMap.put("472", "960");
        mMccToCcMap.put("610", "223");
        mMccToCcMap.put("278", "356");
        mMccToCcMap.put("551", "692");
        mMccToCcMap.put("340", "596"); // "Martinique" --, MTQ,MQ
        mMccToCcMap.put("609", "222");
        mMccToCcMap.put("617", "230");
        mMccToCcMap.put("334", "52");
        mMccToCcMap.put("550", "691");
        mMccToCcMap.put("259", "373");
        mMccToCcMap.put("212", "377");
        mMccToCcMap.put("428", "976");
        mMccToCcMap.put("297", "382");
        mMccToCcMap.put("354", "1664");
        mMccToCcMap.put("604", "212");
        mMccToCcMap.put("643", "258");
        mMccToCcMap.put("414", "95");
        mMccToCcMap.put("649", "264");
        mMccToCcMap.put("536", "674");
        mMccToCcMap.put("429", "977");
        mMccToCcMap.put("204", "31");
        mMccToCcMap.put("362", "599");
        mMccToCcMap.put("546", "687"); //new caledonia
        mMccToCcMap.put("530", "64");
        mMccToCcMap.put("710", "505");
        mMccToCcMap.put("614", "227");
        mMccToCcMap.put("621", "234");
        mMccToCcMap.put("534", "1670"); // "Northern Mariana Islands (US)" MNP MP
        mMccToCcMap.put("242", "47");
        mMccToCcMap.put("422", "968");
        mMccToCcMap.put("410", "92");
        mMccToCcMap.put("552", "680");
        mMccToCcMap.put("423", "970");
        mMccToCcMap.put("714", "507");
        mMccToCcMap.put("537", "675");
        mMccToCcMap.put("744", "595");
        mMccToCcMap.put("716", "51");
        mMccToCcMap.put("515", "63");
        mMccToCcMap.put("260", "48");
        mMccToCcMap.put("268", "351");
        mMccToCcMap.put("330", "1787");
        mMccToCcMap.put("427", "974");
        mMccToCcMap.put("629", "242");
        mMccToCcMap.put("647", "262");
        mMccToCcMap.put("226", "40");
        // Example lookup: a configuration mcc of 250 gives String.valueOf(250) = "250", which
        // returns "7".
        mMccToCcMap.put("250", "7");//"Russian Federation" -,RUS,RU
        mMccToCcMap.put("635", "250");
        mMccToCcMap.put("356", "1869");
        mMccToCcMap.put("358", "1758");
        mMccToCcMap.put("308", "508"); // St Pierre and Miquelon
        mMccToCcMap.put("360", "1784");
        mMccToCcMap.put("549", "685");
        mMccToCcMap.put("292", "378");
        mMccToCcMap.put("626", "239");
        mMccToCcMap.put("420", "966");
        mMccToCcMap.put("608", "221");
        mMccToCcMap.put("220", "381");
        mMccToCcMap.put("633", "248");
        mMccToCcMap.put("619", "232");
        mMccToCcMap.put("525", "65");
        mMccToCcMap.put("231", "421");
        mMccToCcMap.put("293", "386");
        mMccToCcMap.put("540", "677");
        mMccToCcMap.put("637", "252");
        mMccToCcMap.put("655", "27");
        mMccToCcMap.put("659", "211"); // for South Sudan MCC
        mMccToCcMap.put("214", "34");
        mMccToCcMap.put("413", "94");
        mMccToCcMap.put("634", "249");
        mMccToCcMap.put("746", "597");
        mMccToCcMap.put("653", "268");
        mMccToCcMap.put("240", "46"); // sweden
        mMccToCcMap.put("228", "41"); //"Switzerland" -,CHE,CH
        mMccToCcMap.put("417", "963");
        mMccToCcMap.put("466", "886");//"Taiwan" -,TWN,TW
        mMccToCcMap.put("436", "992");
        mMccToCcMap.put("640", "255");
        mMccToCcMap.put("520", "66");
        mMccToCcMap.put("514", "640");//"Timor-Leste (East Timor)" -,TLS,TL
        mMccToCcMap.put("615", "228");
        mMccToCcMap.put("539", "676");
        mMccToCcMap.put("374", "1868");
        mMccToCcMap.put("605", "216");
        mMccToCcMap.put("286", "90");
        mMccToCcMap.put("438", "993");
        mMccToCcMap.put("376", "1649");
        mMccToCcMap.put("641", "256");
        // MCCs 234 and 235 both give "44", matching the two puts for key "44" in the calling-code
        // table.
        mMccToCcMap.put("234", "44");
        mMccToCcMap.put("235", "44");
        mMccToCcMap.put("255", "380");
        mMccToCcMap.put("424", "971");
        mMccToCcMap.put("430", "971");
        mMccToCcMap.put("431", "971");
        // MCCs 310, 311 and 316 all give "1"; MCC 302 above also gives "1", so every one of these
        // networks yields the same calling code.
        mMccToCcMap.put("310", "1");
        mMccToCcMap.put("316", "1");
        mMccToCcMap.put("-1", "");
        mMccToCcMap.put("311", "1");
        mMccToCcMap.put("748", "598");
        mMccToCcMap.put("332", "1340");
        mMccToCcMap.put("434", "998");
        mMccToCcMap.put("541", "678");
        mMccToCcMap.put("225", "379");
        mMccToCcMap.put("734", "58");
        mMccToCcMap.put("452", "84");
        mMccToCcMap.put("543", "681");
        mMccToCcMap.put("421", "967");
        mMccToCcMap.put("645", "260");
        mMccToCcMap.put("648", "263");

    }

    /**
     * Country calling code of the current network, falling back to the SIM.
     *
     * @return current country code, or an empty string if unknown
     */

    public static String getMyCountryAreaCode() {
        // Uses the cached value when one exists; AFirewallApp.mContext must be non-null before the
        // first call, since both lookups read through it.
        if (mMyCc == null) {
            // try to get it from the mcc of the current network configuration
            int mcc = AFirewallApp.mContext.getResources().getConfiguration().mcc;
            // An mcc of 0 in the Android Configuration means no MCC is set, so the table is not
            // consulted and the SIM is tried instead. Example: mcc 262 looks up "262" and caches
            // "49".
            if (mcc != 0) {
                // May still leave mMyCc null when the MCC has no entry in the table, which sends
                // control into the SIM fallback below.
                mMyCc = mMccToCcMap.get(String.valueOf(mcc));
            }

            // Runs both when the configuration had no MCC and when its MCC was not in the table.
            if (mMyCc== null) {
                // try to get by SIM
                TelephonyManager tm = (TelephonyManager) AFirewallApp.mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // getSystemService may return null when the service is absent, in which case the
                // code stays unknown for this call.
                if (tm != null) {
                    // The subscriber ID (IMSI) starts with the three-digit MCC of the SIM's home
                    // network, which is why its prefix can be looked up in the same table; any
                    // exception from this call is not caught here and reaches the caller.
                    String simSerial = tm.getSubscriberId();
                    // Guards the substring below against a null or too short ID, which would
                    // otherwise throw.
                    if (simSerial != null && simSerial.length() >= 3) {
                        // Example: an ID beginning "234" is cut to "234", which the table maps to
                        // "44".
                        simSerial = simSerial.substring(0, 3);
                        // Null again if the prefix is not a known MCC, leaving the field unset so
                        // the next call repeats both lookups.
                        mMyCc= mMccToCcMap.get(simSerial);
                    }
                }
            }
        }

        // Callers always get a non-null string; an empty string means neither source gave a known
        // code.
        return (mMyCc == null) ? "" : mMyCc;
    }

    /**
     * Get current MCC and MNC in the network
     *
     * @return mcc and mnc in current network(just one operator)
     */
    public static String getMyMccMnc() {
        // Stays null only when the configuration is null, which the caller must handle.
        String result = null;
        // Each part re-reads the configuration from the resources rather than keeping one
        // reference.
        if (AFirewallApp.mContext.getResources().getConfiguration() != null) {
            // The MCC is printed as is and the MNC is zero-padded to three digits, so mcc 310 with
            // mnc 4 gives "310004" and mnc 26 gives "310026"; with mcc and mnc both 0 the result
            // is "0000".
            result = String.valueOf(AFirewallApp.mContext.getResources().getConfiguration().mcc)
                    + String.format("%03d", AFirewallApp.mContext.getResources().getConfiguration().mnc);
        }
        // Returns the concatenated digits with no separator between MCC and MNC.
        return result;
    }

    /**
     * Get the country name of a calling code.
     *
     * @param address
     *            calling code.
     * @param context
     *            context.
     * @return the country name, or an empty string if the code is unknown.
     */
    public static String getCountryName(String address, Context context) {
        // Looks up the calling code as an exact string key, so "+49" or "0049" are not found; a
        // null address is also not found.
        String mcc = mCountryCodeMap.get(address);
        // The stored value is the "name,mcc" pair, not an MCC, despite what the variable holds
        // after the lookup.
        if (mcc != null) {
            // Keeps only the text before the first comma, such as "Brazil" from "Brazil,724".
            mcc = mcc.split(",")[0];
        }
        // Unknown codes give an empty string rather than null, so callers can display the result
        // directly.
        return mcc != null ? mcc : "";
    }

    /**
     * Check whether the input is a known calling code.
     *
     * @param address
     *            calling code.
     * @param context
     *            context.
     * @return whether it is a known calling code.
     */
    public static boolean isCountryCode(String address, Context context) {
        // Rejects null and empty input before the lookup, then accepts only keys present in the
        // calling-code table; "49" is true while "+49" and "490" are false.
        return null != address && !"".equals(address)
                && mCountryCodeMap.get(address) != null;
    }
}
