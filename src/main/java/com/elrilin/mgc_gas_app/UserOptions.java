/*
 * A plain holder that pairs an option number with its name and icon id, set once by the
 * constructor.
 */
package com.elrilin.mgc_gas_app;

public class UserOptions {
    String OptionName;
    int IconId;
    int OptionNo;

    public UserOptions(int OptionNo,String OptionName,int IconId) {
        this.OptionNo=OptionNo;
        this.OptionName=OptionName;
        this.IconId=IconId;
    }
}
