package com.tencent.go;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowLog;

/** Reads the messages sent to Unity, one per log line of the Unity stand-in: "object.method(message)". */
public final class UnityLog {
    public static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            out.add(item.msg);
        }
        return out;
    }

    /** The messages sent to object.method, in order. */
    public static List<String> sent(String objectMethod) {
        List<String> out = new ArrayList<>();
        for (String m : messages()) {
            if (m.startsWith(objectMethod + "(")) {
                out.add(m.substring(objectMethod.length() + 1, m.length() - 1));
            }
        }
        return out;
    }
}
