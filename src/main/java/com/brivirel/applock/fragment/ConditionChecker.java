package com.brivirel.applock.fragment;

/**
 * A checker that can check a condition.
 *
 */
public interface ConditionChecker {
    /**
     * Checks the underlying condition.
     *
     * @return {@code true} if the condition is met, {@code false} otherwise.
     */
    boolean check();
}
