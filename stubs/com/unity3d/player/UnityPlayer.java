// A stand-in for Unity's engine class, which can't be had outside a Unity build: it prints each message
// that the Java side sends to a Unity game object instead of delivering it.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String param) {
        // Prints, unlike Unity, which calls the method on the named GameObject.
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + param + ")");
    }
}
