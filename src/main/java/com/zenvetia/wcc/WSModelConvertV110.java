/*
 * Converts contact data between three shapes: the web-service contact (WSContact), the local card
 * model made of typed fields (WCXF_CardModel), and a parsed WCXF record (WCXFModel). Static tables
 * pair each label token, such as "_$<home>$_", with a numeric subtype code. toFieldSubType turns a
 * service label into a code and toFieldLabel turns it back. toCardModel flattens a WSContact into
 * a list of WCCardField entries, and toWSContact regroups those entries into the contact's typed
 * arrays. The two WCXFModelToWSContact overloads build a new contact from a record's per-label
 * lists and stamp it with the current time. The only shared mutable state is the custom-field map,
 * which is loaded on first use and then kept for the life of the process.
 */
package com.zenvetia.wcc;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardAddress;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardAddressDetail;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardCompany;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardDate;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardEmail;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardIM;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardIMDetail;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardName;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardPhone;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardURL;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardUserDefine;
import com.zenvetia.bcr.wcxf.WCXFModel.WCXFDate;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel.WCCardInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.wcc.model.PublicCategory;
import com.zenvetia.wcc.repo.ContactImageRepoV110;
import com.zenvetia.wcc.repo.CustomFieldRepoV110;
import com.zenvetia.wcc.repo.PublicCategoryRepo;
import com.zenvetia.wcc.wsmodel_v110.Base.WSDateTime;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSAddressField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSCompanyField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContact;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSCustomField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSDateField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSInstantMessageField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSNameField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSStringField;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSContactImageInfo;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSetting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stateless converter with only static members; all methods are called directly on the class.
 */
public class WSModelConvertV110 {
    /**
     * Log tag used by log(); it is only written when DEBUG is true.
     */
    private static final String TAG = WSModelConvertV110.class
            .getSimpleName();
    /**
     * Compile-time switch for log(). While it is false, the diagnostic strings built for log() are
     * still concatenated but never printed. The direct Log.d calls in toWSContact do not go
     * through this switch.
     */
    private static final boolean DEBUG = false;

    /**
     * Address label token to address subtype code. toFieldLabel looks up keys by value, which
     * works because the three values are distinct. For example, "_$<work>$_" maps to 301 and 301
     * maps back to "_$<work>$_".
     */
    final static Map<String, Integer> labelAddrMap = new HashMap<String, Integer>();

    static {
        labelAddrMap.put("_$<home>$_", 302);
        labelAddrMap.put("_$<work>$_", 301);
        labelAddrMap.put("_$<other>$_", 303);
    }

    /**
     * Email label token to email subtype code, used the same way in both directions.
     */
    final static Map<String, Integer> labelEmailMap = new HashMap<String, Integer>();

    static {
        labelEmailMap.put("_$<home>$_", 702);
        labelEmailMap.put("_$<work>$_", 701);
        labelEmailMap.put("_$<other>$_", 703);
    }

    /**
     * Date label token to special-date subtype code. toCardModel and toWSContact use it for the
     * Dates array; the separate Birthday member uses field type 16 instead.
     */
    final static Map<String, Integer> labelDateMap = new HashMap<String, Integer>();
    static {
        labelDateMap.put("_$<birthday>$_", 1001);
        labelDateMap.put("_$<anniversary>$_", 1002);
        labelDateMap.put("_$<other>$_", 1003);
    }

    /**
     * URL label token to web subtype code. 804 is also the code toCardModel assigns when a URL
     * arrives with no label.
     */
    final static Map<String, Integer> labelWebMap = new HashMap<String, Integer>();

    static {
        labelWebMap.put("_$<home>$_", 803);
        labelWebMap.put("_$<work>$_", 802);
        labelWebMap.put("_$<home_page>$_", 801);
        labelWebMap.put("_$<blog>$_", 809);
        labelWebMap.put("_$<profile>$_", 810);
        labelWebMap.put("_$<other>$_", 804);
    }

    /**
     * Instant-message service token to IM subtype code. The keys are case-sensitive:
     * "_$<Jabber>$_" differs from "_$<jabber>$_", so a lookup with the other spelling returns no
     * code.
     */
    final static Map<String, Integer> labelIMMap = new HashMap<String, Integer>();

    static {
        labelIMMap.put("_$<skype>$_", 901);
        labelIMMap.put("_$<msn>$_", 902);
        labelIMMap.put("_$<yahoo_message>$_", 903);
        labelIMMap.put("_$<icq>$_", 904);
        labelIMMap.put("_$<qq>$_", 905);
        labelIMMap.put("_$<Jabber>$_", 906);
        labelIMMap.put("_$<google_talk>$_", 907);
        labelIMMap.put("_$<aim>$_", 908);
    }

    /**
     * Phone label token to phone subtype code. Each value is unique, so a reverse lookup of any
     * code from 601 to 611 yields exactly one label.
     */
    final static Map<String, Integer> labelPhoneMap = new HashMap<String, Integer>();

    static {
        labelPhoneMap.put("_$<work>$_", 601);
        labelPhoneMap.put("_$<home>$_", 602);
        labelPhoneMap.put("_$<mobile>$_", 603);
        labelPhoneMap.put("_$<main>$_", 604);
        labelPhoneMap.put("_$<iphone>$_", 605);
        labelPhoneMap.put("_$<pager>$_", 606);
        labelPhoneMap.put("_$<workfax>$_", 607);
        labelPhoneMap.put("_$<homefax>$_", 608);
        labelPhoneMap.put("_$<other>$_", 609);
        labelPhoneMap.put("_$<otherfax>$_", 610);
        labelPhoneMap.put("_$<googlevoice>$_", 611);
    }

    /**
     * Unlike the other tables, these values are field types, not subtypes. toOtherFieldType stores
     * the result in mFieldType, and 14, 15 and 16 are the same type numbers that toWSContact tests
     * for the number, nickname and birthday fields.
     */
    final static Map<String, Integer> labelOtherMap = new HashMap<String, Integer>();

    static {
        labelOtherMap.put("_$<birthday>$_", 16);
        labelOtherMap.put("_$<nickname>$_", 15);
        labelOtherMap.put("_$<unified_business_number>$_", 14);
    }

    /**
     * Reverse lookup by linear scan over the entries. It returns the first key whose value equals
     * the argument, or null when none matches. The value must be non-null because equals is called
     * on it. Integer values compare by number, so getKeyByValue(labelPhoneMap, 603) returns
     * "_$<mobile>$_".
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Turns a field type and subtype back into the service label token. Types outside the switch
     * return "". A handled type whose subtype has no entry returns null from getKeyByValue, so
     * callers can receive null. For example, (6, 0) gives null, while (3, 302) gives "_$<home>$_".
     */
    private static String toFieldLabel(int fieldType, int fieldSubType) {
        String rtn = "";
        switch (fieldType) {
            case 3: // address
                rtn = getKeyByValue(labelAddrMap, fieldSubType);
                break;
            case 6: // phone
                rtn = getKeyByValue(labelPhoneMap, fieldSubType);
                break;
            case 7: // email
                rtn = getKeyByValue(labelEmailMap, fieldSubType);
                break;
            case 8: // internet
                rtn = getKeyByValue(labelWebMap, fieldSubType);
                break;
            case 9: // Instant Message
                rtn = getKeyByValue(labelIMMap, fieldSubType);
                break;
            case 10: // special date
                rtn = getKeyByValue(labelDateMap, fieldSubType);
                break;
            // Types 13, 14 and 15 all search labelOtherMap, whose values are 14, 15 and 16. So
            // (15, 15) yields "_$<nickname>$_" and (14, 14) yields
            // "_$<unified_business_number>$_"; toWSContact relies on these pairs for the nickname
            // and number fields.
            case 13: // others
            case 14: // cf_value_other_unified_business_number
            case 15: // cf_value_other_nick_name
                rtn = getKeyByValue(labelOtherMap, fieldSubType);
                break;
            default:
                break;
        }

        return rtn;
    }

