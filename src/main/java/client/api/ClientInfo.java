/*
 * Contract for a client's package name, id and two StdIdInfo providers.
 */
package client.api;

import identity.StdIdInfo;

public interface ClientInfo {
   String getPackageName();

   StdIdInfo getFileProvider();

   StdIdInfo getStateProvider();

   String getClientId();
}
