/*
 * Read-only accessors for a record package, plus the constants USD = 1 and RMB = 2.
 */
package com.fenlenia.lsplat.work.data.model;

public interface ICloudRecord {

    int USD = 1;
    int RMB = 2;

    int packageDay();

    long packageTime();

    double price();

    int currencyType();

    int packageType();

    String description();
}
