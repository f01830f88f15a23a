package errors;

/**
 * Shared helper for constructing segment paths.
 */
public abstract class PathBuilder {

  /**
   * Build a path string from parallel segment arrays.
   *
   * @param segmentCount number of segments recorded
   * @param segmentTypes segment type constants
   * @param segmentNames names (for segment types 3, 4 and 5)
   * @param segmentIndexes indexes (for segment types 1 and 2)
   * @return path string, e.g. "$.addresses[0].street"
   */
  public static String buildPath(
      int segmentCount, int[] segmentTypes, String[] segmentNames, int[] segmentIndexes) {
    StringBuilder sb = new StringBuilder();
    sb.append('$');
    // Only the first segmentCount entries are read, so every array must be at least that long.
    for (int i = 0; i < segmentCount; i++) {
      // Types 3–5 add ".name", 1–2 add "[index]" and any other type adds nothing. Types {3,1},
      // names {"a",null}, indexes {0,2} give "$.a[2]".
      switch (segmentTypes[i]) {
        case 3:
        case 4:
        case 5:
          sb.append('.');
          // A null name still leaves the dot, giving "$.".
          if (segmentNames[i] != null) {
            sb.append(segmentNames[i]);
          }
          break;
        case 1:
        case 2:
          sb.append('[');
          sb.append(segmentIndexes[i]);
          sb.append(']');
          break;
        default:
          break;
      }
    }
    return sb.toString();
  }
}
