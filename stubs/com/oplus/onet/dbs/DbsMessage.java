/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): a data bus message.
 * The README names it.
 */
package com.oplus.onet.dbs;

public class DbsMessage {
}
