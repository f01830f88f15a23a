/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): connect options.
 * The README names it.
 */
package com.oplus.onet.link;

public class ONetConnectOption {
}
