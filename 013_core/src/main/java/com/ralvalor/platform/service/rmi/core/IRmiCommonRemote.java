/*
 * Base remote interface: as java.rmi.Remote requires, each remote method declares RemoteException.
 */
package com.ralvalor.platform.service.rmi.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IRmiCommonRemote extends Remote {

	/**
	 * 返回父接口类名称
	 */
	String getParentInterfaceClazz() throws RemoteException;
}
