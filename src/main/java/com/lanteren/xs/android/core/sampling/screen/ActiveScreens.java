/*
 * Keeps one shared list of active screen names with no duplicates, and notifies observers, with no
 * argument, only when add or remove actually changes the list.
 */
package com.lanteren.xs.android.core.sampling.screen;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

/**
 * Observable Storage class for screens
 */
public class ActiveScreens extends Observable {
    private static ActiveScreens instance;

    private List<String> activeScreens = new LinkedList<String>();

    public static synchronized ActiveScreens getInstance() {
        if (instance == null) {
            instance = new ActiveScreens();
        }
        return instance;
    }

    public void add(String name) {
        if (!activeScreens.contains(name)) {
            activeScreens.add(name);
            // java.util.Observable skips notifyObservers unless setChanged was called first, so
            // both steps are needed for observers to hear of the change.
            setChanged();
            notifyObservers();
        }
    }

    public boolean conatains(String name) {
        return activeScreens.contains(name);
    }

    public void remove(String name) {
        if (activeScreens.contains(name)) {
            activeScreens.remove(name);
            setChanged();
            notifyObservers();
        }

    }

    public int size() {
        return activeScreens.size();
    }

}
