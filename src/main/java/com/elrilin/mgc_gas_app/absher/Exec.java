/*
 * Package-private callback type with one no-argument, no-result method, exec.
 */
package com.elrilin.mgc_gas_app.absher;

interface Exec {
    void exec();
}
