/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): advertise settings.
 * The README names it.
 */
package com.oplus.onet.wrapper;

public class ONetAdvertiseSetting {
}
