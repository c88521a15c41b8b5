package com.talroria.appbaselib.iml;

/**
 * A small key-value store; queryCache gives the default when the key holds nothing.
 */
public interface ICache<K, V> {

    void addCache(K key, V value);

    V queryCache(K key, V defaultValue);
}
