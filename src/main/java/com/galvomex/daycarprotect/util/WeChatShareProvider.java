/*
 * Subclasses FileProvider without adding behaviour, giving a separate provider class.
 */
package com.galvomex.daycarprotect.util;

import androidx.core.content.FileProvider;

public class WeChatShareProvider extends FileProvider {
}
