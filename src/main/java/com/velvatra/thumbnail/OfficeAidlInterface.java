package com.velvatra.thumbnail;

import android.os.IInterface;

/**
 * Remote office service interface; its call is made through OfficeAidlProxy.
 */
public interface OfficeAidlInterface extends IInterface {
}
