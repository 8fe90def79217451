/*
 * Keeps the app's shared state in static fields and flattens all of it into an Android Parcel and
 * back. The state covers user and login strings, cart and order strings, store info, paired
 * Loaded/Loading flags, and maps of ItemData, FeatureData, CatesData, QuestionsData,
 * TransportData, CartData, CheckoutData and HistoryData. Every field is static, so a CAllData
 * object holds nothing itself: writeToParcel copies out the class-wide state, and building an
 * object from a Parcel overwrites that state for the whole process. Each map is keyed by its index
 * as a decimal string, "0" up to its m_numX counter minus one. Nested lists go out count-first so
 * the reader knows how many strings follow.
 */
package com.MimeTor.SHinTaiwanapp;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implementing Parcelable lets this state pass through any Android API that takes a Parcelable,
 * with CREATOR rebuilding it on the other side.
 */
public class CAllData implements Parcelable {
    /**
     * Created lazily by getInstance; it carries no data of its own and only serves as a shared
     * handle.
     */
    private static CAllData instance = null;


    /**
     * Returns the same object on every call after the first.
     */
    public static CAllData getInstance() {
        if (instance == null) {
            instance = new CAllData();
        }
        return instance;
    }

    /**
     * Leaves all static state as it is.
     */
    public CAllData() {

    }

    /**
     * Unpacking replaces the static fields and maps, so every other user of CAllData sees the
     * restored values from then on.
     */
    public CAllData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR field; createFromParcel hands
     * off to the Parcel constructor, which does the reading.
     */
    public static final Parcelable.Creator<CAllData> CREATOR = new Parcelable.Creator<CAllData>() {
        public CAllData createFromParcel(Parcel in) {
            return new CAllData(in);
        }

        public CAllData[] newArray(int size) {
            return new CAllData[size];
        }
    };

    /**
     * No file descriptors are written, so there are no special contents to report.
     */
    public int describeContents() {
        return 0;
    }

