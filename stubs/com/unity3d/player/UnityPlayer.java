// Stand-in for the Unity player (UnityPlayer.UnitySendMessage): not the real SDK; there is no
// engine, each message sent to the game is only recorded so a run can see what the game was told.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Most messages kept; older ones are dropped first. */
    public static final int MAX_MESSAGES = 20;

    /** The last messages sent, oldest first; each entry is {gameObject, method, argument}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static synchronized void UnitySendMessage(String obj, String method, String arg) {
        if (messages.size() >= MAX_MESSAGES) {
            messages.remove(0);
        }
        messages.add(new String[] {obj, method, arg});
    }
}
