/*
 * Holds the mutable static view resource ID named icp_license_tv.
 */
package app.layoutid;

public abstract class IcpLicenseViewIds {
	public static int icp_license_tv = 0x7f0902b0;
}
