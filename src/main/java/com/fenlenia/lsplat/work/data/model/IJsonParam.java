/*
 * Single-method contract: toJson returns Object, so the JSON shape is up to each implementer.
 */
package com.fenlenia.lsplat.work.data.model;

public interface IJsonParam {
    Object toJson();
}
