/*
 * Generic class that stores the Class object given to its constructor; execute takes no action.
 */
package com.elrilin.mgc_gas_app.absher;

public class Testt<T> {

    private Class<T> cls;

    public Testt(Class<T> cls) {
        this.cls = cls;
    }

    public void execute(){
    }
}
