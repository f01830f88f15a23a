package app.support;

import java.util.List;
import java.util.Random;

import app.net.plugin.WeightedItem;

public final class RandomUtil {

    public static final RandomUtil INSTANCE = new RandomUtil();
    public static final Random random = new Random();
    // 弧度 = 弧长/半径
    public static final float DEG_TO_RAD = 0.017453292f;
    public static final float RAD_TO_DEG = 57.295784f;

    public final int max(int i, int i2) {
        return i <= i2 ? i2 : i;
    }

    /**
     * Scales a float in [0,1) by i, and the clamp catches rounding up to i; for example, i=5 gives
     * 0..4.
     */
    public final int nextIndex(int i) {
        int nextFloat = (int) (random.nextFloat() * i);
        return nextFloat == i ? i - 1 : nextFloat;
    }

    public final WeightedItem pickWeighted(List<WeightedItem> list) {
        // A null or empty list returns null, and negative weights count as 0.
        if (list == null || list.isEmpty()) {
            return null;
        }
        int size = list.size();
        int[][] iArr = new int[size][2];
        int i = 0;
        for (int i2 = 0; i2 < size; i2++) {
            i += max(0, list.get(i2).weight());
            iArr[i2][0] = i2;
            iArr[i2][1] = i;
        }
        // The roll runs from 0 up to, but not including, the total, and the first running total
        // above it wins. For example, weights 2,3 give totals 2,5, so rolls 0-1 pick the first and
        // 2-4 the second.
        int nextInt = new Random().nextInt(max(1, i));
        int i3 = 0;
        while (i3 < size) {
            int[] iArr2 = iArr[i3];
            if (nextInt < iArr2[1]) {
                return list.get(iArr2[0]);
            }
            i3++;
        }
        return list.get(0);
    }
}
