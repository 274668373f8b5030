package com.elrilin.mgc_gas_app.absher;

/**
 * Only its class object is used, by Test11.
 */
class Employee {
}
