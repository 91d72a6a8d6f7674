/*
 * Writes one vCard 3.0 record for a card ID into a caller-supplied BufferedWriter, built from the
 * WCCardField rows stored for that card. doExport writes BEGIN and VERSION, then opens the
 * database and runs one query per FieldType group, turning the rows into properties in a fixed
 * order: name, email, phone, organization, title, address with GEO, IM, note, birthday and photo.
 * END:VCARD closes the record. appendField and escapeText handle properties whose values need
 * vCard escaping, and a non-ASCII value adds a CHARSET=UTF-8 parameter. The writer is neither
 * flushed nor closed here, so the caller owns it and may call doExport once per card to stream
 * several records into it.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * VCard export
 */
public class VCardIO {
    
    /**
     * Line terminator written after every property, and passed to the Base64 encoder for the photo
     * lines.
     */
    private static final String NL = "\r\n";
    
    /**
     * Parameter name written, with a fixed value, for subtypes that have no matching standard TYPE
     * value.
     */
    private static final String LABEL_PARAM = "LABEL";
    
    /**
     * Property name used for IM rows whose subtype is 909 or is not in the switch.
     */
    private static final String IMPROP = "X-IM-NICK";        // Unofficial
    
    /**
     * Created on the first getInstance call; the class has no instance fields, so every caller
     * shares an object with no state.
     */
    private static VCardIO mInstance = null;

    private VCardIO() {}
    
    /**
     * Returns the same instance on every call after the first.
     */
    public static VCardIO getInstance() {
        if (mInstance == null) {
            mInstance = new VCardIO();
        }
        return mInstance;
    }
    
