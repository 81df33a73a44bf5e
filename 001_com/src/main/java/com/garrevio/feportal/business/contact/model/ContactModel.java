/*
 * Plain data holder for one contact, filled from JSON by Gson. name_pinyin's first character sets
 * the section titles in TitleItemDecoration and the order of the cached contact list.
 */
package com.garrevio.feportal.business.contact.model;

import com.garrevio.feportal.business.model.BaseModel;

public class ContactModel extends BaseModel {

    public String SAPID;
    public String emp_name;
    public String position;
    public String emp_sno;
    public String emp_fullName;
    public String PhotoURL;
    public String dept_name;
    public String email;
    public String mobile;
    public String extention;
    public String sub_dept;
    public String top_Dept;
    public String oa_account;
    public String ad_account;
    public String birthday;
    public String subGSM;
    public String name_pinyin;
}
