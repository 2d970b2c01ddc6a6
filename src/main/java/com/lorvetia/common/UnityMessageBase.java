/*
 * Extends the queued Unity message sender with the host activity and Unity player, kept in
 * protected fields that the constructor or a later SetActivityAndUnityPlayer call may replace.
 */
package com.lorvetia.common;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class UnityMessageBase extends UnityMessageQue{
    protected Activity mActivity;
    protected UnityPlayer mUnityPlayer;

    public UnityMessageBase(Activity activity, UnityPlayer player)
     {
         SetActivityAndUnityPlayer(activity, player);
     }

     public void SetActivityAndUnityPlayer(Activity activity, UnityPlayer player)
{
    mActivity = activity;
    mUnityPlayer = player;
}

public void Init()
{

}
}