    // Write order must match readFromParcel.
    public void writeToParcel(Parcel out, int flags) {
        // The eight counters go first because the reader needs them as loop bounds for the map
        // sections at the end; the flags argument is not consulted.
        out.writeInt(m_numItem);
        out.writeInt(m_numFeature);
        out.writeInt(m_numCates);
        out.writeInt(m_numQuestions);
        out.writeInt(m_numTransport);
        out.writeInt(m_numCart);
        out.writeInt(m_numCheckout);
        out.writeInt(m_numHistory);

        // m_funcSelection and m_tab travel as ints, matching the readInt calls on the other side.
        out.writeInt(m_funcSelection);
        out.writeString(m_cateSelection);
        out.writeInt(m_tab);
        // Strings may be null; Parcel.writeString records a null and readString returns it as
        // null.
        out.writeString(m_userEmail);
        out.writeString(m_userPassword);
        out.writeString(m_userName);
        out.writeString(m_userAddress);
        out.writeString(m_userPhone);
        out.writeString(m_userNick);
        out.writeString(m_userInfo);
        out.writeString(m_userUid);
        out.writeString(m_userSid);

        out.writeString(m_cartAmount);
        out.writeString(m_cartSave);

        out.writeString(m_cartInfo);

        out.writeString(m_orderId);
        out.writeString(m_orderTransportType);
        out.writeString(m_orderTransportCost);
        out.writeString(m_orderTotalCost);

        out.writeString(m_orderName);
        out.writeString(m_orderAddress);
        out.writeString(m_orderPhone);

        out.writeString(m_orderCheckoutType);
        out.writeString(m_orderInfo);
        out.writeString(m_orderPaypal);

        out.writeString(m_search);

        // Booleans travel as the strings "true" or "false"; the reader compares each with "true".
        // Boolean.toString never returns null, so the reader's equals call always has a string to
        // work on.
        out.writeString(Boolean.toString(m_isStoreLoaded));
        out.writeString(Boolean.toString(m_isStoreLoading));
        out.writeString(Boolean.toString(m_isItemLoaded));
        out.writeString(Boolean.toString(m_isItemLoading));
        out.writeString(Boolean.toString(m_isFeatureLoaded));
        out.writeString(Boolean.toString(m_isFeatureLoading));
        out.writeString(Boolean.toString(m_isCatesLoaded));
        out.writeString(Boolean.toString(m_isCatesLoading));
        out.writeString(Boolean.toString(m_isQuestionsLoaded));
        out.writeString(Boolean.toString(m_isQuestionsLoading));
        out.writeString(Boolean.toString(m_isTransportLoaded));
        out.writeString(Boolean.toString(m_isTransportLoading));

        out.writeString(Boolean.toString(m_isLoginLoaded));
        out.writeString(Boolean.toString(m_isLoginLoading));
        out.writeString(Boolean.toString(m_isLogin));
        out.writeString(Boolean.toString(m_isRegisterLoaded));
        out.writeString(Boolean.toString(m_isRegisterLoading));

        out.writeString(Boolean.toString(m_isModifyLoaded));
        out.writeString(Boolean.toString(m_isModifyLoading));
        out.writeString(Boolean.toString(m_isUserLoaded));
        out.writeString(Boolean.toString(m_isUserLoading));
        out.writeString(Boolean.toString(m_isAskLoaded));
        out.writeString(Boolean.toString(m_isAskLoading));
        out.writeString(Boolean.toString(m_isCartPriceLoaded));
        out.writeString(Boolean.toString(m_isCartPriceLoading));
        out.writeString(Boolean.toString(m_isOrderLoaded));
        out.writeString(Boolean.toString(m_isOrderLoading));
        out.writeString(Boolean.toString(m_isCheckoutLoaded));
        out.writeString(Boolean.toString(m_isCheckoutLoading));
        out.writeString(Boolean.toString(m_isRemitLoaded));
        out.writeString(Boolean.toString(m_isRemitLoading));
        out.writeString(Boolean.toString(m_isHistoryLoaded));
        out.writeString(Boolean.toString(m_isHistoryLoading));
        out.writeString(Boolean.toString(m_isRefreshing));

        // m_store must be non-null here; the reader fills the same object's fields rather than
        // creating a new StoreData.
        out.writeString(m_store.name);
        out.writeString(m_store.news);
        out.writeString(m_store.news_on);
        out.writeString(m_store.items_cnt);
        out.writeString(m_store.cates_cnt);
        out.writeString(m_store.features_cnt);
        out.writeString(m_store.questions_cnt);

        // Each entry is fetched by its index string, so keys "0" through m_numItem-1 must all be
        // present; for example, m_numItem 3 looks up "0", "1" and "2".
        for (int i = 0 ; i < m_numItem ; i++) {
            ItemData id = m_itemHashMap.get(Integer.toString(i));
            out.writeString(id.id);
            out.writeString(id.name);
            out.writeString(id.price);
            // imgs_cnt goes out before its strings so the reader knows how many to read. It must
            // parse as a decimal integer, because both sides run Integer.valueOf on it.
            out.writeString(id.imgs_cnt);
            // The number of strings written is the list's size, while the reader reads imgs_cnt
            // strings. The two must be equal, or every later field shifts; for example, "2" with a
            // two-entry list writes "2" followed by both strings.
            if (Integer.valueOf(id.imgs_cnt) > 0 && id.imgs_items != null) {
                Iterator<String> it = id.imgs_items.iterator();
                for (int j = 0; j < id.imgs_items.size(); j++) {
                    String str = it.next();
                    out.writeString(str);
                }
            }
            out.writeString(id.stock);
            out.writeString(id.size_cnt);
            // The size list follows the same count-then-strings layout. This branch walks the list
            // whenever the count is positive or the list is non-null, so the list must exist
            // whenever size_cnt is above zero.
            if (Integer.valueOf(id.size_cnt) > 0 || id.size != null) {
                Iterator<String> it = id.size.iterator();
                for (int j = 0; j < id.size.size(); j++) {
                    String str = it.next();
                    out.writeString(str);
                }
            }
            out.writeString(id.color_cnt);
            // Same layout and the same precondition as the size list, using color_cnt and the
            // color list.
            if (Integer.valueOf(id.color_cnt) > 0 || id.color != null) {
                Iterator<String> it = id.color.iterator();
                for (int j = 0; j < id.color.size(); j++) {
                    String str = it.next();
                    out.writeString(str);
                }
            }
            out.writeString(id.content);
            out.writeString(id.loaded);
            out.writeString(id.loading);
            out.writeString(id.cateId);
            // numQuestions goes out as an int and bounds the loop over the item's own question map
            // below.
            out.writeInt(id.numQuestions);
            out.writeString(id.questionLoaded);
            out.writeString(id.questionLoading);
            // The per-item question map is keyed "0" upward in the same way as the top-level maps;
            // each question writes five strings in a fixed order.
            for (int j = 0 ; j < id.numQuestions ; j++) {
                QuestionsContentData q = id.m_questionHashMap.get(Integer.toString(j));
                out.writeString(q.id);
                out.writeString(q.user_name);
                out.writeString(q.created_at);
                out.writeString(q.reply);
                out.writeString(q.comment);
            }
        }

        // The feature, category, questions, transport, cart, checkout and history sections follow
        // in this exact order, each walking its map from key "0" to its counter minus one.
        for (int i = 0 ; i < m_numFeature ; i++) {
            FeatureData fd = m_featureHashMap.get(Integer.toString(i));
            out.writeString(fd.id);
            out.writeString(fd.name);
            out.writeString(fd.price);
        }

        // Category load state is kept as strings inside CatesData, so it is written with
        // writeString rather than converted like the top-level booleans.
        for (int i = 0 ; i < m_numCates ; i++) {
            CatesData cd = m_catesHashMap.get(Integer.toString(i));
            out.writeString(cd.id);
            out.writeString(cd.name);
            out.writeString(cd.loaded);
            out.writeString(cd.loading);
        }

        for (int i = 0 ; i < m_numQuestions ; i++) {
            QuestionsData qd = m_questionsHashMap.get(Integer.toString(i));
            out.writeString(qd.id);
            out.writeString(qd.name);
            out.writeString(qd.questions_cnt);
        }

        for (int i = 0 ; i < m_numTransport ; i++) {
            TransportData td = m_transportHashMap.get(Integer.toString(i));
            out.writeString(td.type);
            out.writeString(td.cost);
        }

        // quant is an int in CartData, so it uses writeInt here and readInt on restore.
        for (int i = 0 ; i < m_numCart ; i++) {
            CartData cd = m_cartHashMap.get(Integer.toString(i));
            out.writeString(cd.id);
            out.writeString(cd.size);
            out.writeString(cd.color);
            out.writeInt(cd.quant);
        }

        for (int i = 0 ; i < m_numCheckout ; i++) {
            CheckoutData cd = m_checkoutHashMap.get(Integer.toString(i));
            out.writeString(cd.type);
        }

        // Each history record writes numItem right after its id. The reader then knows how many
        // line items to unpack after the record's other strings.
        for (int i = 0 ; i < m_numHistory ; i++) {
            HistoryData hd = m_historyHashMap.get(Integer.toString(i));
            out.writeString(hd.id);
            out.writeInt(hd.numItem);
            out.writeString(hd.transportCost);
            out.writeString(hd.transportType);
            out.writeString(hd.discountsString);
            out.writeString(hd.storeStatus);
            out.writeString(hd.userStatus);
            out.writeString(hd.cashType);
            out.writeString(hd.cashInfo);
            out.writeString(hd.name);
            out.writeString(hd.address);
            out.writeString(hd.phone);
            out.writeString(hd.amount);
            out.writeString(hd.total);
            out.writeString(hd.created_at);
            // The line items of one record are keyed "0" to numItem-1 in that record's own map.
            for (int j = 0 ; j < hd.numItem ; j++) {
                HistoryItemData hid = hd.m_itemHashMap.get(Integer.toString(j));
                out.writeString(hid.id);
                out.writeString(hid.size);
                out.writeString(hid.color);
                out.writeString(hid.amount);
                out.writeString(hid.name);
                out.writeString(hid.price);
                out.writeString(hid.imgs_cnt);
                // Images use the same count-then-strings layout as items, with the same rule that
                // the list size must equal imgs_cnt.
                if (Integer.valueOf(hid.imgs_cnt) > 0 && hid.imgs_items != null) {
                    Iterator<String> it = hid.imgs_items.iterator();
                    for (int k = 0; k < hid.imgs_items.size(); k++) {
                        String str = it.next();
                        out.writeString(str);
                    }
                }
            }
        }
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. The Parcel has no field names,
     * so any change to one side shifts every later value into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        // These counters fix how many entries each map section below consumes.
        m_numItem = in.readInt();
        m_numFeature = in.readInt();
        m_numCates = in.readInt();
        m_numQuestions = in.readInt();
        m_numTransport = in.readInt();
        m_numCart = in.readInt();
        m_numCheckout = in.readInt();
        m_numHistory = in.readInt();

        m_funcSelection = in.readInt();
        m_cateSelection = in.readString();
        m_tab = in.readInt();
        m_userEmail = in.readString();
        m_userPassword = in.readString();
        m_userName = in.readString();
        m_userAddress = in.readString();
        m_userPhone = in.readString();
        m_userNick = in.readString();
        m_userInfo = in.readString();
        m_userUid = in.readString();
        m_userSid = in.readString();

        m_cartAmount = in.readString();
        m_cartSave = in.readString();

        m_cartInfo = in.readString();

        m_orderId = in.readString();
        m_orderTransportType = in.readString();
        m_orderTransportCost = in.readString();
        m_orderTotalCost = in.readString();

        m_orderName = in.readString();
        m_orderAddress = in.readString();
        m_orderPhone = in.readString();

        m_orderCheckoutType = in.readString();
        m_orderInfo = in.readString();
        m_orderPaypal = in.readString();

        m_search = in.readString();

        // This flag is not in the Parcel, so after a restore it is always false.
        m_imageLoaderInitialized = false;
        m_isStoreLoaded = in.readString().equals("true");
        m_isStoreLoading = in.readString().equals("true");
        m_isItemLoaded = in.readString().equals("true");
        m_isItemLoading = in.readString().equals("true");
        m_isFeatureLoaded = in.readString().equals("true");
        m_isFeatureLoading = in.readString().equals("true");
        m_isCatesLoaded = in.readString().equals("true");
        m_isCatesLoading = in.readString().equals("true");
        m_isQuestionsLoaded = in.readString().equals("true");
        m_isQuestionsLoading = in.readString().equals("true");
        m_isTransportLoaded = in.readString().equals("true");
        m_isTransportLoading = in.readString().equals("true");

        m_isLoginLoaded = in.readString().equals("true");
        m_isLoginLoading = in.readString().equals("true");
        m_isLogin = in.readString().equals("true");
        m_isRegisterLoaded = in.readString().equals("true");
        m_isRegisterLoading = in.readString().equals("true");

        m_isModifyLoaded = in.readString().equals("true");
        m_isModifyLoading = in.readString().equals("true");
        m_isUserLoaded = in.readString().equals("true");
        m_isUserLoading = in.readString().equals("true");
        m_isAskLoaded = in.readString().equals("true");
        m_isAskLoading = in.readString().equals("true");
        m_isCartPriceLoaded = in.readString().equals("true");
        m_isCartPriceLoading = in.readString().equals("true");
        m_isOrderLoaded = in.readString().equals("true");
        m_isOrderLoading = in.readString().equals("true");
        m_isCheckoutLoaded = in.readString().equals("true");
        m_isCheckoutLoading = in.readString().equals("true");
        m_isRemitLoaded = in.readString().equals("true");
        m_isRemitLoading = in.readString().equals("true");
        m_isHistoryLoaded = in.readString().equals("true");
        m_isHistoryLoading = in.readString().equals("true");
        m_isRefreshing = in.readString().equals("true");

        // Only the fields of the existing m_store are replaced; the object itself is kept.
        m_store.name = in.readString();
        m_store.news = in.readString();
        m_store.news_on = in.readString();
        m_store.items_cnt = in.readString();
        m_store.cates_cnt = in.readString();
        m_store.features_cnt = in.readString();
        m_store.questions_cnt = in.readString();

        // Clearing first means that after a restore the map holds exactly m_numItem entries, with
        // none left over from earlier state whose keys lie past the new count.
        m_itemHashMap.clear();
        for (int i = 0 ; i < m_numItem ; i++) {
            ItemData id = new ItemData();
            id.id = in.readString();
            id.name = in.readString();
            id.price = in.readString();
            id.imgs_cnt = in.readString();
            // Fresh lists are made even when the count is 0, so an unpacked item always has
            // non-null image, size and color lists.
            id.imgs_items = new ArrayList<String>();
            // The count string is parsed again on each pass; for example, "2" reads the next two
            // strings as image entries.
            for (int j = 0 ; j < Integer.valueOf(id.imgs_cnt) ; j++) {
                id.imgs_items.add(in.readString());
            }
            id.stock = in.readString();
            id.size_cnt = in.readString();
            id.size = new ArrayList<String>();
            for (int j = 0 ; j < Integer.valueOf(id.size_cnt) ; j++) {
                id.size.add(in.readString());
            }
            id.color_cnt = in.readString();
            id.color = new ArrayList<String>();
            for (int j = 0 ; j < Integer.valueOf(id.color_cnt) ; j++) {
                id.color.add(in.readString());
            }
            id.content = in.readString();
            id.loaded = in.readString();
            id.loading = in.readString();
            id.cateId = in.readString();
            // numQuestions is an int on the wire, unlike the string counts used for the lists.
            id.numQuestions = in.readInt();
            id.questionLoaded = in.readString();
            id.questionLoading = in.readString();
            id.m_questionHashMap.clear();
            for (int j = 0 ; j < id.numQuestions ; j++) {
                QuestionsContentData q = new QuestionsContentData();
                q.id = in.readString();
                q.user_name = in.readString();
                q.created_at = in.readString();
                q.reply = in.readString();
                q.comment = in.readString();
                id.m_questionHashMap.put(Integer.toString(j), q);
            }

            // Stored under the same index string it had when written, so key order survives the
            // round trip.
            m_itemHashMap.put(Integer.toString(i), id);
        }

        // Each of the following map sections is cleared and rebuilt from its counter in the same
        // way.
        m_featureHashMap.clear();
        for (int i = 0 ; i < m_numFeature ; i++) {
            FeatureData fd = new FeatureData();
            fd.id = in.readString();
            fd.name = in.readString();
            fd.price = in.readString();
            m_featureHashMap.put(Integer.toString(i), fd);
        }

        m_catesHashMap.clear();
        for (int i = 0 ; i < m_numCates ; i++) {
            CatesData cd = new CatesData();
            cd.id = in.readString();
            cd.name = in.readString();
            cd.loaded = in.readString();
            cd.loading = in.readString();
            m_catesHashMap.put(Integer.toString(i), cd);
        }

        m_questionsHashMap.clear();
        for (int i = 0 ; i < m_numQuestions ; i++) {
            QuestionsData qd = new QuestionsData();
            qd.id = in.readString();
            qd.name = in.readString();
            qd.questions_cnt = in.readString();
            m_questionsHashMap.put(Integer.toString(i), qd);
        }

        m_transportHashMap.clear();
        for (int i = 0 ; i < m_numTransport ; i++) {
            TransportData td = new TransportData();
            td.type = in.readString();
            td.cost = in.readString();
            m_transportHashMap.put(Integer.toString(i), td);
        }

        m_cartHashMap.clear();
        for (int i = 0 ; i < m_numCart ; i++) {
            CartData cd = new CartData();
            cd.id = in.readString();
            cd.size = in.readString();
            cd.color = in.readString();
            // Read as an int to match the writeInt used for quant.
            cd.quant = in.readInt();
            m_cartHashMap.put(Integer.toString(i), cd);
        }

        m_checkoutHashMap.clear();
        for (int i = 0 ; i < m_numCheckout ; i++) {
            CheckoutData cd = new CheckoutData();
            cd.type = in.readString();
            m_checkoutHashMap.put(Integer.toString(i), cd);
        }

        // Each history record gets a new map of line items, keyed "0" to numItem-1.
        m_historyHashMap.clear();
        for (int i = 0 ; i < m_numHistory ; i++) {
            HistoryData hd = new HistoryData();
            hd.id = in.readString();
            hd.numItem = in.readInt();
            hd.transportCost = in.readString();
            hd.transportType = in.readString();
            hd.discountsString = in.readString();
            hd.storeStatus = in.readString();
            hd.userStatus = in.readString();
            hd.cashType = in.readString();
            hd.cashInfo = in.readString();
            hd.name = in.readString();
            hd.address = in.readString();
            hd.phone = in.readString();
            hd.amount = in.readString();
            hd.total = in.readString();
            hd.created_at = in.readString();
            hd.m_itemHashMap.clear();
            for (int j = 0 ; j < hd.numItem ; j++) {
                HistoryItemData hid = new HistoryItemData();
                hid.id = in.readString();
                hid.size = in.readString();
                hid.color = in.readString();
                hid.amount = in.readString();
                hid.name = in.readString();
                hid.price = in.readString();
                hid.imgs_cnt = in.readString();
                // As with items, a new list is made for each history line even when imgs_cnt is
                // "0".
                hid.imgs_items = new ArrayList<String>();
                for (int k = 0 ; k < Integer.valueOf(hid.imgs_cnt) ; k++) {
                    hid.imgs_items.add(in.readString());
                }
                hd.m_itemHashMap.put(Integer.toString(j), hid);
            }
            m_historyHashMap.put(Integer.toString(i), hd);
        }
    }

