/*
 * Title and detail text for a detail row, plus the isSelected flag inherited from BaseModel.
 */
package com.garrevio.feportal.business.mine.model;

import com.garrevio.feportal.business.model.BaseModel;

public class FeMineDetailModel extends BaseModel {
    public String title;
    public String detail;
}
