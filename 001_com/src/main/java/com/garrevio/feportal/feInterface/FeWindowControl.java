/*
 * Contract with a single close() method for something that can be closed like a window.
 */
package com.garrevio.feportal.feInterface;

public interface FeWindowControl {

  void close();

}
