/*
 * Extends PreviewInfoView with one accessor that returns a PreviewVideoPlaySuite.
 */
package app.preview3;

import com.oplus.filemanager.preview.core.PreviewInfoView;
import com.oplus.filemanager.preview.widget.PreviewVideoPlaySuite;

public interface PreviewVideoProvider extends PreviewInfoView {
    PreviewVideoPlaySuite getPlaySuite();
}
