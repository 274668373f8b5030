/*
 * Runs the recursive sum for 10, which returns 55, and prints the total.
 */
package com.elrilin.mgc_gas_app.absher;

public class TestRecursion {

    public static void main(String[] args) {
        int a=new TestRecObj().print(10);
        System.out.println("Tot: "+a);
    }
}
