/*
 * Holds the errno and errmsg from a send response; only the error code has a getter.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

public class GiftSendResult
{
    private String message;
    private int errorCode;

    public int getErrorCode()
    {
        return errorCode;
    }

    public GiftSendResult(int errCode, String msg)
    {
        message = msg;
        errorCode = errCode;
    }
}
