package app.thumbnail.fetch;

import com.velvatra.thumbnail.doc.IDocThumbnailCallback;

/**
 * <p> 功能描述：文档缩略图回调接口</p>
 */
public interface DocThumbnailCallback extends IDocThumbnailCallback {}
