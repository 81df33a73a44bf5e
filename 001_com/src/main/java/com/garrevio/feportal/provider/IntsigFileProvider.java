/*
 * Subclass of the imported tencent smtt FileProvider that adds no members of its own.
 */
package com.garrevio.feportal.provider;

import com.tencent.smtt.utils.FileProvider;

public class IntsigFileProvider  extends FileProvider {
}
