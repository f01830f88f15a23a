package crashprops;

/**
 * Key-value properties that describe an activity; a crash record writes out their fields.
 */
public class ActivityParams {
}
