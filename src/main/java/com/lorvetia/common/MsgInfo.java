/*
 * Queued game-engine message: receiving method name plus its string payload.
 */
package com.lorvetia.common;

public class   MsgInfo {
    public String functionName;
    public String param;
    public MsgInfo()
    {
        functionName = null;
        param = null;
    }
}
