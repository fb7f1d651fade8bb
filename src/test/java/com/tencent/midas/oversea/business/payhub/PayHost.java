package com.tencent.midas.oversea.business.payhub;

import android.app.Activity;
import com.tencent.midas.oversea.business.APPayMananger;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The billing host's part for the pay channels: the activity they pay from, and what their UI handler got. */
public final class PayHost {
    public static final String TIP = "Payment failed. Please try again later.";

    public static Activity activity() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        APPayMananger.singleton().setApplicationContext(act.getApplicationContext());
        return act;
    }

    /** The UI handler's messages since the last call, "what arg1 obj" each. */
    public static List<String> ui() {
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APBasePayChannel")) {
            out.add(item.msg.replace("what=", "").replace(" arg1=", " ").replace(" obj=", " "));
        }
        ShadowLog.clear();
        return out;
    }
}