    /**
     * Perform contact data export to vCard
     * @param aContext      Application's Context
     * @param aCardBuff     BufferedWriter for writing each vCard data
     * @param aCardID       Contact card ID
     * @param aPhoto        JPEG photo data, or null for none
     */
    public void doExport(Context aContext, BufferedWriter aCardBuff, String aCardID, byte[] aPhoto) {
        try {
            // Set by the FN charset check and read again for N, so both name lines carry the same
            // CHARSET parameter.
            boolean IsUTF8 = false;
            // BEGIN and VERSION are written before the database is opened, so a null database
            // still yields a record with only BEGIN, VERSION and END.
            aCardBuff.append("BEGIN:VCARD").append(NL);
            aCardBuff.append("VERSION:3.0").append(NL);
            // [BEGIN] query contact data by card id (from database)
            Cursor getCursor;
            // When this returns null, every property section is skipped and only the envelope
            // lines are written.
            SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
            if (mySQL != null) {
                // Keeps only the main name rows (FieldType 1, MainField=1) of this card; the card
                // ID is a bound argument, and the type is a literal in the SQL.
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType=" + 1 + " AND MainField=1" //Data1, Data2, Data3, Data4 ,Data5
                                           , new String[] { aCardID });
                if (getCursor != null && getCursor.getCount() > 0) {
                    String suffix = "";
                    String prefix = "";
                    String fn = "";
                    String ln = "";
                    String first = "";
                    String nickname = "";
                    int main = 0;
                    
                    // The query already filters on MainField=1, so the loop normally stops after
                    // the first row and its columns are the ones exported.
                    while (getCursor.moveToNext()) {
                        prefix = getCursor.getString(getCursor.getColumnIndex("Data1")); // prefix(name title)
                        first = getCursor.getString(getCursor.getColumnIndex("Data2")); //fn, first name
                        // Data3 is read into fn and is written third in FN and as the
                        // additional-names component of N.
                        fn = getCursor.getString(getCursor.getColumnIndex("Data3")); //fn, middle name
                        ln = getCursor.getString(getCursor.getColumnIndex("Data4")); // ln, family name
                        suffix = getCursor.getString(getCursor.getColumnIndex("Data5")); // suffix(name title)
                        nickname = getCursor.getString(getCursor.getColumnIndex("Data9")); // nick name
                        
                        main = getCursor.getInt(getCursor.getColumnIndex("MainField")); // main name
                        if ( main == 1 )
                            break;
                    }
                    
                    // If no main row was read, the FN, N and NICKNAME lines are left out.
                    if ( main == 1 ) {
                        // [BEGIN] Name ( Full Name - FN, Family Name-LN, First Name-First)
                        aCardBuff.append("FN");
                        // Any non-ASCII name part marks FN, and through IsUTF8 also N, as UTF-8.
                        if (!StringUtil.isASCII(ln) || !StringUtil.isASCII(first) || !StringUtil.isASCII(fn) || !StringUtil.isASCII(prefix) || !StringUtil.isASCII(suffix)) {
                            aCardBuff.append(";CHARSET=UTF-8");
                            IsUTF8 = true;
                        }
                        
                        // Parts are joined with single spaces, and null parts become empty but
                        // keep their spaces: first "Ann" and ln "Lee" alone give "FN: Ann  Lee ".
                        // These values are not passed through escapeText.
                        aCardBuff.append(":")
                                .append( (prefix != null)? prefix.trim(): "" ).append(" ")
                                .append( (first != null)? first.trim(): "" ).append(" ")
                                .append( (fn != null)? fn.trim(): "" ).append(" ")
                                .append( (ln != null)? ln.trim(): "" ).append(" ")
                                .append( (suffix != null)? suffix.trim(): "" )
                                .append(NL);
                       
                        aCardBuff.append("N");
                        if ( IsUTF8 )
                            aCardBuff.append(";CHARSET=UTF-8");
                        
                        // N is written in vCard component order:
                        // family;given;additional;prefix;suffix. For the same example this is
                        // "N:Lee;Ann;;;".
                        aCardBuff.append(":")
                                .append( (ln != null)? ln.trim(): "" ).append(";")
                                .append( (first != null)? first.trim(): "" ).append(";")
                                .append( (fn != null)? fn.trim(): "" ).append(";")
                                .append( (prefix != null)? prefix.trim(): "" ).append(";")
                                .append( (suffix != null)? suffix.trim(): "" ).append(NL);
                        
                                // Goes through appendField, so an empty or null nickname writes
                                // nothing and a non-empty one is escaped.
                                appendField(aCardBuff, "NICKNAME", nickname);
                    }
                }
                
                // Each cursor is closed before the variable is reassigned to the next query's
                // cursor.
                if (getCursor != null) {
                    getCursor.close();
                }
                
                //[BEGIN] Email(WORK, HOME, OTHER)
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE "
                        + "CardID=? AND "
                        + "FieldType=" + 7
                        , new String[] { aCardID });
                
                if (getCursor != null && getCursor.getCount() > 0) {
                    String value;
                    int type;
                    int main;
                    
                    while (getCursor.moveToNext()) {
                        value = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                        type = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
                        main = getCursor.getInt(getCursor.getColumnIndex("MainField"));
                        
                        aCardBuff.append("EMAIL");
                        aCardBuff.append(";TYPE=INTERNET");
                        // The row flagged MainField 1 is marked as the preferred address.
                        if ( main == 1 )
                            aCardBuff.append(";TYPE=PREF");
                        
                        // Subtype 701 maps to WORK and 702 to HOME. Subtype 703 gets the label
                        // parameter, and any other subtype adds no extra parameter.
                        switch (type) {
                            case 701:
                                aCardBuff.append(";TYPE=WORK");
                                break;
                                
                            case 702:
                                aCardBuff.append(";TYPE=HOME");
                                break;
                             
                            case 703:
                                //TODO Can't find type
                                aCardBuff.append(";" + LABEL_PARAM + "=");
                                aCardBuff.append("Unknow");
                                break;
                        }
                        
                        if (!StringUtil.isASCII(value))
                            aCardBuff.append(";CHARSET=UTF-8");
                        
                        // Values are trimmed but not escaped, unlike the properties written
                        // through appendField.
                        aCardBuff.append(":").append(value.trim()).append(NL);
                    }
                }
                
                if (getCursor != null) {
                    getCursor.close();
                }
            
                //[BEGIN] Telephone(WORK, HOME, CELL, FAX, PAGER, OTHER)
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE "
                        + "CardID=? AND "
                        + "FieldType=" + 6
                        , new String[] { aCardID });
                
