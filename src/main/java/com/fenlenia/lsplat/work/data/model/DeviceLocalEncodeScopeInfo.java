/*
 * Declares an empty model type with no fields, methods or behaviour.
 */
package com.fenlenia.lsplat.work.data.model;

public class DeviceLocalEncodeScopeInfo {
}
