package com.valrera.android.sdk.mediation.msdk;

import com.bykv.vk.openvk.api.proto.Bridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Reads loaded-ad state through reflection on private fields, so results depend on the field
 * layout of the objects passed in. Every reflective failure is swallowed and just yields fewer
 * entries or none.
 */
public class GMUtils {

    /**
     * Scans only the List fields declared on clazz itself. In each list, every Bridge item is
     * priced, and so is every Comparable item that follows the first Bridge. The last other item
     * seen before a Bridge is priced right after that Bridge.
     */
    private static List<GMAdInfo> fetchBestPriceByCacheList(Class clazz, Object thisInstance) {
        try {
            Class supClass = thisInstance.getClass();
            do {
                supClass = supClass.getSuperclass();
            } while (!(supClass instanceof Object));
        } catch (Throwable throwable) {
        }

        List<GMAdInfo> mList = new ArrayList<>();
        boolean seenBridge = false;
        try {
            // The try wraps the whole loop, so one failing field ends the scan; entries already
            // found are kept.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Object value = field.get(thisInstance);
                if (!(value instanceof List)) {
                    continue;
                }
                if (value == null) {
                    continue;
                }
                if (((List<?>) value).size() > 0) {
                    Iterator<?> iterator = ((List<?>) value).iterator();
                    Object oLast = null;
                    // The flag is reset for each list, so a Bridge seen in one list does not
                    // enable Comparable items in the next.
                    seenBridge = false;
                    while (iterator.hasNext()) {
                        Object o = iterator.next();
                        if (o instanceof Bridge) {
                            seenBridge = true;
                            // A Bridge's price is added before that of the item pending before it,
                            // e.g. [A, B] with B a Bridge gives B, then A.
                            GMAdInfo mAdinfo = findEcpm(o);
                            if (mAdinfo != null) {
                                mList.add(mAdinfo);
                            }
                            if (oLast != null) {
                                mAdinfo = findEcpm(oLast);
                                if (mAdinfo != null) {
                                    mList.add(mAdinfo);
                                }
                                oLast = null;
                            }
                            continue;
                        }
                        // Comparable items before the first Bridge get no special handling and can
                        // only become the pending item.
                        if (seenBridge) {
                            if (o instanceof Comparable) {
                                GMAdInfo adinfo = findEcpm(o);
                                if (adinfo != null) {
                                    mList.add(adinfo);
                                }
                                continue;
                            }
                        }
                        // Only one pending item is kept; an earlier one is overwritten if no
                        // Bridge comes between them.
                        oLast = o;
                    }
                }
            }
        } catch (Throwable throwable) {
        }
        return mList;
    }

    /**
     * Appends declared fields of clazz and then of each superclass, stopping before Object; a null
     * class adds nothing.
     */
    private static void fillObjectField(Class clazz, List<Field> mList) {
        if (clazz != null) {
            try {
                // Compared by name; the walk stops before Object, so its fields are never added.
                if (clazz.getName().equals(Object.class.getName())) {
                    return;
                }
                Field[] fieldAll = clazz.getDeclaredFields();
                if (fieldAll != null && fieldAll.length > 0) {
                    mList.addAll(Arrays.asList(fieldAll));
                }
                // Recurses once per superclass, so the depth follows the class hierarchy.
                fillObjectField(clazz.getSuperclass(), mList);
            } catch (Throwable e) {

            }
        }
    }

    /**
     * The largest double field on target or its superclasses is taken as the eCPM, e.g. fields
     * 0.0, 12.5 and 3.0 give 12.5. A best value of 0 or below gives null, since ecpm starts at 0
     * and must end above it.
     */
    private static GMAdInfo findEcpm(Object target) {
        double ecpm = 0;
        ArrayList<Field> mList = new ArrayList<>();
        boolean hasEcpm = false;
        fillObjectField(target.getClass(), mList);
        for (Field field : mList) {
            Class type = field.getType();
            // Only primitive double fields count; a boxed Double field is skipped.
            if (type == double.class) {
                try {
                    field.setAccessible(true);
                    double value = (double) field.get(target);

                    // Because of <= a 0.0 field sets hasEcpm. Negative values never replace the
                    // starting 0, e.g. a lone -1.0 gives null.
                    if (ecpm <= value) {
                        ecpm = value;
                        hasEcpm = true;
                    }
                } catch (Throwable throwable) {
                }
            }
        }
        if (hasEcpm && ecpm > 0) {
            for (Field field : mList) {
                Class type = field.getType();
                // Only String fields are compared; null or other values are passed over.
                if (type == String.class) {
                    try {
                        field.setAccessible(true);
                        String stringValue = (String) field.get(target);
                        // The first String field in field order, subclass fields first, that
                        // equals one of these names becomes the network; no match gives null.
                        if ("pangle".equals(stringValue) || "ks".equals(stringValue) || "gdt".equals(stringValue) || "YLHBidding".equals(stringValue) || "baidu".equals(stringValue) || "sigmob".equals(stringValue)) {
                            return new GMAdInfo(stringValue, ecpm);
                        }
                    } catch (Throwable throwable) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * For each candidate object, finds the class directly below Object in its hierarchy and scans
     * that class's lists, returning the first non-empty result. Null input, no candidates or no
     * hits all give null, not an empty list.
     */
    private static List<GMAdInfo> fetchBestPriceByCacheList(Object object) {
        try {
            if (object == null) {
                return null;
            }
            // The candidates are the object's field values, each followed by its own field values.
            List<Object> mCoreObjects = getMBCoreObject(object);
            if (mCoreObjects == null) {
                return null;
            }
            if (mCoreObjects.size() == 0) {
                return null;
            }
            for (Object mOjb : mCoreObjects) {
                if (mOjb == null) {
                    continue;
                }
                Class tmpClass = mOjb.getClass();
                Class<?> fileClass = null;
                while (tmpClass != null) {
                    if (tmpClass.getName().equals("java.lang.Object")) {
                        if (fileClass != null) {
                            // Scans only the lists declared on that one class, not those of its
                            // subclasses.
                            List<GMAdInfo> infoList = fetchBestPriceByCacheList(fileClass, mOjb);
                            // An empty result moves on to the next candidate. A non-empty one
                            // returns at once, so later candidates are never scanned.
                            if (infoList.isEmpty()) {
                                break;
                            } else {
                                return infoList;
                            }
                        }
                        break;
                    }
                    // Overwritten on each step, so fileClass ends as the top-most class below
                    // Object.
                    if (tmpClass.getSuperclass().getName().equals("java.lang.Object")) { // 父类是Object，记为filed
                        fileClass = tmpClass;
                    }
                    tmpClass = tmpClass.getSuperclass();
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Looks only at fields declared on object's own class; object must not be null. The result is
     * never null.
     */
    public static List<GMAdInfo> getLoadedCacheList(Object object) {
        List<GMAdInfo> mList = new ArrayList<>();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            // Outside the try, so an exception here reaches the caller rather than being
            // swallowed.
            field.setAccessible(true);

            try {
                Object value = field.get(object);
                if (value != null) {
                    // Each field's value is searched on its own, and every hit is merged into one
                    // list.
                    List<GMAdInfo> infoList = fetchBestPriceByCacheList(value);
                    if (infoList != null && !infoList.isEmpty()) {
                        mList.addAll(infoList);
                    }
                }
            } catch (Throwable throwable) {
            }
        }
        // Sorts by ecpm descending, e.g. 5.0, 20.0, 12.0 becomes 20.0, 12.0, 5.0; equal values
        // keep the order they were found in.
        Collections.sort(mList, (adInfo2, adInfo1) -> {
            if (adInfo2.ecpm == adInfo1.ecpm) {
                return 0;
            } else if (adInfo2.ecpm > adInfo1.ecpm) {
                return -1;
            } else {
                return 1;
            }

        });
        return mList;
    }

    /**
     * The highest eCPM among the ads cached behind a loaded GroMore ad (TTFullScreenVideoAd or
     * TTRewardVideoAd); 0 when none is found. getLoadedCacheList sorts its list highest first.
     */
    public static double getBestPriceInCacheNew(Object ad) {
        List<GMAdInfo> list = getLoadedCacheList(ad);
        // 0 means no price was found, the same value AdStatusInfo uses for an unknown price.
        if (list.isEmpty()) {
            return 0;
        }
        return list.get(0).ecpm;
    }

    /**
     * 收集对象各字段的值，以及这些值自身各字段的值
     *
     * @param object 要遍历的对象
     * @return 收集到的对象
     */
    private static List<Object> getMBCoreObject(Object object) {
        // Collects two levels: each non-null field value, then every field value of that value,
        // nulls included, which the caller skips. An exception stops the walk but keeps what was
        // already gathered.
        ArrayList<Object> mList = new ArrayList<>();
        try {
            // Only fields declared on object's own class; inherited fields are not read.
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value != null) {
                    // Each value is followed directly by its own fields, e.g. fields a and b give
                    // a, a's fields, b, b's fields.
                    mList.add(value);
                    Field[] fs = value.getClass().getDeclaredFields();
                    for (Field f : fs) {
                        f.setAccessible(true);
                        Object nextValue = f.get(value);
                        mList.add(nextValue);
                    }
                }
            }
        } catch (Throwable throwable) {
        }
        return mList;
    }
}
