/*
 * Delivers named string messages to a Unity game object, buffering them until the receiver's name
 * is registered. SendMessage either forwards at once or appends to a FIFO queue, and
 * SetMsgGobjName marks the receiver ready and flushes the queue in arrival order. The queue and
 * ready flag are guarded by the instance lock, so a message sent during the flush waits until
 * every earlier one has gone out.
 */
package com.lorvetia.common;

import android.util.Log;

import com.zenrino.onigao.util.JsonF;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;
import java.util.Queue;

// 用于和 unity 调用，调用可能是非主线程，可能unity场景未加载完毕，消息发过来是，需要先放入消息队列，待启动完成后，再统一发送
public class UnityMessageQue {
    //接收消息的游戏对象名
    protected String eventObjName ="Main";
    /**
     * Stays false until SetMsgGobjName runs; nothing in this class sets it back to false.
     */
    protected boolean GobjReady = false;
    //消息队列
    private Queue<MsgInfo> msgInfoQueue = new LinkedList<MsgInfo>();
    //-------------------------------------------------------//
    //设置接收消息的GOBJ，
    public synchronized void SetMsgGobjName(String gameObjName)
    {
        eventObjName = gameObjName;
        // Set before the flush, so once the lock is released new messages skip the queue.
        GobjReady = true;
        Log.d(eventObjName, "SetMsgGobjName:" + eventObjName);
        //发送信息
        SendAllMsg();
    }

    //--------------------------------------------------------
    public void SendMessageWithObj(String messageName, Object obj)
    {
        Log.d("UnityMessageQue", "SendMessageWithObj:" + obj.toString());
        String strJson = null;
        try
        {
            // JsonF.toJson already catches serializer errors and returns an empty string, so a
            // failed conversion sends an empty payload rather than null.
            strJson = JsonF.toJson(obj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        SendMessage(messageName, strJson);
    }

    //--------------------------------------------------------
    public synchronized void SendMessage(String messageName, String strJson)
    {
        Log.d("UnityMessageQue", "pre call UnitySendMessage2:" +messageName+"--param="+strJson );

        // Example: with GobjReady false, calls "a" then "b" are queued and leave in that order
        // when SetMsgGobjName runs.
        if(GobjReady)
        {
            UnitySendMessageImp(eventObjName,messageName, strJson);
        }
        else
        {
            //加入消息队列,待启动完成后你再统一发送
            AddMsgInQueue(messageName, strJson);
        }
    }
//--------------------------------------------------------
    public synchronized void SendAllMsg()
    {
        //取出消息队列中的全部消息进行发送
        for (MsgInfo msgInfo : msgInfoQueue) {
            UnitySendMessageImp(eventObjName, msgInfo.functionName, msgInfo.param);
        }
        //清楚队列
        msgInfoQueue.clear();
    }

//--------------------------------------------------------
    public void AddMsgInQueue(String messageName , String strJson)
    {
        MsgInfo  msgInfo = new MsgInfo();
        msgInfo.functionName = messageName;
        msgInfo.param = strJson;
        AddMsgInQueue(msgInfo);
    }
    //--------------------------------------------------------
    public synchronized void AddMsgInQueue(MsgInfo msgInfo)
    {
        // A null message is ignored without logging.
        if(msgInfo == null)
            return;

        Log.d("UnityMessageQue", "AddMsgInQueue:" + msgInfo.functionName+"--param="+msgInfo.param );
        msgInfoQueue.offer(msgInfo);
    }

    //--------------------------------------------------------
    private void UnitySendMessageImp(String gobjName, String messageName, String strJson)
    {
        Log.d(gobjName, "call UnitySendMessage:" + messageName+"--param="+strJson );
        // Unity calls the method of this name on the named game object, with strJson as its one
        // argument.
        UnityPlayer.UnitySendMessage(gobjName, messageName, strJson);
    }
}
