/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): socket quality settings.
 * The README names it.
 */
package com.oplus.onet.lan;

public class SocketQos {
}
