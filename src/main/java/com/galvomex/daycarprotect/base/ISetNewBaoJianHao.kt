/*
 * Single-method contract: implementers provide setNewBaoJianHao, which takes no arguments and
 * returns nothing.
 */
package com.galvomex.daycarprotect.base

interface ISetNewBaoJianHao {
    fun setNewBaoJianHao();
}
