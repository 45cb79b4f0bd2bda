/*
 * Declares one remote call, excute, which takes a JSON string and returns a string.
 */
package com.ralvalor.platform.service.rmi.core;

import java.rmi.RemoteException;

/**
 * <p>
 * RMI接口：一般用途的，通过参数预留的形式
 * <p>
 *
 */
public interface INormalJsonRmiInterface extends IRmiCommonRemote {

	String excute(String json) throws RemoteException;

}
