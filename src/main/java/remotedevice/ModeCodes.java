/*
 * Static predicates that sort integer mode codes into car, phone, synergy, state, connected and
 * special groups.
 */
package remotedevice;

public final class ModeCodes {
    public static final ModeCodes instance = new ModeCodes();


    public static final boolean isCarMode(int i) {
        return 1000 == i;
    }

    public static final boolean isPhoneMode(int i) {
        return i == 2004 || i == 2006;
    }

    public static final int getDefaultMode(int i) {
        if (i != -3) {
            // -3 and -2 pass through unchanged; every other value, such as 2004, maps to 1002.
            return i != -2 ? 1002 : -2;
        }
        return -3;
    }

    public static final boolean isSynergyMode(int i) {
        return 2006 == i;
    }


    public static final boolean isStateMode(int i) {
        return i == -3 || i == -2 || i == 1002 || i == 1003 || i == 2003 || i == 4004;
    }

    public static final boolean isConnectedMode(int i) {
        // True for 1000, the six state codes and 1001; for example 2006 and 2004 both give false.
        return isCarMode(i) || isStateMode(i) || 1001 == i;
    }

    public static final boolean isSpecialMode(int i) {
        return 2005 == i;
    }
}
