package com.tencent.tbs.common.baseinfo;

/**
 * The web core's domain lists.
 */
public class TbsDomainListDataProvider extends DomainListDataProvider {
}
