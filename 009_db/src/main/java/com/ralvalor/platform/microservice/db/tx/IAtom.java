/*
 * A single-method callback, so it can be written as a lambda.
 */
package com.ralvalor.platform.microservice.db.tx;

import java.sql.SQLException;

/**
 * 事务中执行的原子操作：返回true提交，返回false或抛出异常回滚
 */
public interface IAtom {

    boolean run() throws SQLException;
}
