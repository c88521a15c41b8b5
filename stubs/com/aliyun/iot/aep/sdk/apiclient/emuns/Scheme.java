/*
 * Stand-in for the request scheme enum of the Aliyun IoT API client (not on a registry here).
 * The package name is the SDK's own spelling.
 */
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP,
    HTTPS
}
