package com.torterex.common.contract;

/**
 * Told once everything it waits for is done.
 */
public interface ICompletable {
    void onComplete();
}
