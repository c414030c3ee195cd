package com.torterex.common.contract;

/**
 * A function without arguments.
 */
public interface IFunc<T> {
    T execute();
}
