/*
 * Holds the mutable static layout resource ID named icp_license.
 */
package app.layoutid;

public abstract class IcpLicenseLayoutIds {
	public static int icp_license = 0x7f0c015b;
}
