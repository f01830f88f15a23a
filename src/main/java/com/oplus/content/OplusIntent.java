/*
 * Empty subclass that adds nothing to android.content.Intent.
 */
package com.oplus.content;

import android.content.Intent;

public class OplusIntent extends Intent
{
}
