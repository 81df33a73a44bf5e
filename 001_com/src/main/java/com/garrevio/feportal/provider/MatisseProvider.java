/*
 * Empty subclass of AndroidX FileProvider, so every bit of its behavior comes from the superclass.
 */
package com.garrevio.feportal.provider;

import androidx.core.content.FileProvider;

public class MatisseProvider extends FileProvider {

}
