package org.cocos2dx.cpp.pay;

import java.util.Map;

/**
 * 支付功能工具包
 */
public class PayUtils {
    /**
     * 获取map数据，如果不存在则获取默认值
     *
     * @param key          key值
     * @param defaultValue 默认值
     */
    public static Object getOrDefault(Map map, String key, Object defaultValue) {
        // A key that exists but holds null still returns null, not the default.
        return map != null && map.containsKey(key) ? map.get(key) : defaultValue;
    }
}
