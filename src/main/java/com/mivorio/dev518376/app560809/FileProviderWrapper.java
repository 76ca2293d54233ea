/*
 * Empty subclass of the support FileProvider that adds no behavior of its own.
 */
package com.mivorio.dev518376.app560809;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
