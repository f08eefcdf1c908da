/*
 * Holds a name and an enabled flag, both assigned once; note that the constructor takes the name
 * first.
 */
package com.brivirel.applock.event;

public class AppStateEvent {

    private boolean enabled;

    private String name;

    public AppStateEvent(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }
}