                if (getCursor != null && getCursor.getCount() > 0) {
                    String value;
                    int type;
                    int main;
                    
                    while (getCursor.moveToNext()) {
                        value = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                        type = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
                        main = getCursor.getInt(getCursor.getColumnIndex("MainField"));
                        
                        aCardBuff.append("TEL");
                        if ( main == 1 )
                            aCardBuff.append(";TYPE=PREF");
                        
                        // Subtypes 601–608 map to TEL TYPE values, except 605, which shares the
                        // label parameter with 609. Unlisted subtypes get no extra parameter.
                        switch (type) {
                            case 601:
                                aCardBuff.append(";TYPE=VOICE;TYPE=WORK");
                                break;
                                
                            case 602:
                                aCardBuff.append(";TYPE=VOICE;TYPE=HOME");
                                break;

                            case 603:
                                aCardBuff.append(";TYPE=CELL");
                                break;
                                
                            case 604:
                                aCardBuff.append(";TYPE=VOICE;TYPE=MAIN");
                                break;
                             
                            case 606:
                                aCardBuff.append(";TYPE=PAGER");
                                break;
                                
                            case 607:
                                aCardBuff.append(";TYPE=FAX;TYPE=WORK");
                                break;
                                
                            case 608:
                                aCardBuff.append(";TYPE=FAX;TYPE=HOME");
                                break;
                                
                            case 605:
                            case 609:
                                //TODO Can't find type
                                aCardBuff.append(";" + LABEL_PARAM + "=");
                                aCardBuff.append("Unknow");
                                break;
                        }
                        
                        if (!StringUtil.isASCII(value))
                            aCardBuff.append(";CHARSET=UTF-8");
                        
                        aCardBuff.append(":").append(value.trim()).append(NL);
                    }
                }
                
                if (getCursor != null) {
                    getCursor.close();
                }