    /**
     * Turns a service label into the subtype code for a field type. It returns 0 when the label is
     * null, when the label is not in that type's table, or when the type has no case (notes, type
     * 11, are one of these). For example, (6, "_$<mobile>$_") gives 603 and (6, "_$<car>$_") gives
     * 0.
     */
    private static int toFieldSubType(int fieldType, String l) {
        int rtn = 0;
        if (l != null) {
            // Labels may carry the angle brackets as the literal six-character escape text
            // backslash-u003c and backslash-u003e. Replacing that text first lets such labels
            // match the map keys, which use real '<' and '>'.
            l = l.replace("\\u003c", "<");
            l = l.replace("\\u003e", ">");

            switch (fieldType) {
                case 3: // address
                    // Each case reads the map twice: once to test for a missing key, and again to
                    // unbox the Integer. This avoids a NullPointerException from unboxing null
                    // into the int rtn.
                    if (labelAddrMap.get(l) != null) {
                        rtn = labelAddrMap.get(l);
                    }
                    break;
                case 6: // phone
                    if (labelPhoneMap.get(l) != null) {
                        rtn = labelPhoneMap.get(l);
                    }
                    break;
                case 7: // email
                    if (labelEmailMap.get(l) != null) {
                        rtn = labelEmailMap.get(l);
                    }
                    break;
                case 8: // internet
                    if (labelWebMap.get(l) != null) {
                        rtn = labelWebMap.get(l);
                    }
                    break;
                case 9: // Instant Message
                    if (labelIMMap.get(l) != null) {
                        rtn = labelIMMap.get(l);
                    }
                    break;
                case 10: // special date
                    if (labelDateMap.get(l) != null) {
                        rtn = labelDateMap.get(l);
                    }
                    break;
                default:
                    break;
            }
        }
        return rtn;
    }

    /**
     * Returns the field type (14, 15 or 16) for an "other" label, after the same escape
     * replacement as toFieldSubType. An unknown label gives 0, which the caller then uses as the
     * field's type. A null label throws NullPointerException at the first replace, because there
     * is no null guard here.
     */
    private static int toOtherFieldType(String l) {
        int rtn = 0;
        l = l.replace("\\u003c", "<");
        l = l.replace("\\u003e", ">");
        if (labelOtherMap.get(l) != null) {
            rtn = labelOtherMap.get(l);
        }
        return rtn;
    }

    /**
     * Builds a card model from a service contact. The model id comes from the contact GUID, and
     * the category name and permission come from the local public-category repository. Each
     * contact section then becomes one or more WCCardField entries appended to cm.mWCCardField in
     * a fixed order: names, addresses, companies, custom fields, dates, emails, IMs, phones, URLs,
     * note, birthday, others. The arrays iterated below are read without null checks, so each must
     * be non-null (possibly empty). The category lookup result is dereferenced directly.
     */
    public static WCXF_CardModel toCardModel(Context ctx, WSContact wsCont, String sha1) {
        log("*****toCardModel");
        WCXF_CardModel cm = new WCXF_CardModel(wsCont.Guid.Guid.toString());

        // cardInfo is the model's own info object, so every assignment through it changes the
        // returned model.
        WCCardInfo cardInfo = cm.mWCCardInfo;
        cardInfo.mCategoryID = wsCont.CategoryGuid.Guid.toString();
        cardInfo.mSHA1 = sha1;

        // Category name and permission come from the locally stored public category whose id
        // equals the contact's CategoryGuid string. They are not taken from the contact itself.
        PublicCategoryRepo pcr = PublicCategoryRepo.getInstance(ctx);
        PublicCategory pc = pcr.getPublicCategory(cardInfo.mCategoryID);
        cardInfo.mCategoryName = pc.name;
        cardInfo.mRowVersion = wsCont.RowVersion;
        cardInfo.mPermission = pc.permission;
        cardInfo.mOwnerName = wsCont.OwnerName;

        // Summary name on the card info comes only from the first name entry. The loop below keeps
        // every entry as a separate field.
        if ((wsCont.Names != null) && (wsCont.Names.length > 0)) {
            cardInfo.mFirstName = wsCont.Names[0].FirstName;
            cardInfo.mMiddleName = wsCont.Names[0].MiddleName;
            cardInfo.mLastName = wsCont.Names[0].LastName;
        }

        // Recognition languages are taken from image infos by type: 1 is the front image and 2 the
        // rear; other types are ignored, and a later info of the same type overwrites an earlier
        // one. This must run before the address loop, because getCombinedAddress receives these
        // two languages.
        for (WSContactImageInfo ifo : wsCont.ContactImageInfos) {
            if (ifo.ImageType == 1) {
                cardInfo.mCardFrontRecogLang = ifo.RecognizeLanguage;
            } else if (ifo.ImageType == 2) {
                cardInfo.mCardRearRecogLang = ifo.RecognizeLanguage;
            }
        }

        // Only the first name entry is flagged as the main name. isNameMain turns false after it,
        // so later entries keep the default flag.
        boolean isNameMain = true;
        for (WSNameField wsName : wsCont.Names) {
            WCCardField field = cm.new WCCardField();

            field.mFieldType = 1;
            field.mData1 = wsName.Prefix;
            field.mData2 = wsName.FirstName;
            field.mData3 = wsName.MiddleName;
            field.mData4 = wsName.LastName;
            field.mData5 = wsName.Suffix;
            field.mData6 = wsName.PhoneticFirstName;
            field.mData8 = wsName.PhoneticLastName;

            // Missing name parts become empty strings, so the combination call and later storage
            // always receive non-null data for the slots set here.
            if (field.mData1 == null) {
                field.mData1 = "";
            }
            if (field.mData2 == null) {
                field.mData2 = "";
            }
            if (field.mData3 == null) {
                field.mData3 = "";
            }
            if (field.mData4 == null) {
                field.mData4 = "";
            }
            if (field.mData5 == null) {
                field.mData5 = "";
            }
            if (field.mData6 == null) {
                field.mData6 = "";
            }
            if (field.mData8 == null) {
                field.mData8 = "";
            }
            // Display value combines first, middle and last name in the order selected by the user
            // preference index from PreferenceInfo.
            field.mFieldValue = WCXF_Utility.getCombinedName(field.mData2,
                    field.mData3, field.mData4, PreferenceInfo.getInstance().getIndexByName(ctx));

            if (isNameMain) {
                field.mIsMain = true;
                isNameMain = false;
            }

            cm.mWCCardField.add(field);
        }

        // As with names, only the first address is flagged main. The subtype is derived from the
        // label (work 301, home 302, other 303, otherwise 0).
        boolean isAddrMain = true;

        for (WSAddressField wsAddr : wsCont.Addresses) {
            WCCardField field = cm.new WCCardField();
            field.mFieldType = 3;
            field.mFieldSubtype = toFieldSubType(field.mFieldType, wsAddr.Label);
            field.mData1 = wsAddr.Street;
            field.mData2 = wsAddr.City;
            field.mData3 = wsAddr.State;
            field.mData4 = wsAddr.Zip;
            field.mData5 = wsAddr.Country;
            field.mData6 = wsAddr.CountryCode;
            field.mData7 = wsAddr.GPS;
            // Format and LangCode are stored as decimal strings, for example 2 becomes "2".
            // toWSContact parses them back with Integer.parseInt.
            field.mData8 = String.valueOf(wsAddr.Format);
            field.mData9 = String.valueOf(wsAddr.LangCode);

            if (field.mData1 == null) {
                field.mData1 = "";
            }
            if (field.mData2 == null) {
                field.mData2 = "";
            }
            if (field.mData3 == null) {
                field.mData3 = "";
            }
            if (field.mData4 == null) {
                field.mData4 = "";
            }
            if (field.mData5 == null) {
                field.mData5 = "";
            }
            if (field.mData6 == null) {
                field.mData6 = "";
            }
            if (field.mData7 == null) {
                field.mData7 = "";
            }
            if (field.mData8 == null) {
                field.mData8 = "";
            }
            if (field.mData9 == null) {
                field.mData9 = "";
            }
            // Combined display text for the address. It depends on the front and rear recognition
            // languages gathered from the image infos above.
            field.mFieldValue = WCXF_Utility.getCombinedAddress(
                    field, cardInfo.mCardFrontRecogLang,
                    cardInfo.mCardRearRecogLang);
            if (isAddrMain) {
                field.mIsMain = true;
                isAddrMain = false;
            }
            cm.mWCCardField.add(field);
        }

        // i numbers the companies from 0. It is used both as the field order and as the suffix of
        // the grouping key.
        int i = 0;
        boolean isCompMain = true;
        for (WSCompanyField wsComp : wsCont.Companies) {
            // Grouping key shared by a company and its department and title fields: current epoch
            // milliseconds followed by the company index. For example, a clock reading of 1234567
            // and i = 2 give "12345672". toWSContact regroups the three field kinds by this
            // mData11 value.
            String companyOrder = String
                    .valueOf(new Date().getTime())
                    + String.valueOf(i);

            // set company
            WCCardField company = cm.new WCCardField();
            // Company field: type 2, fixed subtype 2001, value type 4. The phonetic name goes in
            // mData1 and the service label in mData5, which is where toWSContact reads them back.
            company.mFieldType = 2;
            company.mFieldSubtype = 2001;
            company.mValueType = 4;
            company.mFieldOrder = i;
            company.mFieldValue = wsComp.Name;
            company.mData1 = wsComp.PhoneticName;
            company.mData5 = wsComp.Label;
            company.mData11 = companyOrder;
            company.mIsExport = true;
            // The first company becomes the card's display company and section title, and it is
            // flagged main.
            if (isCompMain) {
                cm.mWCCardInfo.mDisplayCompany = wsComp.Name;
                cm.mWCCardInfo.mCompanySectionTitle = wsComp.Name;
                company.mIsMain = true;
                isCompMain = false;
            }
            // Null name and phonetic name are normalised to empty strings. Department and title
            // below are only created when non-empty, so they never carry null values.
            if (company.mData1 == null) {
                company.mData1 = "";
            }
            if (company.mFieldValue == null) {
                company.mFieldValue = "";
            }
            cm.mWCCardField.add(company);

            // set department
            if (wsComp.Department != null && wsComp.Department.length() > 0) {
                WCCardField department = cm.new WCCardField();
                department.mFieldType = 4;
                department.mValueType = 1;
                department.mFieldOrder = i;
                department.mFieldValue = wsComp.Department;
                department.mData11 = companyOrder;
                department.mIsExport = true;
                cm.mWCCardField.add(department);
            }

            // set title
            if (wsComp.JobTitle != null && wsComp.JobTitle.length() > 0) {
                WCCardField jobtitle = cm.new WCCardField();
                jobtitle.mFieldType = 5;
                jobtitle.mValueType = 1;
                jobtitle.mFieldOrder = i;
                jobtitle.mFieldValue = wsComp.JobTitle;
                jobtitle.mData11 = companyOrder;
                jobtitle.mIsExport = true;
                cm.mWCCardField.add(jobtitle);
            }

            i++;
        }

        // Creation and modification times are decoded from the WSDateTime string form into the
        // model's stored representation. Only non-null times are decoded; a null leaves the
        // existing model value.
        if (cardInfo != null) {
            if (wsCont.CreatedTimeUTC != null) {
                cardInfo.mCreateTime = WccUtilV110.decodeDateTime(wsCont.CreatedTimeUTC.toString());
            }
            if (wsCont.ModifiedTimeUTC != null) {
                cardInfo.mModifiedTime = WccUtilV110.decodeDateTime(wsCont.ModifiedTimeUTC.toString());
            }
        }

        // Custom Fields
        for (WSCustomField wsCustom : wsCont.CustomFields) {
            if (wsCustom.StrValue == null || wsCustom.StrValue.length() == 0)
                continue;

            WCCardField field = cm.new WCCardField();
            field.mFieldType = 1000;
            field.mFieldValue = wsCustom.StrValue;
            field.mFieldSubtype = wsCustom.CustomGuid.toString().hashCode();
            cm.mWCCardField.add(field);
        }

        // Dates
        for (WSDateField wsDate : wsCont.Dates) {
            if (wsDate.DateValue != null) {
                WCCardField field = cm.new WCCardField();
                field.mFieldType = 10;
                field.mFieldValue = WccUtilV110.decodeDateTime(wsDate.DateValue.toString());
                field.mFieldSubtype = toFieldSubType(field.mFieldType,
                        wsDate.Label);
                cm.mWCCardField.add(field);
            }
        }

        // Emails
        for (WSStringField wsField : wsCont.Emails) {
            if (wsField.StrValue == null || wsField.StrValue.length() == 0) {
                continue;
            }
            WCCardField field = cm.new WCCardField();
            field.mFieldType = 7;
            field.mFieldValue = wsField.StrValue;
            field.mFieldSubtype = toFieldSubType(field.mFieldType,
                    wsField.Label);
            cm.mWCCardField.add(field);
        }

        // Instant Message
        for (WSInstantMessageField wsIM : wsCont.InstantMessages) {
            if (wsIM.User == null || wsIM.User.length() == 0) {
                continue;
            }
            WCCardField field = cm.new WCCardField();
            field.mFieldType = 9;
            field.mFieldValue = wsIM.User;
            field.mFieldSubtype = toFieldSubType(field.mFieldType,
                    wsIM.Service);
            cm.mWCCardField.add(field);
        }

        // Phones
        for (WSStringField wsField : wsCont.Phones) {
            if (wsField.StrValue == null || wsField.StrValue.length() == 0) {
                continue;
            }
            WCCardField field = cm.new WCCardField();
            field.mFieldType = 6;
            field.mFieldValue = wsField.StrValue;
            field.mFieldSubtype = toFieldSubType(field.mFieldType,
                    wsField.Label);
            cm.mWCCardField.add(field);
        }

        // Urls
        for (WSStringField wsField : wsCont.Urls) {
            if (wsField.StrValue == null || wsField.StrValue.length() == 0) {
                continue;
            }
            WCCardField field = cm.new WCCardField();
            field.mFieldType = 8;
            field.mFieldValue = wsField.StrValue;
            if (wsField.Label != null && wsField.Label.length() != 0) {
                field.mFieldSubtype = toFieldSubType(field.mFieldType,
                        wsField.Label);
            } else {
                field.mFieldSubtype = 804;
            }
            cm.mWCCardField.add(field);
        }

        // Note
        if (wsCont.Note != null && wsCont.Note.StrValue != null
                && wsCont.Note.StrValue.length() != 0) {
            WCCardField field = cm.new WCCardField();
            field.mFieldType = 11;
            field.mFieldValue = wsCont.Note.StrValue;
            field.mFieldSubtype = toFieldSubType(field.mFieldType,
                    wsCont.Note.Label);
            cm.mWCCardField.add(field);
        }

        // Birthday
        if (wsCont.Birthday != null
                && wsCont.Birthday.DateValue != null) {
            WCCardField field = cm.new WCCardField();
            field.mFieldType = 16;
            field.mFieldValue = WccUtilV110.decodeDateTime(wsCont.Birthday.DateValue.toString());
            cm.mWCCardField.add(field);
        }

        // Others
        for (WSStringField wsField : wsCont.Others) {
            if (wsField.StrValue == null || wsField.StrValue.length() == 0) {
                continue;
            }
            WCCardField field = cm.new WCCardField();
            field.mFieldType = toOtherFieldType(wsField.Label);
            field.mFieldValue = wsField.StrValue;
            cm.mWCCardField.add(field);
        }

        // Marks the model as synchronised (mIsSync = 1) and re-applies the row version and times.
        // The upload time is set only here.
        cm.mWCCardInfo.mRowVersion = wsCont.RowVersion;
        cm.mWCCardInfo.mIsSync = 1;

        if (wsCont.CreatedTimeUTC != null) {
            cm.mWCCardInfo.mCreateTime = WccUtilV110
                    .decodeDateTime(wsCont.CreatedTimeUTC.toString());
        }

        if (wsCont.UploadTimeUTC != null) {
            cm.mWCCardInfo.mUploadTime = WccUtilV110
                    .decodeDateTime(wsCont.UploadTimeUTC
                            .toString());
        }

        if (wsCont.ModifiedTimeUTC != null) {
            cm.mWCCardInfo.mModifiedTime = WccUtilV110
                    .decodeDateTime(wsCont.ModifiedTimeUTC
                            .toString());
        }

        return cm;
    }

