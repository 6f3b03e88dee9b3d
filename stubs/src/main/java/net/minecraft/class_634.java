// Stand-in for Minecraft's ClientPlayNetworkHandler: the connection's tab list.
package net.minecraft;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_634 {
    private final Collection<class_640> playerList = new CopyOnWriteArrayList<>();

    public Collection<class_640> method_2880() {
        return playerList;
    }

    /** The entry whose profile has exactly this name, or null. */
    public class_640 method_2874(String profileName) {
        for (class_640 entry : playerList) {
            if (entry.method_2966().getName().equals(profileName)) return entry;
        }
        return null;
    }
}
