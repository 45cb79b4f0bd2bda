/*
 * Caches dictionary data per root code in a static map. On a miss, load fetches the root item and
 * its item list through DicBusiness and stores them together as a two-slot array. getDicByRoot and
 * getDicListByRoot each unpack one slot, and getDicMapByRoot reshapes the list into code-keyed
 * maps. Spring must inject DicBusiness through the instance setter before any static method misses
 * the cache. flushDic drops entries so the next read reloads them.
 */
package com.ralvalor.dic.cache;

import com.ralvalor.dic.ui.business.DicBusiness;
import com.ralvalor.dic.ui.entity.TDic;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 字典缓存：按根字典项编码缓存根字典项及其全部字典项
 */
@Component
public class DicCacheUtil {

    /**
     * Static so the static lookups can reach the Spring bean; it is assigned only by the autowired
     * setter.
     */
    private static DicBusiness dicBusiness;

    /**
     * Slot 0 holds the root TDic and slot 1 its List<TDic>. Unknown roots are never stored, so
     * every lookup of a missing code queries the business layer again.
     */
    private static final Map<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();

    @Autowired
    public void setDicBusiness(DicBusiness business) {
        dicBusiness = business;
    }

    /** 缓存项：[根字典项, 字典项列表]，根字典项不存在时返回null */
    private static Object[] load(String rootCode) {
        if (rootCode == null) {
            return null;
        }
        Object[] entry = cache.get(rootCode);
        if (entry == null) {
            TDic root = dicBusiness.getDicByCode(rootCode);
            if (root == null) {
                return null;
            }
            entry = new Object[] { root, dicBusiness.queryDicListByRootCode(rootCode) };
            cache.put(rootCode, entry);
        }
        return entry;
    }

    /**
     * 根字典项
     */
    public static TDic getDicByRoot(String rootCode) {
        Object[] entry = load(rootCode);
        return entry == null ? null : (TDic) entry[0];
    }

    /**
     * 根字典项下的全部字典项
     */
    @SuppressWarnings("unchecked")
    public static List<TDic> getDicListByRoot(String rootCode) {
        Object[] entry = load(rootCode);
        return entry == null ? null : (List<TDic>) entry[1];
    }

    /**
     * 根字典项下的全部字典项，以编码为键；编码在value（逗号分隔）中的字典项checked为true
     */
    public static Map<String, Map<String, Object>> getDicMapByRoot(String rootCode, String value) {
        // Splits on commas and the whitespace around them, e.g. "a, b ,c" gives [a, b, c]. A null
        // value gives an empty list, so no item is checked.
        List<String> values = value == null ? Arrays.<String>asList() : Arrays.asList(value.split("\\s*,\\s*"));
        Map<String, Map<String, Object>> map = new LinkedHashMap<String, Map<String, Object>>();
        List<TDic> dices = getDicListByRoot(rootCode);
        // An unknown or null root yields an empty map, not null.
        if (dices == null) {
            return map;
        }
        for (TDic dic : dices) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("id", dic.getId());
            item.put("code", dic.getCode());
            item.put("name", dic.getName());
            item.put("parentCode", dic.getParentCode());
            item.put("rootCode", dic.getRootCode());
            item.put("checked", values.contains(dic.getCode()));
            // Items keep list order. A duplicate code replaces the earlier item's values but keeps
            // its first position.
            map.put(dic.getCode(), item);
        }
        return map;
    }

    /**
     * 清除根字典项的缓存；NO_PARENT_CODE表示根字典项本身有变动，清除全部缓存
     */
    public static void flushDic(String rootCode) {
        // A change to a root item can affect any cached entry, so the whole cache is cleared. A
        // null code clears nothing.
        if ("NO_PARENT_CODE".equals(rootCode)) {
            cache.clear();
        } else if (rootCode != null) {
            cache.remove(rootCode);
        }
    }
}
