/*
 * Empty FileProvider subclass that inherits all content-URI file sharing behaviour unchanged.
 */
package com.pelvodex.paymentmain.util;

import android.support.v4.content.FileProvider;

public class MMYFileProvider extends FileProvider {
}
