/*
 * Holds two package-private string key constants, for cookie and server ip/port.
 */
package com.fenlenia.lsplat.own;

class LocalKey {
    public static final String COOKIE_KEY = "cookie_key"; //cookie
    public static final String SERVICE_IP_PORT_KEY = "ser_ip_port"; //serviceIpPort

}
