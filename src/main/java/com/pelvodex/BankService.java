/*
 * Defines a client for a remote bound service that answers four calls: verify a string, process
 * bytes with or without a key, and check a status. asInterface turns a binder into a BankService.
 * The proxy packs each call into a Parcel, sends it with a fixed transaction code and reads the
 * reply.
 */
package com.pelvodex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BankService extends android.os.IInterface {
	boolean verify(String temp) throws RemoteException;

	byte[] handleDataWithKey(byte[] fun, String key) throws RemoteException;

	byte[] handleData(byte[] data) throws RemoteException;

	boolean checkStatus() throws RemoteException;

	/**
	 * This is the Binder base for the service side. Callers use its asInterface on a binder
	 * received from a service connection.
	 */
	static abstract class BankServiceStub extends Binder implements BankService {
		public static BankService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// When the binder is in the same process and was registered under this descriptor, the
			// local object is returned and calls skip marshalling; otherwise a cross-process proxy
			// is used.
			IInterface iface = obj.queryLocalInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
			if (iface != null && iface instanceof BankService) {
				return (BankService) iface;
			}
			return new BankServiceProxy(obj);
		}

		/**
		 * Every method follows the same order: write the interface token, write the arguments in
		 * the order the service reads them, transact, then call readException before reading the
		 * result. Both parcels are recycled in finally, even when the call throws.
		 */
		public static final class BankServiceProxy implements BankService {
			public IBinder remote;

			public BankServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final android.os.IBinder asBinder() {
				return remote;
			}

			@Override
			public final boolean verify(String temp) throws RemoteException {
				Parcel parcel = null;
				Parcel reply = null;
				boolean returnResult = false;
				try {
					parcel = Parcel.obtain();
					reply = Parcel.obtain();
					parcel.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
					parcel.writeString(temp);
					// Code 8 selects verify on the service side, and flag 0 makes the call block
					// until the reply arrives. The boolean comes back as an int, where any nonzero
					// value means true.
					remote.transact(8, parcel, reply, 0);
					// If the service raised an exception, it is rethrown here before the result is
					// read.
					reply.readException();
					returnResult = (0 != reply.readInt());
				} finally {
					if (null != reply) {
						reply.recycle();
					}
					if (null != parcel) {
						parcel.recycle();
					}
				}
				return returnResult;
			}

			@Override
			public final byte[] handleDataWithKey(byte[] fun, String key) throws RemoteException {
				Parcel parcel = null;
				Parcel reply = null;
				byte[] returnResult = null;
				try {
					parcel = Parcel.obtain();
					reply = Parcel.obtain();
					parcel.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
					// The byte array is written before the key, because the service reads them in
					// that order; swapping them would misalign what it reads.
					parcel.writeByteArray(fun);
					parcel.writeString(key);
					remote.transact(7, parcel, reply, 0);
					reply.readException();
					// createByteArray returns null when the service wrote a null array.
					returnResult = reply.createByteArray();
				} finally {
					if (null != reply) {
						reply.recycle();
					}
					if (null != parcel) {
						parcel.recycle();
					}
				}
				return returnResult;
			}

			@Override
			public final byte[] handleData(byte[] fun) throws RemoteException {
				Parcel parcel = null;
				Parcel reply = null;
				byte[] returnResult = null;
				try {
					parcel = Parcel.obtain();
					reply = Parcel.obtain();
					parcel.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
					parcel.writeByteArray(fun);
					remote.transact(2, parcel, reply, 0);
					reply.readException();
					returnResult = reply.createByteArray();
				} finally {
					if (null != reply) {
						reply.recycle();
					}
					if (null != parcel) {
						parcel.recycle();
					}
				}
				return returnResult;
			}

			@Override
			public final boolean checkStatus() throws RemoteException {
				Parcel parcel = null;
				Parcel reply = null;
				boolean returnResult = false;
				try {
					parcel = Parcel.obtain();
					reply = Parcel.obtain();
					parcel.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
					remote.transact(4, parcel, reply, 0);
					reply.readException();
					returnResult = (0 != reply.readInt());
				} finally {
					if (null != reply) {
						reply.recycle();
					}
					if (null != parcel) {
						parcel.recycle();
					}
				}
				return returnResult;
			}
		}
	}
}
