package app.thumbnail.fetch;

import com.velvatra.thumbnail.doc.IDocThumbnailLoader;

/**
 * <p> 功能描述：文档内容缩略图加载器提供者 </p>
 */
public interface DocThumbnailProvider {
    /**
     * <p> 描述：优先级，高优先级的实现排在前面</p>
     *
     * @return 返回优先级
     */
    int getPriority();

    /**
     * <p> 描述：判断当前是否支持</p>
     *
     * @return 返回当前加载器是否支持
     */
    boolean isSupported();

    /**
     * <p> 描述：获取加载器</p>
     *
     * @return 文档缩略图加载器
     */
    IDocThumbnailLoader getLoader();
}
