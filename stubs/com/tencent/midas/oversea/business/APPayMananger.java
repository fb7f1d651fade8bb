// Stand-in for the billing SDK's pay manager: the application context given at init and the pay
// channel now running, whose handler is the current one (null while no channel runs).
package com.tencent.midas.oversea.business;

import android.content.Context;
import android.os.Handler;

import com.tencent.midas.oversea.business.payhub.APBasePayChannel;

public class APPayMananger {
    private static final APPayMananger INSTANCE = new APPayMananger();
    private Context applicationContext;
    private APBasePayChannel curChannel;

    public static APPayMananger singleton() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public APBasePayChannel getCurChannel() {
        return curChannel;
    }

    public void setCurChannel(APBasePayChannel channel) {
        curChannel = channel;
    }

    public Handler getCurHandler() {
        return curChannel == null ? null : curChannel.getUIHandler();
    }
}
