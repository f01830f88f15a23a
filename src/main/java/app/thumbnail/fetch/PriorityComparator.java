/*
 * Sorts document thumbnail providers by descending getPriority(); for example, priorities 1 and 5
 * sort as 5, 1.
 */
package app.thumbnail.fetch;

import java.util.Comparator;

/**
 * <p> 功能描述：文档缩略图加载器优先级比较器，按优先级降序排列 </p>
 */
public final class PriorityComparator implements Comparator<DocThumbnailProvider> {
    @Override
    public final int compare(DocThumbnailProvider o1, DocThumbnailProvider o2) {
        // The arguments are swapped to give descending order.
        return Integer.compare(o2.getPriority(), o1.getPriority());
    }
}