    public static final String APP_VERSION = "1";

    public static final int NETWORK_SUCCESS = 1;
    public static final int NETWORK_FAILED = 2;
    public static final int NETWORK_RUNNING = 3;
    public static final int NETWORK_CANCELED = 4;

    public static final String STORE_ID = "15";


    /**
     * Values for m_funcSelection, which starts at FUNC_ITEM and is saved in the Parcel as an int.
     */
    public static final int FUNC_ITEM = 1;
    public static final int FUNC_CATE = 2;
    public static final int FUNC_FEATURE = 3;
    public static final int FUNC_QUESTION = 4;
    public static final int FUNC_ITEM_IN_CATE = 5;
    
    /**
     * Values for m_tab, which starts at TAB_MAIN (0) and is saved in the Parcel as an int.
     */
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;
    public static final int TAB_5 = 5;

    public static final int TAB_MAIN = 0;

    /**
     * These four fields are not in the Parcel, so a restore leaves them as they were.
     */
    public static Activity m_activity;
    public static MimeTorService m_myService;
    public static boolean m_imageLoaderInitialized = false;
    public static ServiceConnection m_serviceConnection;

    /**
     * Every Loaded/Loading pair, along with m_isLogin and m_isRefreshing, is saved and restored as
     * a "true"/"false" string.
     */
    public static boolean m_isStoreLoaded = false;
    public static boolean m_isStoreLoading = false;
    public static boolean m_isItemLoaded = false;
    public static boolean m_isItemLoading = false;
    public static boolean m_isFeatureLoaded = false;
    public static boolean m_isFeatureLoading = false;
    public static boolean m_isCatesLoaded = false;
    public static boolean m_isCatesLoading = false;
    public static boolean m_isQuestionsLoaded = false;
    public static boolean m_isQuestionsLoading = false;
    public static boolean m_isTransportLoaded = false;
    public static boolean m_isTransportLoading = false;

