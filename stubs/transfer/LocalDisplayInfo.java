/*
 * Stand-in for the synergy (PC connect) SDK's display position record (outside this program; no
 * registry serves it). The README names it.
 */
package transfer;

public class LocalDisplayInfo {
    private int start;
    private int end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