    /**
     * Converts a card model back into a service contact. Company, department and title fields are
     * first regrouped by their shared mData11 key. Every other field with mIsExport true is then
     * routed by its type into a list, and all lists become the contact's arrays. mCardID must be a
     * UUID string, because UUID.fromString is applied to it for the image lookup, and
     * mWCCardRecogInfo must be non-null. The returned arrays are never null, though they may be
     * empty.
     */
    public static WSContact toWSContact(Context ctx, WCXF_CardModel aWCXF_CardModel) {
        WSContact wsCont = new WSContact();

        wsCont.Guid = new WSGuid(aWCXF_CardModel.mWCCardInfo.mCardID);
        WCCardInfo cardInfo = aWCXF_CardModel.mWCCardInfo;

        wsCont.OwnerName = cardInfo.mOwnerName;

        log("cm.mWCCardField.size()=" + aWCXF_CardModel.mWCCardField.size());

        // One list per contact section. Each becomes an array at the end, so the result always has
        // non-null arrays.
        ArrayList<WSNameField> nameFields = new ArrayList<WSNameField>();
        ArrayList<WSAddressField> addressFields = new ArrayList<WSAddressField>();

        ArrayList<WSCompanyField> companyFields = new ArrayList<WSCompanyField>();

        ArrayList<WSCustomField> customFields = new ArrayList<WSCustomField>();

        ArrayList<WSDateField> dateFields = new ArrayList<WSDateField>();

        ArrayList<WSStringField> emailFields = new ArrayList<WSStringField>();

        ArrayList<WSInstantMessageField> instantMessageFields = new ArrayList<WSInstantMessageField>();

        ArrayList<WSStringField> phoneFields = new ArrayList<WSStringField>();

        ArrayList<WSStringField> urlFields = new ArrayList<WSStringField>();

        ArrayList<WSStringField> otherFields = new ArrayList<WSStringField>();

        /* Create Company Array List */
		ArrayList<String> companyIds = new ArrayList<String>();
		for (WCCardField ptrField : aWCXF_CardModel.mWCCardField) {
			if (ptrField.mFieldType == 2 ||
					ptrField.mFieldType == 4 ||
					ptrField.mFieldType == 5) {
				boolean bCompanyExist = false;
				for (String ptrID : companyIds) {
					if (ptrField.mData11 != null && ptrID.equals(ptrField.mData11)) {
						bCompanyExist = true;
						break;
					}
				}
				if (bCompanyExist == false) {
					companyIds.add(ptrField.mData11);
				}
			}
		}
		// Builds one WSCompanyField per key by scanning all fields again. If two fields of the
		// same type share a key, the later one overwrites. A null key matches no field, which
		// yields a company with every member unset. Example: company "A", title "A", company "B"
		// give two companies, and the first has both Name and JobTitle.
		for (String ptrID : companyIds) {
			WSCompanyField c = new WSCompanyField();

			for (WCCardField ptrFindCardField : aWCXF_CardModel.mWCCardField) {
				if (ptrFindCardField.mData11 != null && ptrFindCardField.mData11.equals(ptrID)) {
					if (ptrFindCardField.mFieldType == 2) {
						c.Name = ptrFindCardField.mFieldValue;
						c.PhoneticName = ptrFindCardField.mData1;
						c.Label = ptrFindCardField.mData5;
					} else if (ptrFindCardField.mFieldType == 4) {
						c.Department = ptrFindCardField.mFieldValue;
					} else if (ptrFindCardField.mFieldType == 5) {
						c.JobTitle = ptrFindCardField.mFieldValue;
					}
				}
			}
			companyFields.add(c);
		}

        // Each type test below is a separate if, but the types are distinct, so at most one branch
        // handles a field. Types 2, 4 and 5 match no branch because they were handled above.
        for (WCCardField f : aWCXF_CardModel.mWCCardField) {
            if(!f.mIsExport){
                continue;
            }

            // set name
            if (f.mFieldType == 1) {
                WSNameField n = new WSNameField();
                n.Prefix = f.mData1;
                n.FirstName = f.mData2;
                n.MiddleName = f.mData3;
                n.LastName = f.mData4;
                n.Suffix = f.mData5;
                n.PhoneticFirstName = f.mData6;
                n.PhoneticLastName = f.mData8;
                nameFields.add(n);
            }

            // set address
            if (f.mFieldType == 3) {

                WSAddressField a = new WSAddressField();
                // The label can be null when the stored subtype has no table entry, for example
                // subtype 0.
                a.Label = toFieldLabel(f.mFieldType, f.mFieldSubtype);
                a.Street = f.mData1;
                a.City = f.mData2;
                a.State = f.mData3;
                a.Zip = f.mData4;
                a.Country = f.mData5;
                a.CountryCode = f.mData6;
                a.GPS = f.mData7;
                // An empty or unparseable Format string leaves a.Format at its default. A
                // NumberFormatException is printed and does not stop the conversion; LangCode
                // below follows the same rule.
                if (f.mData8 != null && f.mData8.length() > 0) {
	                try {
	                	a.Format = Integer.parseInt(f.mData8);
	                } catch (NumberFormatException e) {
	                	e.printStackTrace();
	                }
                }
                if (f.mData9 != null && f.mData9.length() > 0) {
	                try {
	                	a.LangCode = Integer.parseInt(f.mData9);
	                } catch (NumberFormatException e) {
	                	e.printStackTrace();
	                }
                }
                addressFields.add(a);
            }

            // custom fields handle
            if (f.mFieldType == 1000) {


                // The custom-field map is requested for each custom field. After the first load it
                // returns the cached instance, so repeated calls only cost a null check.
                SparseArray<WSCustomFieldSetting> map = getCustomFieldMap(ctx);


                WSCustomField cf = new WSCustomField();
                // A custom field is kept only if its int subtype is a key in the map. Otherwise it
                // is dropped silently, so values whose GUID hash is unknown to the repository
                // never reach the contact.
                WSCustomFieldSetting info = map.get(f.mFieldSubtype);
                if (info != null) {
                    log("cf.StrValue : " + cf.StrValue);
                    cf.CustomGuid = info.Guid;
                    cf.StrValue = f.mFieldValue;
                    customFields.add(cf);
                }
            }

            if (f.mFieldType == 10) { // date
                WSDateField d = new WSDateField();
                // The stored date string is parsed by WSDateTime.utcFromString, and the label is
                // recovered from the date subtype table.
                d.DateValue = WSDateTime.utcFromString(f.mFieldValue);

                d.Label = toFieldLabel(f.mFieldType, f.mFieldSubtype);
                dateFields.add(d);
            }

            if (f.mFieldType == 7) { // email
                WSStringField e = new WSStringField();
                e.StrValue = f.mFieldValue;
                e.Label = toFieldLabel(f.mFieldType, f.mFieldSubtype);
                emailFields.add(e);
            }

            if (f.mFieldType == 9) {
                WSInstantMessageField im = new WSInstantMessageField();
                im.User = f.mFieldValue;
                // The IM service token is recovered from the subtype; an unknown subtype gives a
                // null Service.
                im.Service = toFieldLabel(f.mFieldType, f.mFieldSubtype);
                instantMessageFields.add(im);
            }

            if (f.mFieldType == 6) { // phone
                WSStringField p = new WSStringField();
                p.StrValue = f.mFieldValue;
                p.Label = toFieldLabel(f.mFieldType, f.mFieldSubtype);
                phoneFields.add(p);
            }

            if (f.mFieldType == 8) { // url
                WSStringField u = new WSStringField();
                u.StrValue = f.mFieldValue;
                u.Label = toFieldLabel(f.mFieldType, f.mFieldSubtype);
                urlFields.add(u);
            }

            // Type-13 fields use labelOtherMap, so only subtypes 14, 15 and 16 produce a non-null
            // label.
            if (f.mFieldType == 13) { // other
                WSStringField o = new WSStringField();
                o.StrValue = f.mFieldValue;
                o.Label = toFieldLabel(f.mFieldType, f.mFieldSubtype);
                otherFields.add(o);
            }

            // A single Note object is kept, so a later type-11 field replaces an earlier one's
            // text. The label comes from toFieldLabel(11, ...), which returns "" because type 11
            // has no case there.
            if (f.mFieldType == 11) { // note
                if (wsCont.Note == null) {
                    wsCont.Note = new WSStringField();
                }
                wsCont.Note.StrValue = f.mFieldValue;
                wsCont.Note.Label = toFieldLabel(f.mFieldType, f.mFieldSubtype);
            }

            // Birthday uses a fixed label, and the last type-16 field seen wins.
            if (f.mFieldType == 16) { // birthday
                WSDateField birthdayDate = new WSDateField();
                birthdayDate.DateValue = WSDateTime.utcFromString(f.mFieldValue);
                birthdayDate.Label = "_$<birthday>$_";
                wsCont.Birthday = birthdayDate;
            }

            // The type is passed as both arguments so that the labelOtherMap lookup finds the
            // entry whose value is 15, "_$<nickname>$_". The number field below does the same with
            // 14.
            if (f.mFieldType == 15) { // nickname
                WSStringField n = new WSStringField();
                n.StrValue = f.mFieldValue;
                n.Label = toFieldLabel(f.mFieldType, f.mFieldType);
                otherFields.add(n);
            }

            if (f.mFieldType == 14) { // unified business number
                WSStringField ub = new WSStringField();
                ub.StrValue = f.mFieldValue;
                ub.Label = toFieldLabel(f.mFieldType, f.mFieldType);
                otherFields.add(ub);
            }
        }

        // Lists become arrays of exact size. An empty list gives a zero-length array, never null.
        wsCont.Names = nameFields.toArray(new WSNameField[nameFields.size()]);

        wsCont.Addresses = addressFields.toArray(new WSAddressField[addressFields
                .size()]);

        wsCont.Companies = companyFields
                .toArray(new WSCompanyField[companyFields.size()]);

        wsCont.CustomFields = customFields
                .toArray(new WSCustomField[customFields.size()]);

        wsCont.Dates = dateFields
                .toArray(new WSDateField[dateFields.size()]);

        wsCont.Emails = emailFields
                .toArray(new WSStringField[emailFields.size()]);

        wsCont.InstantMessages = instantMessageFields
                .toArray(new WSInstantMessageField[instantMessageFields.size()]);

        wsCont.Phones = phoneFields
                .toArray(new WSStringField[phoneFields.size()]);

        wsCont.Urls = urlFields
                .toArray(new WSStringField[urlFields.size()]);

        wsCont.Others = otherFields
                .toArray(new WSStringField[otherFields.size()]);

        // Image infos come from the local image repository for this card id. The front language is
        // read from the card info and the rear language from the recognition info.
        ContactImageRepoV110 imgRepo = ContactImageRepoV110
                .getInstance(ctx);
        List<WSContactImageInfo> infos = imgRepo.getContactImageInfos(UUID.fromString(aWCXF_CardModel.mWCCardInfo.mCardID),
                aWCXF_CardModel.mWCCardInfo.mCardFrontRecogLang,
                aWCXF_CardModel.mWCCardRecogInfo.mCardRearRecogLang);
        wsCont.ContactImageInfos = infos
                .toArray(new WSContactImageInfo[infos.size()]);

        wsCont.RowVersion = cardInfo.mRowVersion;

        // All three contact times are parsed from the stored strings in the card info, and the
        // category GUID is built from the stored category id.
        wsCont.CreatedTimeUTC = WSDateTime.utcFromString(cardInfo.mCreateTime);
        Log.d("20180321devLog", "toWSContact() cardInfo.mCreateTime: " + cardInfo.mCreateTime);
        Log.d("20180321devLog", "toWSContact() wsCont.CreatedTimeUTC: " + wsCont.CreatedTimeUTC);

        wsCont.UploadTimeUTC = WSDateTime.utcFromString(cardInfo.mUploadTime);
        wsCont.ModifiedTimeUTC = WSDateTime.utcFromString(cardInfo.mModifiedTime);

        wsCont.CategoryGuid = new WSGuid(cardInfo.mCategoryID);

        // Names is always non-null here, since it was built from a list above.
        log("wsCont.Names.length = " + wsCont.Names.length);

        return wsCont;
    }