    public static boolean m_isLoginLoaded = false;
    public static boolean m_isLoginLoading = false;
    public static boolean m_isLogin = false;
    public static boolean m_isRegisterLoaded = false;
    public static boolean m_isRegisterLoading = false;

    public static boolean m_isModifyLoaded = false;
    public static boolean m_isModifyLoading = false;
    public static boolean m_isUserLoaded = false;
    public static boolean m_isUserLoading = false;
    public static boolean m_isAskLoaded = false;
    public static boolean m_isAskLoading = false;
    public static boolean m_isCartPriceLoaded = false;
    public static boolean m_isCartPriceLoading = false;
    public static boolean m_isOrderLoaded = false;
    public static boolean m_isOrderLoading = false;

    public static boolean m_isCheckoutLoaded = false;
    public static boolean m_isCheckoutLoading = false;
    public static boolean m_isRemitLoaded = false;
    public static boolean m_isRemitLoading = false;
    public static boolean m_isHistoryLoaded = false;
    public static boolean m_isHistoryLoading = false;
    public static boolean m_isRefreshing = false;

    /**
     * Each counter must equal the number of entries in its map, keyed "0" upward, because both
     * writing and reading loop on the counter rather than on the map.
     */
    public static int m_numItem = 0;
    public static int m_numFeature = 0;
    public static int m_numCates = 0;
    public static int m_numQuestions = 0;
    public static int m_numTransport = 0;
    public static int m_numCart = 0;
    public static int m_numCheckout = 0;
    public static int m_numHistory = 0;

