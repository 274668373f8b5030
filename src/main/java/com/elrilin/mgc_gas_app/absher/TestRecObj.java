/*
 * Sums the integers from n down to 1 by recursion, printing each call and each returned subtotal;
 * n equal to 1 is the only base case.
 */
package com.elrilin.mgc_gas_app.absher;

public class TestRecObj {

    public int print(int n){
        int tot=0;
        System.out.println("Method "+ n);
        if(n==1){
            System.out.println("Returned 1");
            return 1;
        }

        // For n = 3 this gives 3 + (2 + 1) = 6.
        tot=n+ print(n-1);

        System.out.print("Returned "+tot);
        System.out.println(" : "+n+ " + print("+n+"-1)");

        return tot;
    }

}
