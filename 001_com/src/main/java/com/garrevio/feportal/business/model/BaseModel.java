/*
 * Base data model whose only state is a selection flag, false until it is set; FeMineDetailModel
 * extends it.
 */
package com.garrevio.feportal.business.model;

public class BaseModel {
    public boolean isSelected = false;
}