    public static int m_funcSelection = FUNC_ITEM;
    public static String m_cateSelection = "";
    public static int m_tab = TAB_MAIN;

    /**
     * Defaults are empty strings rather than null.
     */
    public static String m_userEmail = "";
    public static String m_userPassword = "";
    public static String m_userName = "";
    public static String m_userAddress = "";
    public static String m_userPhone = "";
    public static String m_userNick = "";
    public static String m_userInfo = "";
    public static String m_userUid = "";
    public static String m_userSid = "";

    public static String m_cartAmount = "";
    public static String m_cartSave = "";

    public static String m_cartInfo = "";

    public static String m_orderId = "";
    public static String m_orderTransportType = "";
    public static String m_orderTransportCost = "";
    public static String m_orderTotalCost = "";
    public static String m_orderName = "";
    public static String m_orderAddress = "";
    public static String m_orderPhone = "";
    public static String m_orderCheckoutType = "";
    public static String m_orderInfo = "";
    public static String m_orderPaypal = "";

    public static String m_search = "";

    /**
     * Keys are index strings, "0" to count minus one, and never ids.
     */
    public static HashMap<String, ItemData> m_itemHashMap = new HashMap<String, ItemData>();
    public static HashMap<String, FeatureData> m_featureHashMap = new HashMap<String, FeatureData>();
    public static HashMap<String, CatesData> m_catesHashMap = new HashMap<String, CatesData>();
    public static HashMap<String, QuestionsData> m_questionsHashMap = new HashMap<String, QuestionsData>();
    public static HashMap<String, TransportData> m_transportHashMap = new HashMap<String, TransportData>();
    public static HashMap<String, CartData> m_cartHashMap = new HashMap<String, CartData>();
    public static HashMap<String, CheckoutData> m_checkoutHashMap = new HashMap<String, CheckoutData>();
    public static HashMap<String, HistoryData> m_historyHashMap = new HashMap<String, HistoryData>();
    
    /**
     * Created once with the class; readFromParcel refills its fields in place.
     */
    public static StoreData m_store = new StoreData();
}
