/*
 * Abstract source of server endpoints and crypto settings, each list selected by server type and
 * process type, using the SERVER_TYPE_ and PROCESS_TYPE_ values. Subclasses must supply HTTP URLs,
 * TCP domain:port entries, product id, custom id, and the public key and its id for each server
 * type. The optional lists return a new empty ArrayList unless overridden, and the defaults choose
 * IPv6 first, SM4 and SM2.
 */
package com.tencent.tmf.shark.api;

import java.util.ArrayList;
import java.util.List;

public abstract class SharkConfig {

  /**
   * if you transparent server enable ipv6, override this and return true;
   */
  public boolean isSupportIPv6() {
    // Defaults to false, so IPv6 stays unused unless a subclass overrides this.
    return false;
  }

  public abstract List<String> getHttpUrls(int serverType, int processType);

  public abstract List<String> getTcpDomainPorts(int serverType, int processType);

  /**
   * return Tcp-Ip-Ports to connect. these ip are ipv4
   */
  public List<String> getTcpIPPorts(int serverType, int processType) {
    return new ArrayList<String>();
  }

  public List<String> getDataChannelUrls(int serverType, int processType) {
    return new ArrayList<String>();
  }

  public List<String> getTcpDomainPortsIPv6(int serverType, int processType) {
    return new ArrayList<String>();
  }

  public List<String> getHttpUrlsIPv6(int serverType, int processType) {
    return new ArrayList<String>();
  }

  /**
   * return Tcp-Ip-Ports to connect. these ip are ipv6
   */
  public List<String> getTcpIPPortsIPv6(int serverType, int processType) {
    return new ArrayList<String>();
  }

  public List<String> getDataChannelUrlsIPv6(int serverType, int processType) {
    return new ArrayList<String>();
  }

  /**
   * urls used with CHANNEL_IPV4_REPORT
   */
  public List<String> getHttpUrlsForIPv4Report(int serverType, int processType) {
    return new ArrayList<String>();
  }

  public abstract int getProductId();

  public abstract String getCustomId();

  public abstract String getPublicKey(int serverType);

  public abstract String getPublicKeyId(int serverType);

  @Deprecated
  public boolean autoFallbackIPv4Enable() {
    return false;
  }

  /**
   * Defaults to IPSTACK_IPV6_FIRST; override to return another IPSTACK_ value.
   */
  public int getIPStackPreference() {
    return SharkCommonConst.IPSTACK_IPV6_FIRST;
  }

  /**
   * SM4 (2) by default; XXTEA is 1. The asymmetric default below is SM2 (1), with RSA as 0.
   */
  public int getSymmetricAlgorithm() {
    return SharkCommonConst.SYMMETRIC_ALGORITHM_SM4;
  }

  public int getASymmetricAlgorithm() {
    return SharkCommonConst.ASYMMETRIC_ALGORITHM_SM2;
  }

}