    /**
     * Builds a new contact from a parsed WCXF record, with a new GUID, so it is treated as a fresh
     * contact rather than an update. Each output array is allocated to the sum of the sizes of its
     * source lists and then filled in list order, with a running index reset to 0 for each array.
     * A list added to a fill loop but not to the size sum overruns the array, and the reverse
     * leaves null slots. The record's lists, note and birthday must be non-null.
     */
    public static WSContact WCXFModelToWSContact(WCXFModel model) {
        WSContact wsContact = new WSContact();
        wsContact.Guid = new WSGuid();

        // The category is the default group id, or the default public group id when
        // Global.CURRENT_FRAGMENT equals 1. The overload taking wcxfGroupId uses its argument
        // instead.
        String publicCategory = Global.mDefaultGroupID;
        if (Global.CURRENT_FRAGMENT == 1) {
            publicCategory = Global.mDefaultPublicGroupID;
        }

        wsContact.CategoryGuid = new WSGuid(publicCategory);
        int i = 0;
        wsContact.Names = new WSNameField[model.mWCCardRecord.mNameArray.size()];
        for (WCCardName name : model.mWCCardRecord.mNameArray) {
            wsContact.Names[i] = new WSNameField();
            wsContact.Names[i].FirstName = name.mFirst;
            wsContact.Names[i].MiddleName = name.mMiddle;
            wsContact.Names[i].LastName = name.mLast;
            wsContact.Names[i].PhoneticFirstName = name.mPhoneticFirst;
            wsContact.Names[i].PhoneticLastName = name.mPhoneticLast;
            wsContact.Names[i].Prefix = name.mPrefix;
            wsContact.Names[i].Suffix = name.mSuffix;
            i++;
        }
        i = 0;
        // Companies copy name, phonetic name, department and job title; Label is left unset.
        wsContact.Companies = new WSCompanyField[model.mWCCardRecord.mCompanyArray
                .size()];
        for (WCCardCompany com : model.mWCCardRecord.mCompanyArray) {
            wsContact.Companies[i] = new WSCompanyField();
            wsContact.Companies[i].Department = com.mDepartment;
            wsContact.Companies[i].JobTitle = com.mJob;
            wsContact.Companies[i].Name = com.mName;
            wsContact.Companies[i].PhoneticName = com.mPhonetic;
            i++;
        }
        WCCardPhone phone = model.mWCCardRecord.mPhone;
        i = 0;
        // Phones are laid out in this fixed order: work, home, other, mobile, main, Google Voice,
        // iPhone, pager, work fax, home fax, other fax. For example, 2 work and 1 mobile numbers
        // give a length of 3, with the mobile number at index 2.
        wsContact.Phones = new WSStringField[phone.mWorkArray.size()
                + phone.mHomeArray.size() + phone.mOtherArray.size() + phone.mMobileArray.size()
                + phone.mMainArray.size() + phone.mGoogleVoiceArray.size() + phone.mIPhoneArray.size()
                + phone.mPagerArray.size() + phone.mWorkFaxArray.size() + phone.mHomeFaxArray.size()
                + phone.mOtherFaxArray.size()];
        for (String ph : phone.mWorkArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<work>$_";
            i++;
        }

        for (String ph : phone.mHomeArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<home>$_";
            i++;
        }

        for (String ph : phone.mOtherArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<other>$_";
            i++;
        }

        for (String ph : phone.mMobileArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<mobile>$_";
            i++;
        }

        for (String ph : phone.mMainArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<main>$_";
            i++;
        }


        for (String ph : phone.mGoogleVoiceArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<googlevoice>$_";
            i++;
        }


        for (String ph : phone.mIPhoneArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<iphone>$_";
            i++;
        }


        for (String ph : phone.mPagerArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<pager>$_";
            i++;
        }


        for (String ph : phone.mWorkFaxArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<workfax>$_";
            i++;
        }


        for (String ph : phone.mHomeFaxArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<homefax>$_";
            i++;
        }


        for (String ph : phone.mOtherFaxArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<otherfax>$_";
            i++;
        }



        // URLs follow the same sized-then-filled pattern. Facebook, Twitter, Plurk and LinkedIn
        // entries are all labelled "_$<other>$_", so after a round trip through toCardModel they
        // become subtype 804 and can no longer be told apart.
        WCCardURL url = model.mWCCardRecord.mURL;
        i = 0;
        wsContact.Urls = new WSStringField[url.mWorkArray.size()
                + url.mHomeArray.size() + url.mOtherArray.size()
                + url.mHomePageArray.size() + url.mFacebookArray.size() + url.mTwitterArray.size()
                + url.mPlurkArray.size() + url.mLinkedInArray.size() + url.mProfileArray.size()
                + url.mBlogArray.size()];
        for (String u : url.mWorkArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<work>$_";
            i++;
        }

        for (String u : url.mHomeArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<home>$_";
            i++;
        }

        for (String u : url.mOtherArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mHomePageArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<home_page>$_";
            i++;
        }

        for (String u : url.mFacebookArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mTwitterArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mPlurkArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mLinkedInArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mProfileArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<profile>$_";
            i++;
        }

        for (String u : url.mBlogArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<blog>$_";
            i++;
        }

        WCCardEmail email = model.mWCCardRecord.mEmail;
        i = 0;
        // Emails are ordered work, home, other, each labelled with its group's token.
        wsContact.Emails = new WSStringField[email.mWorkArray.size()
                + email.mHomeArray.size() + email.mOtherArray.size()];
        for (String uemail : email.mWorkArray) {
            wsContact.Emails[i] = new WSStringField();
            wsContact.Emails[i].StrValue = uemail;
            wsContact.Emails[i].Label = "_$<work>$_";
            i++;
        }

        for (String uemail : email.mHomeArray) {
            wsContact.Emails[i] = new WSStringField();
            wsContact.Emails[i].StrValue = uemail;
            wsContact.Emails[i].Label = "_$<home>$_";
            i++;
        }

        for (String uemail : email.mOtherArray) {
            wsContact.Emails[i] = new WSStringField();
            wsContact.Emails[i].StrValue = uemail;
            wsContact.Emails[i].Label = "_$<other>$_";
            i++;
        }

        WCCardAddress address = model.mWCCardRecord.mAddress;
        i = 0;
        // The size sum lists home first, but filling starts with work, then home, then other.
        // Order in the result is therefore work, home, other. LangCode is not set for these
        // addresses.
        wsContact.Addresses = new WSAddressField[address.mHomeArray.size()
                + address.mWorkArray.size() + address.mOtherArray.size()];
        for (WCCardAddressDetail adddr : address.mWorkArray) {
            wsContact.Addresses[i] = new WSAddressField();
            wsContact.Addresses[i].Label = "_$<work>$_";
            wsContact.Addresses[i].City = adddr.mCity;
            wsContact.Addresses[i].Street = adddr.mStreet;
            wsContact.Addresses[i].State = adddr.mState;
            wsContact.Addresses[i].Zip = adddr.mZIP;
            wsContact.Addresses[i].Country = adddr.mCountry;
            wsContact.Addresses[i].CountryCode = adddr.mCountryCode;
            wsContact.Addresses[i].GPS = adddr.mGPS;
            wsContact.Addresses[i].Format = adddr.mFormat;
            i++;
        }

        for (WCCardAddressDetail adddr : address.mHomeArray) {
            wsContact.Addresses[i] = new WSAddressField();
            wsContact.Addresses[i].Label = "_$<home>$_";
            wsContact.Addresses[i].City = adddr.mCity;
            wsContact.Addresses[i].Street = adddr.mStreet;
            wsContact.Addresses[i].State = adddr.mState;
            wsContact.Addresses[i].Zip = adddr.mZIP;
            wsContact.Addresses[i].Country = adddr.mCountry;
            wsContact.Addresses[i].CountryCode = adddr.mCountryCode;
            wsContact.Addresses[i].GPS = adddr.mGPS;
            wsContact.Addresses[i].Format = adddr.mFormat;
            i++;
        }

        for (WCCardAddressDetail adddr : address.mOtherArray) {
            wsContact.Addresses[i] = new WSAddressField();
            wsContact.Addresses[i].Label = "_$<other>$_";
            wsContact.Addresses[i].City = adddr.mCity;
            wsContact.Addresses[i].Street = adddr.mStreet;
            wsContact.Addresses[i].State = adddr.mState;
            wsContact.Addresses[i].Zip = adddr.mZIP;
            wsContact.Addresses[i].Country = adddr.mCountry;
            wsContact.Addresses[i].CountryCode = adddr.mCountryCode;
            wsContact.Addresses[i].GPS = adddr.mGPS;
            wsContact.Addresses[i].Format = adddr.mFormat;
            i++;
        }

        WCCardIM im = model.mWCCardRecord.mIM;
        i = 0;
        // The size is 7 services times 3 groups, 21 terms in all. Home entries are written inline
        // and work and other entries through putIMs, all in the same service order. Only the
        // service token is stored, so the home, work or other grouping is not kept in the result.
        wsContact.InstantMessages = new WSInstantMessageField[
                im.mHome.mAIMArray.size()
                        + im.mHome.mYahooMessengerArray.size()
                        + im.mHome.mMSNArray.size()
                        + im.mHome.mICQArray.size()
                        + im.mHome.mJabberArray.size()
                        + im.mHome.mQQArray.size()
                        + im.mHome.mGoogleTalkArray.size()
                        + im.mWork.mAIMArray.size()
                        + im.mWork.mYahooMessengerArray.size()
                        + im.mWork.mMSNArray.size()
                        + im.mWork.mICQArray.size()
                        + im.mWork.mJabberArray.size()
                        + im.mWork.mQQArray.size()
                        + im.mWork.mGoogleTalkArray.size()
                        + im.mOther.mAIMArray.size()
                        + im.mOther.mYahooMessengerArray.size()
                        + im.mOther.mMSNArray.size()
                        + im.mOther.mICQArray.size()
                        + im.mOther.mJabberArray.size()
                        + im.mOther.mQQArray.size()
                        + im.mOther.mGoogleTalkArray.size()];
        for (String u : im.mHome.mAIMArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<aim>$_";
            i++;
        }
        for (String u : im.mHome.mYahooMessengerArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<yahoo_message>$_";
            i++;
        }
        for (String u : im.mHome.mMSNArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<msn>$_";
            i++;
        }
        for (String u : im.mHome.mICQArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<icq>$_";
            i++;
        }
        for (String u : im.mHome.mJabberArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<Jabber>$_";
            i++;
        }
        for (String u : im.mHome.mQQArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<qq>$_";
            i++;
        }
        for (String u : im.mHome.mGoogleTalkArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<google_talk>$_";
            i++;
        }
        // putIMs returns the next free index, so the work group continues right after the home
        // entries and the other group after the work entries.
        i = putIMs(wsContact.InstantMessages, i, im.mWork);
        i = putIMs(wsContact.InstantMessages, i, im.mOther);


        i = 0;
        // Others holds unified business numbers first, then nicknames, each tagged with the token
        // that toOtherFieldType later turns into field type 14 or 15.
        wsContact.Others = new WSStringField[model.mWCCardRecord.mUnifiedBusinessNumberArray.size()
                + model.mWCCardRecord.mNickNameArray.size()];
        for (String u : model.mWCCardRecord.mUnifiedBusinessNumberArray) {
            wsContact.Others[i] = new WSStringField();
            wsContact.Others[i].StrValue = u;
            wsContact.Others[i].Label = "_$<unified_business_number>$_";
            i++;
        }
        for (String u : model.mWCCardRecord.mNickNameArray) {
            wsContact.Others[i] = new WSStringField();
            wsContact.Others[i].StrValue = u;
            wsContact.Others[i].Label = "_$<nickname>$_";
            i++;
        }


        WCCardDate date = model.mWCCardRecord.mDate;
        i = 0;
        // Only anniversary and other dates go into Dates. The birthday is handled separately
        // below, and each date is parsed from its display string.
        wsContact.Dates = new WSDateField[date.mAnniversaryArray.size()
                + date.mOtherArray.size()];


        for (WCXFDate d : date.mAnniversaryArray) {
            wsContact.Dates[i] = new WSDateField();
            wsContact.Dates[i].DateValue = WSDateTime
                    .utcFromString(d.getDisplayDateString());
            wsContact.Dates[i].Label = "_$<anniversary>$_";
            i++;
        }
        for (WCXFDate d : date.mOtherArray) {
            wsContact.Dates[i] = new WSDateField();
            wsContact.Dates[i].DateValue = WSDateTime
                    .utcFromString(d.getDisplayDateString());
            wsContact.Dates[i].Label = "_$<other>$_";
            i++;
        }

        // CustomFields is null here, not an empty array.
        wsContact.CustomFields = null;
        // The note text is the record's note plus a newline, followed by one "label:content" line
        // per user-defined entry. For example, note "Met at fair" with one entry labelled "Room"
        // holding "12" becomes "Met at fair\nRoom:12\n". StringBuilder requires mNote to be
        // non-null.
        StringBuilder note = new StringBuilder(model.mWCCardRecord.mNote);
        wsContact.Note = new WSStringField();
        note = note.append("\n");
        for(WCCardUserDefine u : model.mWCCardRecord.mUserDefineArray){
            note.append(u.mLabel).append(":").append(u.mContent).append("\n");
        }
        wsContact.Note.StrValue = note.toString();
        WCXFDate birth = model.mWCCardRecord.mBirthday;
        // The birthday counts as absent when its six components sum to 0, as in an unset all-zero
        // date. In that case Birthday is set to null instead of a field.
        if (birth.mDay + birth.mHour + birth.mMinute + birth.mMonth
                + birth.mSecond + birth.mYear != 0) {
            wsContact.Birthday = new WSDateField();
            wsContact.Birthday.DateValue = WSDateTime.utcFromString(birth
                    .getDisplayDateString());
        } else {
            wsContact.Birthday = null;
        }


        // Each non-zero image size adds one image-info slot.
        i = 0;
        int count = 0;
        boolean hasFront = false;
        boolean hasBack = false;
        boolean hasPhoto = false;
        if (model.mWCCardRecord.mBackImageSize != 0) {
            hasBack = true;
            count++;
        }
        if (model.mWCCardRecord.mFrontImageSize != 0) {
            hasFront = true;
            log("front : " + model.mWCCardRecord.mFrontImageSize);
            count++;
        }
        if (model.mWCCardRecord.mIDPhotoImageSize != 0) {
            log("id : " + model.mWCCardRecord.mIDPhotoImageSize);
            hasPhoto = true;
            count++;
        }

        // One captured instant is used for every image info and for the contact's own times, so
        // they all match.
        Date now = Calendar.getInstance().getTime();
        wsContact.ContactImageInfos = new WSContactImageInfo[count];
        // Slots are assigned types in a fixed priority, front (1), then back (2), then ID photo
        // (0), whatever order the sizes were tested in. For example, back and photo present give
        // count 2 and types [2, 0]. Each slot gets a new GUID, the contact's GUID and the same
        // timestamp.
        for (i = 0; i < count; i++) {
            wsContact.ContactImageInfos[i] = new WSContactImageInfo();
            wsContact.ContactImageInfos[i].Guid = new WSGuid();
            wsContact.ContactImageInfos[i].ContactGuid = wsContact.Guid;
            wsContact.ContactImageInfos[i].CreatedTimeUTC = new WSDateTime(now);
            wsContact.ContactImageInfos[i].ModifiedTimeUTC = new WSDateTime(now);
            wsContact.ContactImageInfos[i].UploadTimeUTC = new WSDateTime(now);
            if (hasFront) {
                wsContact.ContactImageInfos[i].ImageType = 1;
                hasFront = false;
            } else if (hasBack) {
                wsContact.ContactImageInfos[i].ImageType = 2;
                hasBack = false;
            } else if (hasPhoto) {
                wsContact.ContactImageInfos[i].ImageType = 0;
                hasPhoto = false;
            }
        }


        // The contact's three time members refer to the same WSDateTime instance.
        wsContact.UploadTimeUTC = new WSDateTime(now);
        wsContact.CreatedTimeUTC = wsContact.UploadTimeUTC;
        wsContact.ModifiedTimeUTC = wsContact.UploadTimeUTC;
        return wsContact;
    }

