/*
 * Process-wide bridge that sends named messages to the Unity game, keeping one current instance
 * built on the queued sender in its base class. Deep-link data is serialized to JSON first, while
 * plain URLs go through as raw strings.
 */
package com.lorvetia.common;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class NativeInterface  extends UnityMessageBase{
    public static final String LOG_TAG = "UnityMessageQue";
    public static final String DL_ATTRS = "dl_attrs";
    /**
     * Overwritten by every two-argument construction, so the most recently built bridge is the one
     * getInstance returns.
     */
    public static NativeInterface currentInstance = null;
    public static  Object lock = new Object();

//构造函数
    public NativeInterface()
    {
        super(null, null);
    }

    public NativeInterface(Activity activity, UnityPlayer player)
    {
        super(activity, player);
        currentInstance = this;
    }

    public static  NativeInterface getInstance()
    {
        if(currentInstance == null)
        {
            synchronized(lock)
            {
                if(currentInstance == null)
                {
                    // A bridge made here has no activity or player, which the base class stores as
                    // null.
                    currentInstance = new NativeInterface();
                }
            }
        }
        return  currentInstance;
    }

    @Override
    public void Init()
    {

    }
    //app启动时的初始化，重载这个函数，添加一些初始化行为
    public void OnApplicationCreate()
    {

    }

// unity 调用函数列表
    //1.SetMsgGobjName : 基类中的函数
public void SendMsg_openDeeplinkURL(DeepLinkInfo dlinfo)
{
    SendMessageWithObj("openDeeplinkURL", dlinfo);
}

    public void SendMsg_openURL(String url)
    {
        SendMessage("openURL", url);
    }
}
