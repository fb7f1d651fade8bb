// Stand-in for the sign-in SDK's friends/relation result (no relation service here, so none is made).
package com.tencent.msdk.remote.api;

import com.tencent.msdk.api.CallbackRet;

public class RelationRet extends CallbackRet {
}
