/*
 * Audio view model subclass whose onBackPressed always returns false and does nothing else.
 */
package com.oplus.filemanager.category.audiovideo.ui;

public final class CategoryAudioViewModelImpl extends CategoryAudioFragmentViewModel {
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