    /**
     * Process-wide cache of the custom-field settings keyed by int. It is filled from
     * CustomFieldRepoV110 on the first call and not reset anywhere in this class, so entries added
     * to the repository later are not seen through it.
     */
    private static SparseArray<WSCustomFieldSetting> mCustomFieldHashMap = null;
    private static SparseArray<WSCustomFieldSetting> getCustomFieldMap(Context ctx){
        if (mCustomFieldHashMap == null){
            CustomFieldRepoV110 cfRepo = CustomFieldRepoV110
                    .getInstance(ctx);
            mCustomFieldHashMap = cfRepo.getHashmap();
        }
        return mCustomFieldHashMap;
    }


    /**
     * Same conversion as the single-argument overload, with two differences: it returns null when
     * either argument is null, and the category comes from wcxfGroupId instead of the Global
     * defaults. Both overloads fill the arrays in the same order and apply the same birthday, note
     * and image rules.
     */
    public static WSContact WCXFModelToWSContact(WCXFModel model,
                                                 String wcxfGroupId) {

        if (model == null || wcxfGroupId == null)
            return null;

        WSContact wsContact = new WSContact();
        wsContact.Guid = new WSGuid();


        wsContact.CategoryGuid = new WSGuid(wcxfGroupId);
        int i = 0;
        // As in the other overload, every array length must equal the number of entries written
        // into it; the running index i is reset before each section.
        wsContact.Names = new WSNameField[model.mWCCardRecord.mNameArray.size()];
        for (WCCardName name : model.mWCCardRecord.mNameArray) {
            wsContact.Names[i] = new WSNameField();
            wsContact.Names[i].FirstName = name.mFirst;
            wsContact.Names[i].MiddleName = name.mMiddle;
            wsContact.Names[i].LastName = name.mLast;
            wsContact.Names[i].PhoneticFirstName = name.mPhoneticFirst;
            wsContact.Names[i].PhoneticLastName = name.mPhoneticLast;
            wsContact.Names[i].Prefix = name.mPrefix;
            wsContact.Names[i].Suffix = name.mSuffix;
            i++;
        }
        i = 0;
        wsContact.Companies = new WSCompanyField[model.mWCCardRecord.mCompanyArray
                .size()];
        for (WCCardCompany com : model.mWCCardRecord.mCompanyArray) {
            wsContact.Companies[i] = new WSCompanyField();
            wsContact.Companies[i].Department = com.mDepartment;
            wsContact.Companies[i].JobTitle = com.mJob;
            wsContact.Companies[i].Name = com.mName;
            wsContact.Companies[i].PhoneticName = com.mPhonetic;
            i++;
        }
        WCCardPhone phone = model.mWCCardRecord.mPhone;
        i = 0;
        // Same eleven-list phone layout as the other overload: work first, other fax last.
        wsContact.Phones = new WSStringField[phone.mWorkArray.size()
                + phone.mHomeArray.size() + phone.mOtherArray.size()
                + phone.mMobileArray.size() + phone.mMainArray.size()
                + phone.mGoogleVoiceArray.size() + phone.mIPhoneArray.size()
                + phone.mPagerArray.size() + phone.mWorkFaxArray.size()
                + phone.mHomeFaxArray.size() + phone.mOtherFaxArray.size()];
        for (String ph : phone.mWorkArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<work>$_";
            i++;
        }

        for (String ph : phone.mHomeArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<home>$_";
            i++;
        }

        for (String ph : phone.mOtherArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<other>$_";
            i++;
        }

        for (String ph : phone.mMobileArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<mobile>$_";
            i++;
        }

        for (String ph : phone.mMainArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<main>$_";
            i++;
        }


        for (String ph : phone.mGoogleVoiceArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<googlevoice>$_";
            i++;
        }


        for (String ph : phone.mIPhoneArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<iphone>$_";
            i++;
        }


        for (String ph : phone.mPagerArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<pager>$_";
            i++;
        }


        for (String ph : phone.mWorkFaxArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<workfax>$_";
            i++;
        }


        for (String ph : phone.mHomeFaxArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<homefax>$_";
            i++;
        }


        for (String ph : phone.mOtherFaxArray) {
            wsContact.Phones[i] = new WSStringField();
            wsContact.Phones[i].StrValue = ph;
            wsContact.Phones[i].Label = "_$<otherfax>$_";
            i++;
        }


        WCCardURL url = model.mWCCardRecord.mURL;
        i = 0;
        // URL layout matches the other overload, with the four social-network lists collapsed to
        // the "other" label.
        wsContact.Urls = new WSStringField[url.mWorkArray.size()
                + url.mHomeArray.size() + url.mOtherArray.size()
                + url.mHomePageArray.size() + url.mFacebookArray.size()
                + url.mTwitterArray.size() + url.mPlurkArray.size()
                + url.mLinkedInArray.size() + url.mProfileArray.size()
                + url.mBlogArray.size()];
        for (String u : url.mWorkArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<work>$_";
            i++;
        }

        for (String u : url.mHomeArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<home>$_";
            i++;
        }

        for (String u : url.mOtherArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mHomePageArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<home_page>$_";
            i++;
        }

        for (String u : url.mFacebookArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mTwitterArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mPlurkArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mLinkedInArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<other>$_";
            i++;
        }

        for (String u : url.mProfileArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<profile>$_";
            i++;
        }

        for (String u : url.mBlogArray) {
            wsContact.Urls[i] = new WSStringField();
            wsContact.Urls[i].StrValue = u;
            wsContact.Urls[i].Label = "_$<blog>$_";
            i++;
        }

        WCCardEmail email = model.mWCCardRecord.mEmail;
        i = 0;
        wsContact.Emails = new WSStringField[email.mWorkArray.size()
                + email.mHomeArray.size() + email.mOtherArray.size()];
        for (String uemail : email.mWorkArray) {
            wsContact.Emails[i] = new WSStringField();
            wsContact.Emails[i].StrValue = uemail;
            wsContact.Emails[i].Label = "_$<work>$_";
            i++;
        }

        for (String uemail : email.mHomeArray) {
            wsContact.Emails[i] = new WSStringField();
            wsContact.Emails[i].StrValue = uemail;
            wsContact.Emails[i].Label = "_$<home>$_";
            i++;
        }

        for (String uemail : email.mOtherArray) {
            wsContact.Emails[i] = new WSStringField();
            wsContact.Emails[i].StrValue = uemail;
            wsContact.Emails[i].Label = "_$<other>$_";
            i++;
        }

        WCCardAddress address = model.mWCCardRecord.mAddress;
        i = 0;
        // Fill order is work, home, other, even though the size sum lists home first; the total is
        // the same.
        wsContact.Addresses = new WSAddressField[address.mHomeArray.size()
                + address.mWorkArray.size() + address.mOtherArray.size()];
        for (WCCardAddressDetail adddr : address.mWorkArray) {
            wsContact.Addresses[i] = new WSAddressField();
            wsContact.Addresses[i].Label = "_$<work>$_";
            wsContact.Addresses[i].City = adddr.mCity;
            wsContact.Addresses[i].Street = adddr.mStreet;
            wsContact.Addresses[i].State = adddr.mState;
            wsContact.Addresses[i].Zip = adddr.mZIP;
            wsContact.Addresses[i].Country = adddr.mCountry;
            wsContact.Addresses[i].CountryCode = adddr.mCountryCode;
            wsContact.Addresses[i].GPS = adddr.mGPS;
            wsContact.Addresses[i].Format = adddr.mFormat;
            i++;
        }

        for (WCCardAddressDetail adddr : address.mHomeArray) {
            wsContact.Addresses[i] = new WSAddressField();
            wsContact.Addresses[i].Label = "_$<home>$_";
            wsContact.Addresses[i].City = adddr.mCity;
            wsContact.Addresses[i].Street = adddr.mStreet;
            wsContact.Addresses[i].State = adddr.mState;
            wsContact.Addresses[i].Zip = adddr.mZIP;
            wsContact.Addresses[i].Country = adddr.mCountry;
            wsContact.Addresses[i].CountryCode = adddr.mCountryCode;
            wsContact.Addresses[i].GPS = adddr.mGPS;
            wsContact.Addresses[i].Format = adddr.mFormat;
            i++;
        }

        for (WCCardAddressDetail adddr : address.mOtherArray) {
            wsContact.Addresses[i] = new WSAddressField();
            wsContact.Addresses[i].Label = "_$<other>$_";
            wsContact.Addresses[i].City = adddr.mCity;
            wsContact.Addresses[i].Street = adddr.mStreet;
            wsContact.Addresses[i].State = adddr.mState;
            wsContact.Addresses[i].Zip = adddr.mZIP;
            wsContact.Addresses[i].Country = adddr.mCountry;
            wsContact.Addresses[i].CountryCode = adddr.mCountryCode;
            wsContact.Addresses[i].GPS = adddr.mGPS;
            wsContact.Addresses[i].Format = adddr.mFormat;
            i++;
        }

        WCCardIM im = model.mWCCardRecord.mIM;
        i = 0;
        // There are 21 size terms, matching the seven home loops below plus seven entries each
        // from the two putIMs calls.
        wsContact.InstantMessages = new WSInstantMessageField[im.mHome.mAIMArray
                .size()
                + im.mHome.mYahooMessengerArray.size()
                + im.mHome.mMSNArray.size()
                + im.mHome.mICQArray.size()
                + im.mHome.mJabberArray.size()
                + im.mHome.mQQArray.size()
                + im.mHome.mGoogleTalkArray.size()
                + im.mWork.mAIMArray.size()
                + im.mWork.mYahooMessengerArray.size()
                + im.mWork.mMSNArray.size()
                + im.mWork.mICQArray.size()
                + im.mWork.mJabberArray.size()
                + im.mWork.mQQArray.size()
                + im.mWork.mGoogleTalkArray.size()
                + im.mOther.mAIMArray.size()
                + im.mOther.mYahooMessengerArray.size()
                + im.mOther.mMSNArray.size()
                + im.mOther.mICQArray.size()
                + im.mOther.mJabberArray.size()
                + im.mOther.mQQArray.size()
                + im.mOther.mGoogleTalkArray.size()];
        for (String u : im.mHome.mAIMArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<aim>$_";
            i++;
        }
        for (String u : im.mHome.mYahooMessengerArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<yahoo_message>$_";
            i++;
        }
        for (String u : im.mHome.mMSNArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<msn>$_";
            i++;
        }
        for (String u : im.mHome.mICQArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<icq>$_";
            i++;
        }
        for (String u : im.mHome.mJabberArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<Jabber>$_";
            i++;
        }
        for (String u : im.mHome.mQQArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<qq>$_";
            i++;
        }
        for (String u : im.mHome.mGoogleTalkArray) {
            wsContact.InstantMessages[i] = new WSInstantMessageField();
            wsContact.InstantMessages[i].User = u;
            wsContact.InstantMessages[i].Service = "_$<google_talk>$_";
            i++;
        }
        // Work and other groups continue from the index where the home entries stopped.
        i = putIMs(wsContact.InstantMessages, i, im.mWork);
        i = putIMs(wsContact.InstantMessages, i, im.mOther);


        i = 0;
        // Business numbers come before nicknames, as in the other overload.
        wsContact.Others = new WSStringField[model.mWCCardRecord.mUnifiedBusinessNumberArray.size()
                + model.mWCCardRecord.mNickNameArray.size()];
        for (String u : model.mWCCardRecord.mUnifiedBusinessNumberArray) {
            wsContact.Others[i] = new WSStringField();
            wsContact.Others[i].StrValue = u;
            wsContact.Others[i].Label = "_$<unified_business_number>$_";
            i++;
        }
        for (String u : model.mWCCardRecord.mNickNameArray) {
            wsContact.Others[i] = new WSStringField();
            wsContact.Others[i].StrValue = u;
            wsContact.Others[i].Label = "_$<nickname>$_";
            i++;
        }


        WCCardDate date = model.mWCCardRecord.mDate;
        i = 0;
        wsContact.Dates = new WSDateField[date.mAnniversaryArray.size()
                + date.mOtherArray.size()];

        for (WCXFDate d : date.mAnniversaryArray) {
            wsContact.Dates[i] = new WSDateField();
            wsContact.Dates[i].DateValue = WSDateTime
                    .utcFromString(d.getDisplayDateString());
            wsContact.Dates[i].Label = "_$<anniversary>$_";
            i++;
        }
        for (WCXFDate d : date.mOtherArray) {
            wsContact.Dates[i] = new WSDateField();
            wsContact.Dates[i].DateValue = WSDateTime
                    .utcFromString(d.getDisplayDateString());
            wsContact.Dates[i].Label = "_$<other>$_";
            i++;
        }

        // CustomFields is null, and the note gains one "label:content" line per user-defined entry
        // after the record's note text.
        wsContact.CustomFields = null;
        StringBuilder note = new StringBuilder(model.mWCCardRecord.mNote);
        wsContact.Note = new WSStringField();
        note = note.append("\n");
        for(WCCardUserDefine u : model.mWCCardRecord.mUserDefineArray){
            note.append(u.mLabel).append(":").append(u.mContent).append("\n");
        }
        wsContact.Note.StrValue = note.toString();
        WCXFDate birth = model.mWCCardRecord.mBirthday;
        // The same all-zero test decides whether Birthday is set or left null.
        if (birth.mDay + birth.mHour + birth.mMinute + birth.mMonth
                + birth.mSecond + birth.mYear != 0) {
            wsContact.Birthday = new WSDateField();
            wsContact.Birthday.DateValue = WSDateTime.utcFromString(birth
                    .getDisplayDateString());
        } else {
            wsContact.Birthday = null;
        }


        // Image slots are counted and typed exactly as in the other overload: front, then back,
        // then ID photo.
        i = 0;
        int count = 0;
        boolean hasFront = false;
        boolean hasBack = false;
        boolean hasPhoto = false;
        if (model.mWCCardRecord.mBackImageSize != 0) {
            hasBack = true;
            count++;
        }
        if (model.mWCCardRecord.mFrontImageSize != 0) {
            hasFront = true;
            log("front : " + model.mWCCardRecord.mFrontImageSize);
            count++;
        }
        if (model.mWCCardRecord.mIDPhotoImageSize != 0) {
            log("id : " + model.mWCCardRecord.mIDPhotoImageSize);
            hasPhoto = true;
            count++;
        }

        Date now = Calendar.getInstance().getTime();
        wsContact.ContactImageInfos = new WSContactImageInfo[count];
        for (i = 0; i < count; i++) {
            wsContact.ContactImageInfos[i] = new WSContactImageInfo();
            wsContact.ContactImageInfos[i].Guid = new WSGuid();
            wsContact.ContactImageInfos[i].ContactGuid = wsContact.Guid;
            wsContact.ContactImageInfos[i].CreatedTimeUTC = new WSDateTime(now);
            wsContact.ContactImageInfos[i].ModifiedTimeUTC = new WSDateTime(now);
            wsContact.ContactImageInfos[i].UploadTimeUTC = new WSDateTime(now);
            if (hasFront) {
                wsContact.ContactImageInfos[i].ImageType = 1;
                hasFront = false;
            } else if (hasBack) {
                wsContact.ContactImageInfos[i].ImageType = 2;
                hasBack = false;
            } else if (hasPhoto) {
                wsContact.ContactImageInfos[i].ImageType = 0;
                hasPhoto = false;
            }
        }


        // The contact's creation, modification and upload times all share the single instant
        // captured for the images.
        wsContact.UploadTimeUTC = new WSDateTime(now);
        wsContact.CreatedTimeUTC = wsContact.UploadTimeUTC;
        wsContact.ModifiedTimeUTC = wsContact.UploadTimeUTC;
        return wsContact;
    }

