// Stand-in for the billing SDK's waiting dialog: a ProgressDialog, cancelable or not.
package com.tencent.midas.oversea.comm;

import android.app.ProgressDialog;
import android.content.Context;

public class APProgressDialog extends ProgressDialog {
    public APProgressDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
    }
}
