/*
 * Creates a Testt bound to Employee's class object and does nothing further with it.
 */
package com.elrilin.mgc_gas_app.absher;

class Test11 {
    public static void main(String[] args) {
        Testt<Employee> str = new Testt<>(Employee.class);
    }
}
