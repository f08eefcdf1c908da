/*
 * Checks LockStrategy.canLock for every LockMode on three apps: one not lockable, one lockable,
 * and one lockable app that was unlocked before.
 */
package com.brivirel.applock.lock.strategy;

import static org.junit.Assert.assertEquals;

import com.brivirel.applock.model.LockableApp;

import org.junit.Test;

/**
 * canLock per mode: an app not marked locked never locks; an app unlocked before locks again only
 * in EVERY_TIME mode.
 */
public class LockStrategyRuleTest {

    @Test
    public void canLockPerMode() {
        LockableApp open = new LockableApp("com.a");
        LockableApp locked = new LockableApp("com.b");
        locked.setLockable(true);
        LockableApp unlocked = new LockableApp("com.c");
        unlocked.setLockable(true);
        unlocked.setWasUnlocked(true);
        LockStrategy strategy = new LockStrategy();

        for (LockMode mode : LockMode.values()) {
            strategy.setLockMode(mode);
            // The three results are joined into one string, so a failure shows the mode and all
            // three answers at once.
            String expected = mode == LockMode.EVERY_TIME ? "false true true" : "false true false";
            assertEquals(mode.name(), expected,
                    strategy.canLock(open) + " " + strategy.canLock(locked) + " " + strategy.canLock(unlocked));
        }
    }
}