                //[BEGIN] Company
                String department = null;
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE "
                        + "CardID=? AND "
                        + "FieldType=" + 4
                        , new String[] { aCardID });
                
                if (getCursor != null && getCursor.getCount() > 0) {
                    String value;
                    int main;
                    
                    while (getCursor.moveToNext()) {
                        value = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                        main = getCursor.getInt(getCursor.getColumnIndex("MainField"));
                        // The first main row wins, and any later rows are ignored.
                        if ( main == 1 )
                        {
                            department = value;
                            break;
                        }
                    }
                }
                
                if (getCursor != null) {
                    getCursor.close();
                }
                
                // Company rows are FieldType 2; only the first main row produces an ORG line.
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE "
                        + "CardID=? AND "
                        + "FieldType=" + 2
                        , new String[] { aCardID });
                
                if (getCursor != null && getCursor.getCount() > 0) {
                    String value;
                    int main;
                    
                    while (getCursor.moveToNext()) {
                        value = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                        main = getCursor.getInt(getCursor.getColumnIndex("MainField"));
                        if ( main == 1 )
                        {
                            aCardBuff.append("ORG");
                            if (!StringUtil.isASCII(value))
                                aCardBuff.append(";CHARSET=UTF-8");
                             
                            //vCard v3.0 support, v2.1 no
                            if ( department != null )
                            {
                                aCardBuff.append(":").append(value.trim());
                                aCardBuff.append(";").append(department.trim()).append(NL);
                            }
                            else
                            {
                                aCardBuff.append(":").append(value.trim()).append(NL);
                            }
                            // Stops after the first main company, so at most one ORG line is
                            // written.
                            break;
                        }
                    }
                }
                
                if (getCursor != null) {
                    getCursor.close();
                }
                
                //[BEGIN] Title
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE "
                        + "CardID=? AND "
                        + "FieldType=" + 5
                        , new String[] { aCardID });
                
                if (getCursor != null && getCursor.getCount() > 0) {
                    String value;
                    int main;
                    
                    while (getCursor.moveToNext()) {
                        value = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                        main = getCursor.getInt(getCursor.getColumnIndex("MainField"));
                        if (main == 1) {
                            aCardBuff.append("TITLE");
                            if (!StringUtil.isASCII(value))
                                aCardBuff.append(";CHARSET=UTF-8");
                            aCardBuff.append(":").append(value.trim()).append(NL);
                            break;
                        }
                    }
                }
                
                if (getCursor != null) {
                    getCursor.close();
                }
                
                //[BEGIN] Address(HOME, WORK, OTHER)
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE "
                        + "CardID=? AND "
                        + "FieldType=" + 3
                        , new String[] { aCardID });
                
                if (getCursor != null && getCursor.getCount() > 0) {
                    int type;
                    int main;
                    String street = null;
                    String city = null;
                    String state = null;
                    String zipcode = null;
                    String country = null;
                    String countrycode = null;
                    String gps = null;
                    
                    while (getCursor.moveToNext()) {
                        type = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
                        main = getCursor.getInt(getCursor.getColumnIndex("MainField"));
                        street = getCursor.getString(getCursor.getColumnIndex("Data1"));
                        city = getCursor.getString(getCursor.getColumnIndex("Data2"));
                        state = getCursor.getString(getCursor.getColumnIndex("Data3"));
                        zipcode = getCursor.getString(getCursor.getColumnIndex("Data4"));
                        countrycode = getCursor.getString(getCursor.getColumnIndex("Data6"));
                        // The country name comes from the code in Data6; the code itself is not
                        // written.
                        country = AddressUtility.queryCountryNameByCode(aContext, countrycode, -1);
                        gps = getCursor.getString(getCursor.getColumnIndex("Data7"));
                        
                        aCardBuff.append("ADR");
                        if ( main == 1 )
                            aCardBuff.append(";TYPE=PREF");
                        
                        switch (type) {
                            case 301:
                                aCardBuff.append(";TYPE=WORK");
                                break;
                                
                            case 302:
                                aCardBuff.append(";TYPE=HOME");
                                break;
                                
                            case 303:
                                aCardBuff.append(";" + LABEL_PARAM + "=");
                                aCardBuff.append("Unknow");
                                break;
                        }
                        
                        // Country code and GPS are not part of this check, because neither appears
                        // in the ADR value.
                        if (!StringUtil.isASCII(street) || !StringUtil.isASCII(city) || !StringUtil.isASCII(state)
                                || !StringUtil.isASCII(zipcode) || !StringUtil.isASCII(country)) {
                            aCardBuff.append(";CHARSET=UTF-8");
                        }
                        
                        // The post office box and extended address are always empty, so the value
                        // has the shape ":;;street;city;state;zip;country", with null parts left
                        // empty.
                        aCardBuff.append(":")
                                .append(";") //Post Office Box
                                .append(";") //Extended Address
                                .append( (street != null)? street.trim(): "" ).append(";") //Street
                                .append( (city != null)? city.trim(): "" ).append(";")
                                .append( (state != null)? state.trim(): "" ) .append(";")
                                .append( (zipcode != null)? zipcode.trim(): "" ) .append(";")
                                .append( (country != null)? country.trim(): "" )
                                .append(NL);
                        
                        // Data7 is copied as-is into a GEO line right after its address, so a card
                        // with several located addresses yields several GEO lines.
                        if (gps != null && gps.length() > 0) {
                            aCardBuff.append("GEO");
                            aCardBuff.append(":").append(gps).append(NL);
                        }
                    }
                }
                
                if (getCursor != null) {
                    getCursor.close();
                }
                
                //[BEGIN] IM
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE "
                        + "CardID=? AND "
                        + "FieldType=" + 9
                        , new String[] { aCardID });
                
                if (getCursor != null && getCursor.getCount() > 0) {
                    String value;
                    int type;
                    
                    while (getCursor.moveToNext()) {
                        value = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                        type = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
                        
                        // The property name comes from the subtype; subtype 909 and any unlisted
                        // subtype use the generic IM property name.
                        switch (type) {
                            case 901:
                                aCardBuff.append("X-SKYPE");
                                break;
                                
                            case 902:
                                aCardBuff.append("X-MSN");
                                break;
                                
                            case 903:
                                aCardBuff.append("X-YAHOO");
                                break;
                                
                            case 904:
                                aCardBuff.append("X-ICQ");
                                break;
                             
                            case 905:
                                aCardBuff.append("X-QQ");
                                break;
                                
                            case 906:
                                aCardBuff.append("X-JABBER");
                                break;
                                
                            case 907:
                                aCardBuff.append("X-GTALK");
                                break;
                                
                            case 908:
                                aCardBuff.append("X-AIM");
                                break;
                                
                            case 909:
                                //TODO Can't find type
                                aCardBuff.append(IMPROP + ";" + LABEL_PARAM + "=");
                                aCardBuff.append("Unknow");
                                break;

                            default:
                                aCardBuff.append(IMPROP);
                                break;
                        }
                        
                        if (!StringUtil.isASCII(value))
                            aCardBuff.append(";CHARSET=UTF-8");
                        
                        aCardBuff.append(":").append(value.trim()).append(NL);
                    }
                }
                
                if (getCursor != null) {
                    getCursor.close();
                }
                
                //[BEGIN] Note
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE "
                        + "CardID=? AND "
                        + "FieldType=" + 11
                        , new String[] { aCardID });
                
                if (getCursor != null && getCursor.getCount() > 0) {
                    String value;
                    
                    if (getCursor.moveToNext()) {
                        value = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                        appendField(aCardBuff, "NOTE", value);
                    }
                }
                
                if (getCursor != null) {
                    getCursor.close();
                }
                
                //[BEGIN] Date
                getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE "
                        + "CardID=? AND "
                        + "FieldType=" + 10
                        , new String[] { aCardID });
                
                if (getCursor != null && getCursor.getCount() > 0) {
                    String value;
                    String cdate;
                    int type;
                    if (getCursor.moveToNext()) {
                        type = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
                        // birthday
                        if (type == 1001) {
                            value = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                            // Keeps the text before the first "T", so "YYYY-MM-DDThh:mm:ss"
                            // becomes "YYYY-MM-DD", and a value with no "T" is kept whole.
                            cdate = value.split("T")[0].trim();
                            appendField(aCardBuff, "BDAY", cdate);
                        }
                    }
                }
                
                if (getCursor != null) {
                    getCursor.close();
                }
                
                // The photo is written even when the card has no field rows, as long as the
                // database opened.
                if (aPhoto != null )
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append("PHOTO;TYPE=JPEG;");
                    sb.append("ENCODING=BASE64");
                    
                    // The single-space value gets past appendField's empty check, producing the
                    // header line "PHOTO;TYPE=JPEG;ENCODING=BASE64: " before the encoded data.
                    appendField(aCardBuff, sb.toString(), " ");
                    
                    // Base64Coder.mimeEncode writes the photo bytes directly after the header,
                    // passed 76 and NL.
                    Base64Coder.mimeEncode(aCardBuff, aPhoto, 76, NL);
                 
                    // The two terminators end the last data line and leave a blank line before
                    // END.
                    aCardBuff.append(NL).append(NL);
                }
                    
            }
            
            // Also reached when the database is null. It is not reached if an IOException was
            // thrown earlier.
            aCardBuff.append("END:VCARD").append(NL);
            
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Append field/value with mime type to appendable object.
     * <p>
     * e.g. NOTE:Met in Berlin\, 2019
     * 
     * @param aOut          Appendable object
     * @param aName         vCard field, such as contact name
     * @param aValue        vCard value
     * @throws IOException
     */
    private static void appendField(Appendable aOut, String aName, String aValue) throws IOException {
        // A null or empty value writes nothing, not even the property name.
        if (aValue != null && aValue.length() > 0) {
            aOut.append(aName); //sample: N
            if (!StringUtil.isASCII(aValue))
                aOut.append(";CHARSET=UTF-8");  //sample: ;CHARSET=UTF-8
            aOut.append(":").append(escapeText(aValue)).append(NL);  //sample: :Met in Berlin\, 2019
        }
    }

    /**
     * Backslashes are escaped first, so the backslashes added later are not doubled: "a,b;c"
     * becomes "a\,b\;c". CRLF is replaced before lone LF and CR, so one line break becomes a
     * single "\n", not two.
     */
    private static String escapeText(String aValue) {
        return aValue.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }
    
}