    /**
     * Puts one group's accounts of every service into ims from index i; returns the next index.
     */
    private static int putIMs(WSInstantMessageField[] ims, int i, WCCardIMDetail group) {
        // Service order here must stay the same as the inline home loops, so that each group is
        // laid out identically.
        i = putIMs(ims, i, group.mAIMArray, "_$<aim>$_");
        i = putIMs(ims, i, group.mYahooMessengerArray, "_$<yahoo_message>$_");
        i = putIMs(ims, i, group.mMSNArray, "_$<msn>$_");
        i = putIMs(ims, i, group.mICQArray, "_$<icq>$_");
        i = putIMs(ims, i, group.mJabberArray, "_$<Jabber>$_");
        i = putIMs(ims, i, group.mQQArray, "_$<qq>$_");
        i = putIMs(ims, i, group.mGoogleTalkArray, "_$<google_talk>$_");
        return i;
    }

    /**
     * Writes each user at ims[i] with the given service token and returns the index after the last
     * write. For example, i = 3 and two users fill slots 3 and 4 and return 5. The caller must
     * have sized the array to hold them.
     */
    private static int putIMs(WSInstantMessageField[] ims, int i, Iterable<String> users, String service) {
        for (String u : users) {
            ims[i] = new WSInstantMessageField();
            ims[i].User = u;
            ims[i].Service = service;
            i++;
        }
        return i;
    }

    /**
     * Debug logger. A null message is printed as "NULL", and nothing is written unless DEBUG is
     * true.
     */
    private static void log(String data) {
        if (data == null)
            data = "NULL";

        if (DEBUG)
            Log.d(TAG, "[" + "[MyPrimaryThread]" + "] " + data);
    }
}
