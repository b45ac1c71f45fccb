/*
 * Turns the array returned by U.a into a string of "kN:value;" entries, each value first run
 * through StringUtil.prepare and StringUtil.encode, and ends it with the fixed entry "k10:1".
 */
package com.tencent.location.qimei.keys;

import com.tencent.location.qimei.beaconid.U;
import com.tencent.location.qimei.util.StringUtil;

public class KeyStringBuilder {
    public synchronized static String buildKeys(int i) {
        String[] keys = U.a(i);
        if (keys == null) {
            return null;
        }
        StringUtil.prepare(keys);
        for (int i2 = 0; i2 < keys.length; i2++) {
            keys[i2] = StringUtil.encode(keys[i2]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i3 = 0; i3 < keys.length; i3++) {
            // k10 is reserved for the trailing entry, so indices from 9 on shift past it
            if (i3 >= 9) {
                sb.append("k");
                sb.append(i3 + 2);
                sb.append(":");
                sb.append(keys[i3]);
            } else {
                sb.append("k");
                sb.append(i3 + 1);
                sb.append(":");
                sb.append(keys[i3]);
            }
            sb.append(";");
        }
        // An empty array yields just "k10:1".
        sb.append("k10");
        sb.append(":");
        sb.append(1);
        return sb.toString();
    }
}
