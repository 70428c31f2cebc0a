// Stand-in for com.tekartik.sqflite.operation.OperationResult (sqflite Flutter plugin, not on Maven
// Central): the reply interface of a database operation.
package com.tekartik.sqflite.operation;

public interface OperationResult {
    void error(String errorCode, String errorMessage, Object data);

    void success(Object result);
}
