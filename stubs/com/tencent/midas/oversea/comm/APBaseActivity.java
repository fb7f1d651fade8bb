// Stand-in for the billing SDK's base activity of its pay pages.
package com.tencent.midas.oversea.comm;

import android.app.Activity;

public class APBaseActivity extends Activity {
}
