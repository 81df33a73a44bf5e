/*
 * String key names for the launch source and the parameter extras of an intent.
 */
package com.tencent.tmf.startuptrace.impl;

public class Constants
{
  public static final String SOURCE = "source";
  public static final String PARAM = "param";
  public static final String PARAMSSTR = "paramsStr";
}
