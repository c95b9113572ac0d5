/*
 * Declares how a table contract supplies SQL to create and delete its table.
 */
package com.syromex.sdk.utils;

public interface IContract {

    String getCreateTableSql();
    String getDeleteTableEntriesSql();
}
