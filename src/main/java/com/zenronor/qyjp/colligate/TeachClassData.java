/*
 * Plain data holder for a class listing's ids, names, amount, car type and file URL.
 */
package com.zenronor.qyjp.colligate;

public class TeachClassData {
    public String mClassId="";
    public String mSchoolId="";
    public String mSchoolName="";
    public String mClassName = "";
    public String mAmount = "";
    public String mCarType = "";
    public String mFileUrl = "";
}
