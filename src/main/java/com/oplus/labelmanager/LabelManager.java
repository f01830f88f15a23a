/*
 * Declares a final subclass of BaseFileBean that adds no members of its own.
 */
package com.oplus.labelmanager;

import app.base.BaseFileBean;

public final class LabelManager extends BaseFileBean {

}
