/* Stand-in for the web SDK's com.tencent.smtt.utils.FileProvider (the maker's library, not served): the AndroidX FileProvider. */
package com.tencent.smtt.utils;

public class FileProvider extends androidx.core.content.FileProvider {
}
