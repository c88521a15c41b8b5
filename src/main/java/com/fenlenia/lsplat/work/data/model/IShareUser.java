/*
 * Read-only view of a share user: name, account, id, icon URL and share time.
 */
package com.fenlenia.lsplat.work.data.model;

public interface IShareUser {

    String name();

    String account();

    String id();

    String iconUrl();

    long shareTime();
}
