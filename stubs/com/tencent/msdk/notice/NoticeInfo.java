// Stand-in for the sign-in SDK's notice entry (no notice service here, so none is made).
package com.tencent.msdk.notice;

public class NoticeInfo {
}
