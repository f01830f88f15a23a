/*
 * Stand-in for the synergy (PC connect) SDK's connection delegate (outside this program; no
 * registry serves it). The README names it.
 */
package callback;

public interface SynergyClientDelegate {
    void onSynergyEnabled(boolean isEnable);

    void onOpen();

    void onClose();
}
